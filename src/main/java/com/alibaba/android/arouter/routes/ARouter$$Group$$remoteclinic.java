/*
 * Registers the remoteclinic route group: loadInto puts seventeen ACTIVITY entries and no
 * providers into the caller's map. For every entry the key and the stored path are the same
 * lowercase string, and each carries group "remoteclinic", no parameter type map, priority -1 and
 * extra Integer.MIN_VALUE. Eight keys share the invoice_ prefix and point to classes from the
 * invoice subpackage. The other nine point to classes in the remoteclinic package itself.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.remoteclinic.AppointOrderDetailActivity;
import com.syteza.ngaridoctor.remoteclinic.CloudClinicCancelReasonActivity;
import com.syteza.ngaridoctor.remoteclinic.CloudClinicMainActivity;
import com.syteza.ngaridoctor.remoteclinic.CloudClinicSharedBusinessActivity;
import com.syteza.ngaridoctor.remoteclinic.DoctorListForRemoteClinicActivity;
import com.syteza.ngaridoctor.remoteclinic.RemoteClinicSigningActvity;
import com.syteza.ngaridoctor.remoteclinic.SearchForRemoteClinicActivity;
import com.syteza.ngaridoctor.remoteclinic.SelectAppointSourceActivity;
import com.syteza.ngaridoctor.remoteclinic.SelectAppointSourceByDateActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.DoctorListForInvoiceActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.InvoiceAppointListActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.InvoiceDetailsActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.InvoiceHelpActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.InvoiceHistoryListActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.IssueInvoiceActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.SelectAppointListActivity;
import com.syteza.ngaridoctor.remoteclinic.invoice.SelectPatientListForInvoiceActivity;

import java.util.Map;

public class ARouter$$Group$$remoteclinic implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Entries run in alphabetical order of key. Since every key is distinct, the order of the put
    // calls does not change what a lookup returns, but keeping the order makes a duplicate key
    // easy to spot.
    atlas.put("/remoteclinic/appointorder", RouteMeta.build(RouteType.ACTIVITY, AppointOrderDetailActivity.class, "/remoteclinic/appointorder", "remoteclinic", null, -1, Integer.MIN_VALUE));
    // This key and "/remoteclinic/sourcelist" lead to SelectAppointSourceActivity and
    // SelectAppointSourceByDateActivity. The select group registers keys with the same last
    // segments, but under its own prefix and with different classes, so the first path segment
    // decides which screen opens.
    atlas.put("/remoteclinic/appointsource", RouteMeta.build(RouteType.ACTIVITY, SelectAppointSourceActivity.class, "/remoteclinic/appointsource", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/cancelreason", RouteMeta.build(RouteType.ACTIVITY, CloudClinicCancelReasonActivity.class, "/remoteclinic/cancelreason", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/doctorlistforremoteclinic", RouteMeta.build(RouteType.ACTIVITY, DoctorListForRemoteClinicActivity.class, "/remoteclinic/doctorlistforremoteclinic", "remoteclinic", null, -1, Integer.MIN_VALUE));
    // The eight invoice_ routes start here and run to invoice_select_patient. Each key maps to its
    // own class, so moving a screen means editing only its own line.
    atlas.put("/remoteclinic/invoice_appoint", RouteMeta.build(RouteType.ACTIVITY, InvoiceAppointListActivity.class, "/remoteclinic/invoice_appoint", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/invoice_details", RouteMeta.build(RouteType.ACTIVITY, InvoiceDetailsActivity.class, "/remoteclinic/invoice_details", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/invoice_help", RouteMeta.build(RouteType.ACTIVITY, InvoiceHelpActivity.class, "/remoteclinic/invoice_help", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/invoice_history", RouteMeta.build(RouteType.ACTIVITY, InvoiceHistoryListActivity.class, "/remoteclinic/invoice_history", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/invoice_issue", RouteMeta.build(RouteType.ACTIVITY, IssueInvoiceActivity.class, "/remoteclinic/invoice_issue", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/invoice_select_appoint", RouteMeta.build(RouteType.ACTIVITY, SelectAppointListActivity.class, "/remoteclinic/invoice_select_appoint", "remoteclinic", null, -1, Integer.MIN_VALUE));
    // invoice_select_doctor maps to DoctorListForInvoiceActivity, whose name does not follow the
    // key pattern, so trace this screen by its key rather than by the class name.
    atlas.put("/remoteclinic/invoice_select_doctor", RouteMeta.build(RouteType.ACTIVITY, DoctorListForInvoiceActivity.class, "/remoteclinic/invoice_select_doctor", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/invoice_select_patient", RouteMeta.build(RouteType.ACTIVITY, SelectPatientListForInvoiceActivity.class, "/remoteclinic/invoice_select_patient", "remoteclinic", null, -1, Integer.MIN_VALUE));
    // main opens CloudClinicMainActivity. It is the only key in this group that names no
    // particular screen.
    atlas.put("/remoteclinic/main", RouteMeta.build(RouteType.ACTIVITY, CloudClinicMainActivity.class, "/remoteclinic/main", "remoteclinic", null, -1, Integer.MIN_VALUE));
    // The key remoteclinicsubmit leads to RemoteClinicSigningActvity, and the two names do not
    // match. Searching by key is the way to find this screen from a caller.
    atlas.put("/remoteclinic/remoteclinicsubmit", RouteMeta.build(RouteType.ACTIVITY, RemoteClinicSigningActvity.class, "/remoteclinic/remoteclinicsubmit", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/search", RouteMeta.build(RouteType.ACTIVITY, SearchForRemoteClinicActivity.class, "/remoteclinic/search", "remoteclinic", null, -1, Integer.MIN_VALUE));
    atlas.put("/remoteclinic/shared", RouteMeta.build(RouteType.ACTIVITY, CloudClinicSharedBusinessActivity.class, "/remoteclinic/shared", "remoteclinic", null, -1, Integer.MIN_VALUE));
    // This is the last of the seventeen entries. Like "/select/sourcelist" it ends in sourcelist,
    // but the different first segment keeps the two keys apart in any map that both groups fill.
    atlas.put("/remoteclinic/sourcelist", RouteMeta.build(RouteType.ACTIVITY, SelectAppointSourceByDateActivity.class, "/remoteclinic/sourcelist", "remoteclinic", null, -1, Integer.MIN_VALUE));
  }
}
