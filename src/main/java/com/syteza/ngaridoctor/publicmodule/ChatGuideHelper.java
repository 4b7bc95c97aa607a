/*
 * Shows a full-screen chat guide dialog at most once, based on the "showChatGuide" flag in the
 * "ChatGuide" prefs group. The flag defaults to true. Tapping the right image swaps it for the
 * center image and posts ChatGuideNextEvent. Tapping the center image dismisses the dialog and
 * posts ChatGuideDismissEvent. Other screens can follow the two guide steps on the default
 * EventBus.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.prefs.PrefsWriter;
import com.android.syslib.R;
import de.greenrobot.event.EventBus;

public class ChatGuideHelper {
    public static void showChatGuide(final Activity activity) {
        boolean showChatGuide = PrefsWriter.getBoolean("ChatGuide", "showChatGuide", true);
        if (showChatGuide) {
            // The flag is cleared before the dialog is built, so every later call skips the guide,
            // however this one ends.
            PrefsWriter.put("ChatGuide", "showChatGuide", false);
            final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
            dialog.show();
            View view = LayoutInflater.from(activity).inflate(R.layout.diaglog_chatguide, null);
            final ImageView rightImage = (ImageView) view.findViewById(R.id.img_right);
            final ImageView centerImage = (ImageView) view.findViewById(R.id.img_center);
            centerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EventBus.getDefault().post(new ChatGuideDismissEvent());
                }
            });
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightImage.setVisibility(View.GONE);
                    centerImage.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new ChatGuideNextEvent());
                }
            });
            // The content view is sized to the full default display width and height so the guide
            // covers the whole screen.
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            int with = d.getWidth();
            int height = d.getHeight();
            dialog.setContentView(view, new ViewGroup.LayoutParams(with, height));
        }
    }


    /**
     * Posted only from the center-image tap, after the dialog is dismissed, and carries no data.
     */
    public static class ChatGuideDismissEvent {

    }
    /**
     * Posted from the right-image tap; the dialog stays open and the center image becomes visible.
     */
    public static class ChatGuideNextEvent {

    }
}
