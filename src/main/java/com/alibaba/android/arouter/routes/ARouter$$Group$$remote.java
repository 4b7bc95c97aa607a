/*
 * Registers the remote route group, whose single ACTIVITY entry maps "/remote/receiveDoctor" to a
 * class from the remoteclinic package. The key keeps its capital D while the stored path is
 * lowercased.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.remoteclinic.DoctorListForReceiveSharedActivity;

import java.util.Map;

public class ARouter$$Group$$remote implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/remote/receiveDoctor", RouteMeta.build(RouteType.ACTIVITY, DoctorListForReceiveSharedActivity.class, "/remote/receivedoctor", "remote", null, -1, Integer.MIN_VALUE));
  }
}
