/*
 * Registers the checkroom group's single route, a patient list screen, in the table passed to
 * loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortalix.business.deptspatient.activity.patient_list.PatientListActivity;

import java.util.Map;

public class ARouter$$Group$$checkroom implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its capitals while the stored path is lowercased, so callers must match the
    // key exactly.
    atlas.put("/checkroom/activity/PatientListActivity", RouteMeta.build(RouteType.ACTIVITY, PatientListActivity.class, "/checkroom/activity/patientlistactivity", "checkroom", null, -1, -2147483648));
  }
}
