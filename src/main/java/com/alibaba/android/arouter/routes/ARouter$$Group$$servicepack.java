/*
 * Registers the servicepack route group: loadInto puts six ACTIVITY entries into the caller's map.
 * Each entry uses group "servicepack", no parameter type map, priority -1 and extra
 * Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.servicepack.SelectServicepackListActivity;
import com.syteza.ngaridoctor.servicepack.ServicepackListActivity;
import com.syteza.ngaridoctor.servicepack.ServicepackOrderDetailActivity;
import com.syteza.ngaridoctor.servicepack.ServicepackOrderListActivity;
import com.syteza.ngaridoctor.servicepack.ServicepackVerityActivity;
import com.syteza.ngaridoctor.servicepack.ServicepcakDetailActivity;

import java.util.Map;

public class ARouter$$Group$$servicepack implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // detail and orderDetail are separate keys that open separate classes. Here detail leads to
    // ServicepcakDetailActivity, as imported above.
    atlas.put("/servicepack/detail", RouteMeta.build(RouteType.ACTIVITY, ServicepcakDetailActivity.class, "/servicepack/detail", "servicepack", null, -1, Integer.MIN_VALUE));
    atlas.put("/servicepack/list", RouteMeta.build(RouteType.ACTIVITY, ServicepackListActivity.class, "/servicepack/list", "servicepack", null, -1, Integer.MIN_VALUE));
    // This is the only mixed-case key in the group: the key is "/servicepack/orderDetail" while
    // the stored path is lowercased. The next key, "/servicepack/orderlist", is all lowercase, so
    // callers must copy each key's exact case.
    atlas.put("/servicepack/orderDetail", RouteMeta.build(RouteType.ACTIVITY, ServicepackOrderDetailActivity.class, "/servicepack/orderdetail", "servicepack", null, -1, Integer.MIN_VALUE));
    atlas.put("/servicepack/orderlist", RouteMeta.build(RouteType.ACTIVITY, ServicepackOrderListActivity.class, "/servicepack/orderlist", "servicepack", null, -1, Integer.MIN_VALUE));
    atlas.put("/servicepack/selectlist", RouteMeta.build(RouteType.ACTIVITY, SelectServicepackListActivity.class, "/servicepack/selectlist", "servicepack", null, -1, Integer.MIN_VALUE));
    // verity opens ServicepackVerityActivity. Like selectlist above it, the key and the stored
    // path are the same string.
    atlas.put("/servicepack/verity", RouteMeta.build(RouteType.ACTIVITY, ServicepackVerityActivity.class, "/servicepack/verity", "servicepack", null, -1, Integer.MIN_VALUE));
  }
}
