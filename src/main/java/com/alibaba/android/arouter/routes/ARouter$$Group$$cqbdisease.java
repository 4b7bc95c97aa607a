/*
 * Registers one screen route, /cqbdisease/main, in the cqbdisease group; its key equals its stored
 * path, and the group matches the path's first segment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.cqbdisease.CqbDiseaseActivity;

import java.util.Map;

public class ARouter$$Group$$cqbdisease implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/cqbdisease/main", RouteMeta.build(RouteType.ACTIVITY, CqbDiseaseActivity.class, "/cqbdisease/main", "cqbdisease", null, -1, -2147483648));
  }
}
