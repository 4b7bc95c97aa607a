/*
 * Registers the appoint group's nine routes in the router's shared path-to-metadata table. The
 * router calls loadInto with that table, and each put adds one RouteMeta that names the
 * destination class, its route type and its group. Seven entries are ACTIVITY screens and the last
 * two are PROVIDER services. Map.put replaces any earlier value under the same key, and every key
 * in this group is distinct, so the order of the puts has no effect.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.RequestAppointFromTrd;
import com.syteza.ngaridoctor.RequestTransferFromTrd;
import com.syteza.ngaridoctor.appointment.AppointOrderDetail;
import com.syteza.ngaridoctor.appointment.AppointSigningActvity;
import com.syteza.ngaridoctor.appointment.AppointmentActivity;
import com.syteza.ngaridoctor.appointment.CancelReasonActivity;
import com.syteza.ngaridoctor.appointment.CreateAppointBridgeActivity;
import com.syteza.ngaridoctor.appointment.DoctorListGuideActivity;
import com.syteza.ngaridoctor.appointment.HospitalTipActivity;

import java.util.Map;

public class ARouter$$Group$$appoint implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each key equals the path passed to RouteMeta.build, and the group argument matches the
    // path's first segment. Every entry here passes the same trailing values: a null
    // parameter-type map, -1 and Integer.MIN_VALUE.
    atlas.put("/appoint/appointment", RouteMeta.build(RouteType.ACTIVITY, AppointmentActivity.class, "/appoint/appointment", "appoint", null, -1, -2147483648));
    atlas.put("/appoint/appointorder", RouteMeta.build(RouteType.ACTIVITY, AppointOrderDetail.class, "/appoint/appointorder", "appoint", null, -1, -2147483648));
    atlas.put("/appoint/appointsubmit", RouteMeta.build(RouteType.ACTIVITY, AppointSigningActvity.class, "/appoint/appointsubmit", "appoint", null, -1, -2147483648));
    atlas.put("/appoint/cancelreason", RouteMeta.build(RouteType.ACTIVITY, CancelReasonActivity.class, "/appoint/cancelreason", "appoint", null, -1, -2147483648));
    atlas.put("/appoint/createappointbridge", RouteMeta.build(RouteType.ACTIVITY, CreateAppointBridgeActivity.class, "/appoint/createappointbridge", "appoint", null, -1, -2147483648));
    atlas.put("/appoint/doctorlistguide", RouteMeta.build(RouteType.ACTIVITY, DoctorListGuideActivity.class, "/appoint/doctorlistguide", "appoint", null, -1, -2147483648));
    atlas.put("/appoint/hospitaltip", RouteMeta.build(RouteType.ACTIVITY, HospitalTipActivity.class, "/appoint/hospitaltip", "appoint", null, -1, -2147483648));
    // A PROVIDER entry makes a lookup of this path yield an object of the listed class instead of
    // opening a screen. The next line works the same way.
    atlas.put("/appoint/requestappointservice", RouteMeta.build(RouteType.PROVIDER, RequestAppointFromTrd.class, "/appoint/requestappointservice", "appoint", null, -1, -2147483648));
    atlas.put("/appoint/requesttransferservice", RouteMeta.build(RouteType.PROVIDER, RequestTransferFromTrd.class, "/appoint/requesttransferservice", "appoint", null, -1, -2147483648));
  }
}
