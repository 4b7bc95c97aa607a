/*
 * Registers the two activity routes of the "live" group into the caller's map, replacing any entry
 * already held under the same keys.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.live.AllLiveListActivity;
import com.syteza.ngaridoctor.live.LiveListActivity;

import java.util.Map;

public class ARouter$$Group$$live implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/live/all", RouteMeta.build(RouteType.ACTIVITY, AllLiveListActivity.class, "/live/all", "live", null, -1, Integer.MIN_VALUE));
    // "/live/main" and "/lightlive/main" are different full keys, so writing one never overwrites
    // the other even though both end in "main".
    atlas.put("/live/main", RouteMeta.build(RouteType.ACTIVITY, LiveListActivity.class, "/live/main", "live", null, -1, Integer.MIN_VALUE));
  }
}
