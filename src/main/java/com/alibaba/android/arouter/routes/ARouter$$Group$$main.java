/*
 * Registers five activity routes under the "main" group although the target classes come from the
 * home, me and user packages. The group string and the path prefix decide where a route belongs,
 * not the package of its class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.me.BeizanActivity;
import com.syteza.ngaridoctor.me.MindGiftDialogActivtity;
import com.syteza.ngaridoctor.user.ForgetPwd4MobileActivity;
import com.syteza.ngaridoctor.user.ForgetPwdActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/beizan", RouteMeta.build(RouteType.ACTIVITY, BeizanActivity.class, "/main/beizan", "main", null, -1, Integer.MIN_VALUE));
    // "/main/forgetpwd" and "/main/forgetpwd4mobile" point at two different classes; the map is
    // keyed on the whole string, so one key being a prefix of the other causes no clash.
    atlas.put("/main/forgetpwd", RouteMeta.build(RouteType.ACTIVITY, ForgetPwdActivity.class, "/main/forgetpwd", "main", null, -1, Integer.MIN_VALUE));
    atlas.put("/main/forgetpwd4mobile", RouteMeta.build(RouteType.ACTIVITY, ForgetPwd4MobileActivity.class, "/main/forgetpwd4mobile", "main", null, -1, Integer.MIN_VALUE));
    atlas.put("/main/home", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class, "/main/home", "main", null, -1, Integer.MIN_VALUE));
    atlas.put("/main/mindgiftdialog", RouteMeta.build(RouteType.ACTIVITY, MindGiftDialogActivtity.class, "/main/mindgiftdialog", "main", null, -1, Integer.MIN_VALUE));
  }
}
