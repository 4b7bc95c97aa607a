/*
 * Registers the select route group: loadInto puts seventeen ACTIVITY entries into the caller's
 * map, with no provider routes. Every key equals its stored path, all lowercase and beginning with
 * "/select/". Every entry carries group "select", no parameter type map, priority -1 and extra
 * Integer.MIN_VALUE. Two keys end in _yj and point to the ForYj variants of the department and
 * doctor lists, registered beside their plain counterparts.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.select.DepartListForReceiveActivity;
import com.syteza.ngaridoctor.select.DoctorListActivity;
import com.syteza.ngaridoctor.select.DoctorListForDepartActivity;
import com.syteza.ngaridoctor.select.DoctorListForDepartForYjActivity;
import com.syteza.ngaridoctor.select.HospitalHomeActivity;
import com.syteza.ngaridoctor.select.SearchDoctorActivity;
import com.syteza.ngaridoctor.select.SelectAppointSource;
import com.syteza.ngaridoctor.select.SelectAppointSourceByDate;
import com.syteza.ngaridoctor.select.SelectCityAreaActivity;
import com.syteza.ngaridoctor.select.SelectClinicAddressActivity;
import com.syteza.ngaridoctor.select.SelectDepartmentActivity;
import com.syteza.ngaridoctor.select.SelectDepartmentForYjActivity;
import com.syteza.ngaridoctor.select.SelectHospistalActivity;
import com.syteza.ngaridoctor.select.SelectHospitalSpecialistActivity;
import com.syteza.ngaridoctor.select.SelectProTitleActivity;
import com.syteza.ngaridoctor.select.SelectSignalSourceActivity;
import com.syteza.ngaridoctor.select.Selectdoctor;

import java.util.Map;

public class ARouter$$Group$$select implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // appointsource here points to SelectAppointSource from this package, not to the remoteclinic
    // class of a similar name. The "/select/" prefix keeps this key apart from
    // "/remoteclinic/appointsource".
    atlas.put("/select/appointsource", RouteMeta.build(RouteType.ACTIVITY, SelectAppointSource.class, "/select/appointsource", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/cityarea", RouteMeta.build(RouteType.ACTIVITY, SelectCityAreaActivity.class, "/select/cityarea", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/clinicaddress", RouteMeta.build(RouteType.ACTIVITY, SelectClinicAddressActivity.class, "/select/clinicaddress", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/departforreceive", RouteMeta.build(RouteType.ACTIVITY, DepartListForReceiveActivity.class, "/select/departforreceive", "select", null, -1, Integer.MIN_VALUE));
    // departlist and departlist_yj are separate routes to separate classes, so a caller picks the
    // variant by key alone. The same holds for doctorlistfordepart and its _yj partner below.
    atlas.put("/select/departlist", RouteMeta.build(RouteType.ACTIVITY, SelectDepartmentActivity.class, "/select/departlist", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/departlist_yj", RouteMeta.build(RouteType.ACTIVITY, SelectDepartmentForYjActivity.class, "/select/departlist_yj", "select", null, -1, Integer.MIN_VALUE));
    // doctorlist, doctorlistfordepart and searchdoctor each open a different class. Only the exact
    // key decides which doctor list a caller gets.
    atlas.put("/select/doctorlist", RouteMeta.build(RouteType.ACTIVITY, DoctorListActivity.class, "/select/doctorlist", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/doctorlistfordepart", RouteMeta.build(RouteType.ACTIVITY, DoctorListForDepartActivity.class, "/select/doctorlistfordepart", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/doctorlistfordepart_yj", RouteMeta.build(RouteType.ACTIVITY, DoctorListForDepartForYjActivity.class, "/select/doctorlistfordepart_yj", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/hospitalhome", RouteMeta.build(RouteType.ACTIVITY, HospitalHomeActivity.class, "/select/hospitalhome", "select", null, -1, Integer.MIN_VALUE));
    // hospitallist opens SelectHospistalActivity and hospitalhome opens HospitalHomeActivity.
    // These are two separate screens under two separate keys.
    atlas.put("/select/hospitallist", RouteMeta.build(RouteType.ACTIVITY, SelectHospistalActivity.class, "/select/hospitallist", "select", null, -1, Integer.MIN_VALUE));
    // main is the one key here that names no particular screen, and it opens Selectdoctor.
    // Changing what the select entry point opens is done on this line.
    atlas.put("/select/main", RouteMeta.build(RouteType.ACTIVITY, Selectdoctor.class, "/select/main", "select", null, -1, Integer.MIN_VALUE));
    // profession leads to SelectHospitalSpecialistActivity, and the key and class name do not
    // match, so trace this screen by its key.
    atlas.put("/select/profession", RouteMeta.build(RouteType.ACTIVITY, SelectHospitalSpecialistActivity.class, "/select/profession", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/protitle", RouteMeta.build(RouteType.ACTIVITY, SelectProTitleActivity.class, "/select/protitle", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/searchdoctor", RouteMeta.build(RouteType.ACTIVITY, SearchDoctorActivity.class, "/select/searchdoctor", "select", null, -1, Integer.MIN_VALUE));
    atlas.put("/select/signalsource", RouteMeta.build(RouteType.ACTIVITY, SelectSignalSourceActivity.class, "/select/signalsource", "select", null, -1, Integer.MIN_VALUE));
    // sourcelist opens SelectAppointSourceByDate from this package. The remoteclinic group maps
    // its own sourcelist key to a different class.
    atlas.put("/select/sourcelist", RouteMeta.build(RouteType.ACTIVITY, SelectAppointSourceByDate.class, "/select/sourcelist", "select", null, -1, Integer.MIN_VALUE));
  }
}
