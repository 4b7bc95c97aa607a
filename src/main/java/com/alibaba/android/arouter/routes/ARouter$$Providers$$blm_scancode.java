/*
 * Registers ScanCodeModule under the fully qualified interface name
 * com.tortalix.modules.impl.IScanCodeModule. A lookup by that service type then finds the same
 * provider that ARouter$$Group$$scancode registers by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.tortalix.business.scancode.ScanCodeModule;

import java.util.Map;

public class ARouter$$Providers$$blm_scancode implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The path and group here match the provider entry in the scancode group, so lookups by type
    // and by path lead to one module.
    providers.put("com.tortalix.modules.impl.IScanCodeModule", RouteMeta.build(RouteType.PROVIDER, ScanCodeModule.class, "/scancode/ScanCodeModule", "scancode", null, -1, Integer.MIN_VALUE));
  }
}
