/*
 * Registers the examine group's seven routes in the router's table when loadInto is called. Six
 * are ACTIVITY screens, and one, request_examine_from_trd_service, is a PROVIDER that resolves to
 * a service object. Keys equal their stored paths and are put in alphabetical order.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.examine.ExaminationDetailActivity;
import com.syteza.ngaridoctor.examine.ExaminationTestDetailActivity;
import com.syteza.ngaridoctor.examine.ExamineRecordActivity;
import com.syteza.ngaridoctor.examine.RequestExamineFromTrd;
import com.syteza.ngaridoctor.examine.SelectExaminationType;
import com.syteza.ngaridoctor.examine.SelectHospistalExaminationActivity;
import com.syteza.ngaridoctor.examine.SelectHospistalExaminationTestActivity;

import java.util.Map;

public class ARouter$$Group$$examine implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/examine/examedetail", RouteMeta.build(RouteType.ACTIVITY, ExaminationDetailActivity.class, "/examine/examedetail", "examine", null, -1, -2147483648));
    atlas.put("/examine/exametestdetail", RouteMeta.build(RouteType.ACTIVITY, ExaminationTestDetailActivity.class, "/examine/exametestdetail", "examine", null, -1, -2147483648));
    // hospitallist and testhospitallist route to two hospital selection classes whose names differ
    // only by Test. Swapping the classes between these two lines would compile but open the wrong
    // screen for each path.
    atlas.put("/examine/hospitallist", RouteMeta.build(RouteType.ACTIVITY, SelectHospistalExaminationActivity.class, "/examine/hospitallist", "examine", null, -1, -2147483648));
    atlas.put("/examine/main", RouteMeta.build(RouteType.ACTIVITY, ExamineRecordActivity.class, "/examine/main", "examine", null, -1, -2147483648));
    // This is the only PROVIDER in the group; callers fetch it by this path instead of starting it
    // as a screen.
    atlas.put("/examine/request_examine_from_trd_service", RouteMeta.build(RouteType.PROVIDER, RequestExamineFromTrd.class, "/examine/request_examine_from_trd_service", "examine", null, -1, -2147483648));
    atlas.put("/examine/selecttype", RouteMeta.build(RouteType.ACTIVITY, SelectExaminationType.class, "/examine/selecttype", "examine", null, -1, -2147483648));
    atlas.put("/examine/testhospitallist", RouteMeta.build(RouteType.ACTIVITY, SelectHospistalExaminationTestActivity.class, "/examine/testhospitallist", "examine", null, -1, -2147483648));
  }
}
