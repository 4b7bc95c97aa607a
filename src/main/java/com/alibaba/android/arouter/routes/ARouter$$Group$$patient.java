/*
 * Registers the "patient" group: thirty-seven entries written into the caller's map from path
 * string to RouteMeta, two of them provider services and the other thirty-five activities. Targets
 * come from the patient, patient.charts, patient.moduleservice and patientnew packages, yet all
 * carry the group "patient" because the group follows the path. Entries are written in ASCII order
 * of their keys, so capitalised keys sort ahead of lower-case ones; that order has no effect on
 * the result, since no key repeats. The method only writes and keeps no state.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.patient.AddPatientActivity;
import com.syteza.ngaridoctor.patient.AddTreatmentProjectActivity;
import com.syteza.ngaridoctor.patient.AutoResponseSettingsActivity;
import com.syteza.ngaridoctor.patient.CalendarActivity;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.patient.DepartmentPatientListActivity;
import com.syteza.ngaridoctor.patient.FollowUpChangedActivity;
import com.syteza.ngaridoctor.patient.FollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.FollowupFormDetail;
import com.syteza.ngaridoctor.patient.FollowupSettingActivity;
import com.syteza.ngaridoctor.patient.FollowupSettingListActivity;
import com.syteza.ngaridoctor.patient.FormEmptyActivity;
import com.syteza.ngaridoctor.patient.MyPatientFollowupActivity;
import com.syteza.ngaridoctor.patient.PatientAddHealthIndicatorActivity;
import com.syteza.ngaridoctor.patient.PatientFeedbackActivity;
import com.syteza.ngaridoctor.patient.PatientFeedbackDetailActivity;
import com.syteza.ngaridoctor.patient.PatientHealthIndicatorActivity;
import com.syteza.ngaridoctor.patient.PatientMannageSettingsActivity;
import com.syteza.ngaridoctor.patient.PatientSignMessageActivity;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.SearchIndicatorActivity;
import com.syteza.ngaridoctor.patient.SearchPatientActivity;
import com.syteza.ngaridoctor.patient.SearchTagNamePatientActivity;
import com.syteza.ngaridoctor.patient.SelectModelListActivity;
import com.syteza.ngaridoctor.patient.TodayManagementPatientActivity;
import com.syteza.ngaridoctor.patient.TreatmentProjectDetailActivity;
import com.syteza.ngaridoctor.patient.WebViewFormActivity;
import com.syteza.ngaridoctor.patient.WebViewFormNotFinishActivity;
import com.syteza.ngaridoctor.patient.WriteFormActivity;
import com.syteza.ngaridoctor.patient.WriteFormlistActivity;
import com.syteza.ngaridoctor.patient.charts.ChartsMessageListActivity;
import com.syteza.ngaridoctor.patient.charts.DoctorHompageActivty;
import com.syteza.ngaridoctor.patient.charts.DoctorsChartsActivity;
import com.syteza.ngaridoctor.patient.charts.LikedUserListActivity;
import com.syteza.ngaridoctor.patient.moduleservice.AddPatientServiceImpl;
import com.syteza.ngaridoctor.patient.moduleservice.StartPatientInfoServiceImpl;
import com.syteza.ngaridoctor.patientnew.MyPatientBussActivity;

import java.util.Map;

public class ARouter$$Group$$patient implements IRouteGroup {
  /**
   * Every route is written with put, so an existing mapping under the same key is replaced and no
   * key is removed; the caller's map must accept writes, since Map.put on a read-only map throws.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its capitals and the stored path is its lower-case form; the same holds for
    // patientSignMessage and the three webViewForm keys, so callers must use the exact key to find
    // these entries.
    atlas.put("/patient/StartAddPatientService", RouteMeta.build(RouteType.PROVIDER, AddPatientServiceImpl.class, "/patient/startaddpatientservice", "patient", null, -1, Integer.MIN_VALUE));
    // "/patient/addhealthindicator" and "/patient/healthindicator" are separate keys with separate
    // target classes.
    atlas.put("/patient/addhealthindicator", RouteMeta.build(RouteType.ACTIVITY, PatientAddHealthIndicatorActivity.class, "/patient/addhealthindicator", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/addpatient", RouteMeta.build(RouteType.ACTIVITY, AddPatientActivity.class, "/patient/addpatient", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/addtreatment", RouteMeta.build(RouteType.ACTIVITY, AddTreatmentProjectActivity.class, "/patient/addtreatment", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/autoresponsesettingsactivity", RouteMeta.build(RouteType.ACTIVITY, AutoResponseSettingsActivity.class, "/patient/autoresponsesettingsactivity", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/calendar", RouteMeta.build(RouteType.ACTIVITY, CalendarActivity.class, "/patient/calendar", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/chartsmessagelist", RouteMeta.build(RouteType.ACTIVITY, ChartsMessageListActivity.class, "/patient/chartsmessagelist", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/departmentpatientlist", RouteMeta.build(RouteType.ACTIVITY, DepartmentPatientListActivity.class, "/patient/departmentpatientlist", "patient", null, -1, Integer.MIN_VALUE));
    // The key is spelled "doctorchars" and is used exactly as written; a caller asking for any
    // other spelling gets no entry.
    atlas.put("/patient/doctorchars", RouteMeta.build(RouteType.ACTIVITY, DoctorsChartsActivity.class, "/patient/doctorchars", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/doctorhomepage", RouteMeta.build(RouteType.ACTIVITY, DoctorHompageActivty.class, "/patient/doctorhomepage", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/feedback", RouteMeta.build(RouteType.ACTIVITY, PatientFeedbackActivity.class, "/patient/feedback", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/feedbackdetial", RouteMeta.build(RouteType.ACTIVITY, PatientFeedbackDetailActivity.class, "/patient/feedbackdetial", "patient", null, -1, Integer.MIN_VALUE));
    // Which class a key opens is decided only here: "/patient/followtemplate" resolves to
    // RandomModelActivity and "/patient/followtemplatedetail" to SelectModelListActivity. So
    // renaming a class leaves the keys alone, while changing a key breaks every caller that uses
    // the old string.
    atlas.put("/patient/followtemplate", RouteMeta.build(RouteType.ACTIVITY, RandomModelActivity.class, "/patient/followtemplate", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/followtemplatedetail", RouteMeta.build(RouteType.ACTIVITY, SelectModelListActivity.class, "/patient/followtemplatedetail", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/followupchanged", RouteMeta.build(RouteType.ACTIVITY, FollowUpChangedActivity.class, "/patient/followupchanged", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/followupchat", RouteMeta.build(RouteType.ACTIVITY, ChatFollowUpActivity.class, "/patient/followupchat", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/followupformdetail", RouteMeta.build(RouteType.ACTIVITY, FollowupFormDetail.class, "/patient/followupformdetail", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/followupplan", RouteMeta.build(RouteType.ACTIVITY, FollowUpPlanActivity.class, "/patient/followupplan", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/followupsetting", RouteMeta.build(RouteType.ACTIVITY, FollowupSettingActivity.class, "/patient/followupsetting", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/followupsettinglist", RouteMeta.build(RouteType.ACTIVITY, FollowupSettingListActivity.class, "/patient/followupsettinglist", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/healthindicator", RouteMeta.build(RouteType.ACTIVITY, PatientHealthIndicatorActivity.class, "/patient/healthindicator", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/likeduserlist", RouteMeta.build(RouteType.ACTIVITY, LikedUserListActivity.class, "/patient/likeduserlist", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/myfollowup", RouteMeta.build(RouteType.ACTIVITY, MyPatientFollowupActivity.class, "/patient/myfollowup", "patient", null, -1, Integer.MIN_VALUE));
    // This is the only entry whose target is in the patientnew package; its group string is still
    // "patient" because it comes from the path.
    atlas.put("/patient/mypatientbussactivity", RouteMeta.build(RouteType.ACTIVITY, MyPatientBussActivity.class, "/patient/mypatientbussactivity", "patient", null, -1, Integer.MIN_VALUE));
    // The stored path "/patient/patientsignmessage" is the lower-cased key; a map lookup with that
    // lower-case form would not find this entry.
    atlas.put("/patient/patientSignMessage", RouteMeta.build(RouteType.ACTIVITY, PatientSignMessageActivity.class, "/patient/patientsignmessage", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/patientmannagesettingsactivity", RouteMeta.build(RouteType.ACTIVITY, PatientMannageSettingsActivity.class, "/patient/patientmannagesettingsactivity", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/searchindicater", RouteMeta.build(RouteType.ACTIVITY, SearchIndicatorActivity.class, "/patient/searchindicater", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/searchpatient", RouteMeta.build(RouteType.ACTIVITY, SearchPatientActivity.class, "/patient/searchpatient", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/searchtagnamepatientactivity", RouteMeta.build(RouteType.ACTIVITY, SearchTagNamePatientActivity.class, "/patient/searchtagnamepatientactivity", "patient", null, -1, Integer.MIN_VALUE));
    // This is the second provider entry. Unlike the provider at the top, its key is all lower
    // case, so key and stored path are equal here.
    atlas.put("/patient/startpatientinfosevice", RouteMeta.build(RouteType.PROVIDER, StartPatientInfoServiceImpl.class, "/patient/startpatientinfosevice", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/todaymanagementpatient", RouteMeta.build(RouteType.ACTIVITY, TodayManagementPatientActivity.class, "/patient/todaymanagementpatient", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/treatmentdetail", RouteMeta.build(RouteType.ACTIVITY, TreatmentProjectDetailActivity.class, "/patient/treatmentdetail", "patient", null, -1, Integer.MIN_VALUE));
    // Three keys share the prefix "/patient/webViewForm" but are distinct strings, each with its
    // own entry; each stored path is the lower-cased key, e.g. "/patient/webViewFormEmpty" is
    // stored as "/patient/webviewformempty".
    atlas.put("/patient/webViewForm", RouteMeta.build(RouteType.ACTIVITY, WebViewFormActivity.class, "/patient/webviewform", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/webViewFormEmpty", RouteMeta.build(RouteType.ACTIVITY, FormEmptyActivity.class, "/patient/webviewformempty", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/webViewFormNotFinish", RouteMeta.build(RouteType.ACTIVITY, WebViewFormNotFinishActivity.class, "/patient/webviewformnotfinish", "patient", null, -1, Integer.MIN_VALUE));
    atlas.put("/patient/writeform", RouteMeta.build(RouteType.ACTIVITY, WriteFormActivity.class, "/patient/writeform", "patient", null, -1, Integer.MIN_VALUE));
    // "/patient/writeform" and "/patient/writeformlist" are separate keys for separate classes, so
    // neither overwrites the other.
    atlas.put("/patient/writeformlist", RouteMeta.build(RouteType.ACTIVITY, WriteFormlistActivity.class, "/patient/writeformlist", "patient", null, -1, Integer.MIN_VALUE));
  }
}
