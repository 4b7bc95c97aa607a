package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.inquire.InquireAcitivity;

import java.util.Map;

/**
 * The netclinic group: function 24 (网络门诊) opens the inquiry screen, whose 网络门诊 tab lists
 * the net clinics.
 */
public class ARouter$$Group$$netclinic implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/netclinic/main", RouteMeta.build(RouteType.ACTIVITY, InquireAcitivity.class, "/netclinic/main", "netclinic", null, -1, Integer.MIN_VALUE));
  }
}
