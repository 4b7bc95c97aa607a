/*
 * Shows a watermark with the logged-in user's name and id on the given view, but only when the
 * watermark function is present.
 */
package com.tortalix.common.doctor.util;

import android.content.Context;

import com.tortalix.common.widget.WaterMarkView;
import com.tortalix.envrionment.Function;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.model.LoginUser;

/**
 * 有水印功能权限时, 以当前登录医生的姓名和工号显示水印
 */
public final class WaterMarkHelper {

    private WaterMarkHelper() {
    }

    public static void enable(Context context, WaterMarkView waterMarkView) {
        // For a null view or a missing function it returns early and leaves the view as it was.
        if (waterMarkView == null || !Function.contains(context, Function.Phone.WATERMARK)) {
            return;
        }
        LoginUser user = GlobalCache.getLoginUser(context);
        waterMarkView.showWaterMark(user.getName() + " " + user.getId());
    }
}
