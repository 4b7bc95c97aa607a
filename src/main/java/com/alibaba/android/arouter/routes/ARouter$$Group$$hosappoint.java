/*
 * Registers the three hosappoint screens in the router's table when loadInto is called; each key
 * equals its stored path, and the group argument matches the first path segment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.hospitalappointment.HosAppointActivity;
import com.syteza.ngaridoctor.hospitalappointment.HosAppointApplicationActivity;
import com.syteza.ngaridoctor.hospitalappointment.HosAppointDetailActivity;

import java.util.Map;

public class ARouter$$Group$$hosappoint implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/hosappoint/hosappoint", RouteMeta.build(RouteType.ACTIVITY, HosAppointActivity.class, "/hosappoint/hosappoint", "hosappoint", null, -1, -2147483648));
    // The short key hosappointapply maps to the application screen. Lookups are exact string
    // matches, so changing this string breaks every caller that navigates by the old path.
    atlas.put("/hosappoint/hosappointapply", RouteMeta.build(RouteType.ACTIVITY, HosAppointApplicationActivity.class, "/hosappoint/hosappointapply", "hosappoint", null, -1, -2147483648));
    atlas.put("/hosappoint/hosappointdetail", RouteMeta.build(RouteType.ACTIVITY, HosAppointDetailActivity.class, "/hosappoint/hosappointdetail", "hosappoint", null, -1, -2147483648));
  }
}
