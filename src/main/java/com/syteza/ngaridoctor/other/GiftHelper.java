/*
 * Uses three shared-preference values to decide whether to open MarkActivity or to post
 * HomeActivity.CouldGetGift on EventBus. refreshVisitCount keeps a visit count per device ID.
 * checkGift opens the page only when the stored device matches the current one and the count is
 * exactly 2, and it then sets the shown flag. Every path of checkGift ends in a CouldGetGift post,
 * either directly or later from MarkActivity.onDestroy.
 */
package com.syteza.ngaridoctor.other;

import android.content.Context;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.home.HomeActivity;
import de.greenrobot.event.EventBus;

public class GiftHelper {


    //判断是否打开评分页面
    public static void checkGift(Context context) {
        if (Config.enableFeature) {
            boolean sentGift = PrefsWriter.getBoolean(PrefKeys.SP_NAME, PrefKeys.KEY_MARK_SHOWN, false);
            int visitCount = PrefsWriter.getInt(PrefKeys.SP_NAME, PrefKeys.KEY_VISIT_COUNT, 0);
            String lastCounPhone = PrefsWriter.getString(PrefKeys.SP_NAME, PrefKeys.KEY_LAST_DEVICE, "");

            if (sentGift) {
                //已标记则直接通知首页
                EventBus.getDefault().post(new HomeActivity.CouldGetGift());
                return;
            }
            //访问次数满足条件时跳转到评分打分页面
            if (AppUtils.getDeviceId().equals(lastCounPhone) && visitCount == 2) {
                MarkActivity.start(context);
                PrefsWriter.put(PrefKeys.SP_NAME, PrefKeys.KEY_MARK_SHOWN, true);//标记为已经打开过
            } else {
                //不满足则直接通知
                EventBus.getDefault().post(new HomeActivity.CouldGetGift());
            }
        } else {
            //关闭此功能也去通知
            EventBus.getDefault().post(new HomeActivity.CouldGetGift());
        }
    }

    //刷新访问次数
    public static void refreshVisitCount() {
        int visitCount = PrefsWriter.getInt(PrefKeys.SP_NAME, PrefKeys.KEY_VISIT_COUNT, 0);
        String lastCounPhone = PrefsWriter.getString(PrefKeys.SP_NAME, PrefKeys.KEY_LAST_DEVICE, "");

        // A different device ID resets the shown flag and restarts the count at 1, so the rating
        // page can qualify again.
        if (AppUtils.getDeviceId().equals(lastCounPhone)) {
            ++visitCount;
            PrefsWriter.put(PrefKeys.SP_NAME, PrefKeys.KEY_VISIT_COUNT, visitCount);
        } else { //值变化时重置参数
            PrefsWriter.put(PrefKeys.SP_NAME, PrefKeys.KEY_MARK_SHOWN, false);
            PrefsWriter.put(PrefKeys.SP_NAME, PrefKeys.KEY_LAST_DEVICE, AppUtils.getDeviceId());
            PrefsWriter.put(PrefKeys.SP_NAME, PrefKeys.KEY_VISIT_COUNT, 1);
        }
    }
}
