/*
 * Adds the audit group's two screen routes to the table passed to loadInto; each key matches the
 * path stored in its RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.audit.AuditActivity;
import com.syteza.ngaridoctor.audit.AuditDetailActivity;

import java.util.Map;

public class ARouter$$Group$$audit implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put overwrites by key, so a path reused on a later line would keep only that line's
    // destination.
    atlas.put("/audit/audit", RouteMeta.build(RouteType.ACTIVITY, AuditActivity.class, "/audit/audit", "audit", null, -1, -2147483648));
    atlas.put("/audit/auditdetail", RouteMeta.build(RouteType.ACTIVITY, AuditDetailActivity.class, "/audit/auditdetail", "audit", null, -1, -2147483648));
  }
}
