/*
 * Registers the single activity route of the "message" group, whose target lives in a consultation
 * package; the path, not the package, puts it in this group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.consultation.groupchat.DoctorListForGroupChatActivity;

import java.util.Map;

public class ARouter$$Group$$message implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/message/doctorlist", RouteMeta.build(RouteType.ACTIVITY, DoctorListForGroupChatActivity.class, "/message/doctorlist", "message", null, -1, Integer.MIN_VALUE));
  }
}
