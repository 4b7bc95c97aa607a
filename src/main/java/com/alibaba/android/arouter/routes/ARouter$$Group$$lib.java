/*
 * Registers the two activity routes of the "lib" group into the caller's map from path to
 * RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.publicmodule.pay.PayActivityByQrCode;

import java.util.Map;

public class ARouter$$Group$$lib implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/lib/functionweb", RouteMeta.build(RouteType.ACTIVITY, FunctionWebActivity.class, "/lib/functionweb", "lib", null, -1, Integer.MIN_VALUE));
    // The key "/lib/payQrcode" has a capital Q but the stored path is "/lib/payqrcode"; only the
    // exact key spelling matches in the map.
    atlas.put("/lib/payQrcode", RouteMeta.build(RouteType.ACTIVITY, PayActivityByQrCode.class, "/lib/payqrcode", "lib", null, -1, Integer.MIN_VALUE));
  }
}
