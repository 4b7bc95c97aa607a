/*
 * Registers the routes of the "inquire" group by writing path strings into a map supplied by the
 * caller, each mapped to a RouteMeta that names the target class, its route type and its group.
 * The single method only writes to that map: it reads nothing and keeps no state of its own, so
 * the caller owns the map and decides when to fill it. Of the nine entries, one is a provider
 * service and the other eight are activities.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.inquire.ChatActivityForExpert;
import com.syteza.ngaridoctor.inquire.ChatActivityForInquire;
import com.syteza.ngaridoctor.inquire.ChatActivityForNetClinic;
import com.syteza.ngaridoctor.inquire.InquireAcitivity;
import com.syteza.ngaridoctor.inquire.InquireDetailActivity;
import com.syteza.ngaridoctor.inquire.InquireGuideActivity;
import com.syteza.ngaridoctor.inquire.JujueActivity;
import com.syteza.ngaridoctor.inquire.NetClinicDetailActivity;
import com.syteza.ngaridoctor.inquire.StartInquireFromDoctor;

import java.util.Map;

public class ARouter$$Group$$inquire implements IRouteGroup {
  /**
   * Each put replaces whatever the map already holds under that key and never removes other keys,
   * so entries from other groups survive; a second call leaves the same keys mapped to fresh
   * RouteMeta objects.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its capitals while the stored path is all lower case, so here key and path
    // differ; Map lookups compare with equals, so a get with
    // "/inquire/startinquirefromdoctorservice" finds nothing. PROVIDER marks a service class, not
    // a screen.
    atlas.put("/inquire/StartInquireFromDoctorService", RouteMeta.build(RouteType.PROVIDER, StartInquireFromDoctor.class, "/inquire/startinquirefromdoctorservice", "inquire", null, -1, Integer.MIN_VALUE));
    // For the activity entries key and stored path are the same string; the group argument repeats
    // the first path segment, and every entry passes the same null, -1 and Integer.MIN_VALUE as
    // its last three arguments.
    atlas.put("/inquire/detail", RouteMeta.build(RouteType.ACTIVITY, InquireDetailActivity.class, "/inquire/detail", "inquire", null, -1, Integer.MIN_VALUE));
    atlas.put("/inquire/expertchat", RouteMeta.build(RouteType.ACTIVITY, ChatActivityForExpert.class, "/inquire/expertchat", "inquire", null, -1, Integer.MIN_VALUE));
    atlas.put("/inquire/guide", RouteMeta.build(RouteType.ACTIVITY, InquireGuideActivity.class, "/inquire/guide", "inquire", null, -1, Integer.MIN_VALUE));
    atlas.put("/inquire/inquirechat", RouteMeta.build(RouteType.ACTIVITY, ChatActivityForInquire.class, "/inquire/inquirechat", "inquire", null, -1, Integer.MIN_VALUE));
    atlas.put("/inquire/jujue", RouteMeta.build(RouteType.ACTIVITY, JujueActivity.class, "/inquire/jujue", "inquire", null, -1, Integer.MIN_VALUE));
    atlas.put("/inquire/main", RouteMeta.build(RouteType.ACTIVITY, InquireAcitivity.class, "/inquire/main", "inquire", null, -1, Integer.MIN_VALUE));
    atlas.put("/inquire/netclinic/chat", RouteMeta.build(RouteType.ACTIVITY, ChatActivityForNetClinic.class, "/inquire/netclinic/chat", "inquire", null, -1, Integer.MIN_VALUE));
    atlas.put("/inquire/netclinic/detail", RouteMeta.build(RouteType.ACTIVITY, NetClinicDetailActivity.class, "/inquire/netclinic/detail", "inquire", null, -1, Integer.MIN_VALUE));
  }
}
