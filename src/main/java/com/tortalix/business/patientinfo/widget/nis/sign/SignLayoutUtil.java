/*
 * Holds the table geometry shared by SignHeaderView and SignItemView as static fields, filled in
 * by computeLayout from the screen size, plus helpers that turn sign data into the strings the
 * value columns display.
 */
package com.tortalix.business.patientinfo.widget.nis.sign;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.NISSign;
import com.tortalix.lib.common.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 生命体征布局配置类
 */

public final class SignLayoutUtil {

    // 每个单元格之间的间隙(px)
    static int gap = 1;

    // 表的高度（除去标题），计算方法：屏幕高度 - 传入的尺寸资源高度
    static int viewHeight = -1;

    // 单元格高度
    static float cellHeight = -1;

    // 标题栏列宽度（px）
    static int labelWidth = -1;

    // 单元格宽度
    static float cellWidth = -1;

    /**
     * 计算布局
     */
    public static void computeLayout (Activity activity, int appBarHeightResId) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int windowHeight = dm.heightPixels;
        viewHeight = windowHeight - activity.getResources().getDimensionPixelSize(appBarHeightResId);
        // The 17 rows share the height left after 16 gaps, e.g. a viewHeight of 1000 gives
        // cellHeight (1000 - 16) / 17 ≈ 57.9.
        cellHeight = (viewHeight - gap * 16) / 17f;

        labelWidth = activity.getResources().getDimensionPixelSize(R.dimen.dp_28);

        // The width left after three label widths and nine gaps is split into seven cells, e.g.
        // 1920 - 168 - 9 = 1743 gives cellWidth 249 with labelWidth 56.
        float width = dm.widthPixels - labelWidth * 3 - gap * 9;

        // When DeviceUtil.isWaterDrop returns true, the status bar height is also taken off the
        // width before it is divided.
        if (DeviceUtil.isWaterDrop(activity)) {
            width = width - DeviceUtil.getStatusBarHeight(activity);
        }

        // 单元格宽度
        cellWidth = width / 7f;
    }

    /**
     * Appends exactly one entry per call, so positions in temp stay aligned with table rows: the
     * value at start, or "" when start is out of range or the value is null.
     */
    public static void addValueOrEmpty (List<String> signValues, int start, List<String> temp) {
        if (start >= 0 && start < signValues.size()
                && signValues.get(start) != null) {
            temp.add(signValues.get(start));
        } else {
            temp.add("");
        }
    }

    /**
     * Drops each "-1" part of a slash-separated value and rejoins the rest with "/", e.g. "120/-1"
     * gives "120" and "-1/-1" gives "". A value without "/" also gives "", even a non-empty one
     * like "120".
     */
    public static String removeDashSegments (String value) {
        if (TextUtils.isEmpty(value)) return "";

        if (!value.contains("/")) return "";

        String[] numbers = value.split("/");
        StringBuilder result = new StringBuilder();
        for (String number : numbers) {
            if (!TextUtils.equals(number, "-1")) {
                result.append(number).append("/");
            }
        }
        // Removes the separator left after the last kept part.
        if (result.length() > 0 && result.charAt(result.length() - 1) == '/') {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    public static List<String> toStringValues (List<NISSign.Other> others) {
        List<String> result = new ArrayList<>();
        for (NISSign.Other other : others) {
            // For types 6 to 12, a value equal to 0.0 is shown as an empty cell; in this check the
            // value is read as a Double.
            if (other.getType() >= 6
                    && other.getType() <= 12
                    && other.getValue() != null
                    && ((Double) other.getValue()).doubleValue() == 0.0) {
                result.add("");
                continue;
            }
            if (other.getValue() == null) {
                result.add("");
                continue;
            }

            // Any other non-null value becomes its String.valueOf form, giving one entry per input
            // in input order.
            result.add(String.valueOf(other.getValue()));
        }
        return result;
    }
}
