/*
 * Makes the status bar transparent with the layout drawn beneath it, switches the bar's icons
 * between dark and light, and pads the content view down by the bar's height. The flag calls OR
 * their bits into the decor view's current system UI flags instead of replacing them.
 */
package com.android.sys.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：透明(内容延伸到状态栏下)与深色/浅色图标。
 */
public class StatusBarUtils {

    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag must be off and the bar-background flag on, or the
        // setStatusBarColor call below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 状态栏图标：dark 为 true 时深色(用于浅色背景)。
     */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The light-status-bar flag gives dark icons; only that bit is set or cleared, and the
        // other bits stay.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setLightMode(Activity activity) {
        setStatusBarDarkMode(activity, true);
    }

    /**
     * 透明状态栏下，内容顶部留出状态栏高度。
     */
    public static void adjustStatusBar(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // The top padding is replaced, not added to, so repeated calls do not make it grow.
        content.setPadding(content.getPaddingLeft(), DensityUtils.getStatusBarHeight(activity), content.getPaddingRight(), content.getPaddingBottom());
    }
}
