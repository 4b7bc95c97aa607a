/*
 * Registers the two activity routes of the "logon" group, login and scan confirmation, into the
 * caller's map from path to RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.user.UserLoginConfirmationActivity;

import java.util.Map;

public class ARouter$$Group$$logon implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/logon/login", RouteMeta.build(RouteType.ACTIVITY, UserLoginActivity.class, "/logon/login", "logon", null, -1, Integer.MIN_VALUE));
    // Key and stored path are both "/logon/scan_confirm"; the underscore is part of the exact
    // string a caller must use to find this entry.
    atlas.put("/logon/scan_confirm", RouteMeta.build(RouteType.ACTIVITY, UserLoginConfirmationActivity.class, "/logon/scan_confirm", "logon", null, -1, Integer.MIN_VALUE));
  }
}
