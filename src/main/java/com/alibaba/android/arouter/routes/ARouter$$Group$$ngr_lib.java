/*
 * Registers the two provider routes of the "ngr_lib" group, both service implementation classes
 * rather than screens, into the caller's map from path to RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.router.DegradeServiceImpl;
import com.syteza.ngaridoctor.router.JsonServiceImpl;

import java.util.Map;

public class ARouter$$Group$$ngr_lib implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/ngr_lib/degrade", RouteMeta.build(RouteType.PROVIDER, DegradeServiceImpl.class, "/ngr_lib/degrade", "ngr_lib", null, -1, Integer.MIN_VALUE));
    // Like the entry above, this one is typed PROVIDER, and its key and stored path are the same
    // lower-case string.
    atlas.put("/ngr_lib/json", RouteMeta.build(RouteType.PROVIDER, JsonServiceImpl.class, "/ngr_lib/json", "ngr_lib", null, -1, Integer.MIN_VALUE));
  }
}
