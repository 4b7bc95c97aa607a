/*
 * Declares the scancode route group. When asked, it fills the router's path table with two
 * entries: a provider route for ScanCodeModule and an activity route that opens CaptureActivity.
 * ARouter$$Root$$blm_scancode maps the group name scancode to this class, so the router reaches
 * these entries through that root.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.qrcode.CaptureActivity;
import com.tortalix.business.scancode.ScanCodeModule;

import java.util.Map;

public class ARouter$$Group$$scancode implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group string must stay scancode, the same name the root class uses as its key; otherwise
    // this entry would sit in a group the router never loads from here.
    atlas.put("/scancode/ScanCodeModule", RouteMeta.build(RouteType.PROVIDER, ScanCodeModule.class, "/scancode/scancodemodule", "scancode", null, -1, Integer.MIN_VALUE));
    // A navigation to the ScanCodeActivity path starts CaptureActivity, because the destination
    // class comes from here and not from the path text.
    atlas.put("/scancode/activity/ScanCodeActivity", RouteMeta.build(RouteType.ACTIVITY, CaptureActivity.class, "/scancode/activity/scancodeactivity", "scancode", null, -1, Integer.MIN_VALUE));
  }
}
