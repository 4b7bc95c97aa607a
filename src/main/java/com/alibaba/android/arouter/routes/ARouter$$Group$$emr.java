/*
 * Registers nine screen routes for the emr group in the router's table when loadInto is called.
 * Every entry is an ACTIVITY, and each key equals its stored path. Keys are put in alphabetical
 * order, which does not affect lookups since each key is distinct.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.emr.EMRPhotoEditActivity;
import com.syteza.ngaridoctor.emr.EMRPhotoEditNewActivity;
import com.syteza.ngaridoctor.emr.EMRPhotoMarkActivity;
import com.syteza.ngaridoctor.emr.EMRViewBigPicActivity;
import com.syteza.ngaridoctor.emr.ElectronicMedicalRecordActivity;
import com.syteza.ngaridoctor.emr.EthicalsActivity;
import com.syteza.ngaridoctor.emr.ExameReportDetailActivity;
import com.syteza.ngaridoctor.emr.InspectionActivity;
import com.syteza.ngaridoctor.emr.MedicalExaminationActivity;

import java.util.Map;

public class ARouter$$Group$$emr implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/emr/ethicals", RouteMeta.build(RouteType.ACTIVITY, EthicalsActivity.class, "/emr/ethicals", "emr", null, -1, -2147483648));
    atlas.put("/emr/examereportdetail", RouteMeta.build(RouteType.ACTIVITY, ExameReportDetailActivity.class, "/emr/examereportdetail", "emr", null, -1, -2147483648));
    atlas.put("/emr/inspection", RouteMeta.build(RouteType.ACTIVITY, InspectionActivity.class, "/emr/inspection", "emr", null, -1, -2147483648));
    // The path main does not echo its class name, unlike most entries here. Search by this key
    // when tracing where the screen is opened.
    atlas.put("/emr/main", RouteMeta.build(RouteType.ACTIVITY, ElectronicMedicalRecordActivity.class, "/emr/main", "emr", null, -1, -2147483648));
    atlas.put("/emr/medicalexamination", RouteMeta.build(RouteType.ACTIVITY, MedicalExaminationActivity.class, "/emr/medicalexamination", "emr", null, -1, -2147483648));
    // photoedit and photoeditnew are separate routes to separate classes, and callers choose
    // between them by path. Removing either entry leaves that path with no match in the table,
    // while the other still resolves.
    atlas.put("/emr/photoedit", RouteMeta.build(RouteType.ACTIVITY, EMRPhotoEditActivity.class, "/emr/photoedit", "emr", null, -1, -2147483648));
    atlas.put("/emr/photoeditnew", RouteMeta.build(RouteType.ACTIVITY, EMRPhotoEditNewActivity.class, "/emr/photoeditnew", "emr", null, -1, -2147483648));
    atlas.put("/emr/photomark", RouteMeta.build(RouteType.ACTIVITY, EMRPhotoMarkActivity.class, "/emr/photomark", "emr", null, -1, -2147483648));
    atlas.put("/emr/viewbigpic", RouteMeta.build(RouteType.ACTIVITY, EMRViewBigPicActivity.class, "/emr/viewbigpic", "emr", null, -1, -2147483648));
  }
}
