/*
 * Registers the patientinfo route group: loadInto puts eight entries into the map the caller
 * passes in, keyed by route path, with each value a RouteMeta that names the target class. Seven
 * entries are ACTIVITY routes, which a navigation request opens as screens. The eighth,
 * PatientInfoModule, is a PROVIDER route, which resolves to a service object rather than a screen.
 * Every entry carries group "patientinfo", matching the first segment of its key, along with no
 * parameter type map, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortalix.business.patientinfo.PatientInfoModule;
import com.tortalix.business.patientinfo.activity.PatientInfoActivity;
import com.tortalix.business.patientinfo.activity.emr.EMRContentActivity;
import com.tortalix.business.patientinfo.activity.emr.emr_entry.AddProgressNotesActivity;
import com.tortalix.business.patientinfo.activity.emr.emr_entry.ProgressNotesListActivity;
import com.tortalix.business.patientinfo.activity.lis.LISDetailActivity;
import com.tortalix.business.patientinfo.activity.nis.WebNISActivity;
import com.tortalix.business.patientinfo.activity.ris.RISDetailActivity;

import java.util.Map;

public class ARouter$$Group$$patientinfo implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteMeta.build takes, in order, the route type, target class, path, group, parameter types,
    // priority and extra. The key keeps the mixed-case spelling that callers use, while the stored
    // path is lowercased. Lookup by key is case-sensitive, so "/patientinfo/patientinfomodule"
    // does not find this entry.
    atlas.put("/patientinfo/PatientInfoModule", RouteMeta.build(RouteType.PROVIDER, PatientInfoModule.class, "/patientinfo/patientinfomodule", "patientinfo", null, -1, Integer.MIN_VALUE));
    atlas.put("/patientinfo/activity/EMRContentActivity", RouteMeta.build(RouteType.ACTIVITY, EMRContentActivity.class, "/patientinfo/activity/emrcontentactivity", "patientinfo", null, -1, Integer.MIN_VALUE));
    atlas.put("/patientinfo/activity/LISDetailActivity", RouteMeta.build(RouteType.ACTIVITY, LISDetailActivity.class, "/patientinfo/activity/lisdetailactivity", "patientinfo", null, -1, Integer.MIN_VALUE));
    // In this group every key keeps the class name's capitals and every stored path is its
    // lowercase copy, so callers must use the exact key spelling.
    atlas.put("/patientinfo/activity/PatientInfoActivity", RouteMeta.build(RouteType.ACTIVITY, PatientInfoActivity.class, "/patientinfo/activity/patientinfoactivity", "patientinfo", null, -1, Integer.MIN_VALUE));
    atlas.put("/patientinfo/activity/ProgressNotesListActivity", RouteMeta.build(RouteType.ACTIVITY, ProgressNotesListActivity.class, "/patientinfo/activity/progressnoteslistactivity", "patientinfo", null, -1, Integer.MIN_VALUE));
    atlas.put("/patientinfo/activity/RISDetailActivity", RouteMeta.build(RouteType.ACTIVITY, RISDetailActivity.class, "/patientinfo/activity/risdetailactivity", "patientinfo", null, -1, Integer.MIN_VALUE));
    // The key names WebNursingActivity, but the target class is WebNISActivity. Callers use this
    // key string, so renaming the class leaves the route unchanged, and changing the key breaks
    // every caller that still uses the old string.
    atlas.put("/patientinfo/activity/WebNursingActivity", RouteMeta.build(RouteType.ACTIVITY, WebNISActivity.class, "/patientinfo/activity/webnursingactivity", "patientinfo", null, -1, Integer.MIN_VALUE));
    // This is the only key here with more than two segments below the group. The stored path keeps
    // all of them in lowercase, and the group is still just "patientinfo".
    atlas.put("/patientinfo/activity/emr/emr_entry/AddProgressNotesActivity", RouteMeta.build(RouteType.ACTIVITY, AddProgressNotesActivity.class, "/patientinfo/activity/emr/emr_entry/addprogressnotesactivity", "patientinfo", null, -1, Integer.MIN_VALUE));
  }
}
