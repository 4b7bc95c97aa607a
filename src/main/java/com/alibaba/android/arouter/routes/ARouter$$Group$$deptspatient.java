/*
 * Registers the deptspatient group's only route, a PROVIDER, so a lookup of it yields a service
 * object rather than opening a screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortalix.business.deptspatient.DeptsPatientModule;

import java.util.Map;

public class ARouter$$Group$$deptspatient implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A lookup must use the mixed-case key, while the stored path is all lowercase.
    atlas.put("/deptspatient/DeptsPatientModule", RouteMeta.build(RouteType.PROVIDER, DeptsPatientModule.class, "/deptspatient/deptspatientmodule", "deptspatient", null, -1, -2147483648));
  }
}
