/*
 * Registers the three activity routes of the "lightlive" group, each key mapped to a RouteMeta
 * whose stored path equals the key and whose group is "lightlive".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.lightlive.CoursePreviewActivity;
import com.syteza.ngaridoctor.lightlive.LiveRoomAcitivty;
import com.syteza.ngaridoctor.lightlive.MyLineLiveActivity;

import java.util.Map;

public class ARouter$$Group$$lightlive implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/lightlive/coursedetail", RouteMeta.build(RouteType.ACTIVITY, CoursePreviewActivity.class, "/lightlive/coursedetail", "lightlive", null, -1, Integer.MIN_VALUE));
    atlas.put("/lightlive/line", RouteMeta.build(RouteType.ACTIVITY, MyLineLiveActivity.class, "/lightlive/line", "lightlive", null, -1, Integer.MIN_VALUE));
    // All keys here are lower case, so key and stored path match on every entry; a key with
    // capitals would keep them in the key but not in the stored path, as in other groups.
    atlas.put("/lightlive/main", RouteMeta.build(RouteType.ACTIVITY, LiveRoomAcitivty.class, "/lightlive/main", "lightlive", null, -1, Integer.MIN_VALUE));
  }
}
