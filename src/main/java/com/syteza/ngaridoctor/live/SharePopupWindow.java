package com.syteza.ngaridoctor.live;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.sys.component.listener.InternalClickListener;

/**
 * The bottom sheet for sharing a live broadcast: SMS, WeChat and Moments go to the share
 * listener (with the tapped view), cancel to the cancel listener.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity context, InternalClickListener shareListener, InternalClickListener cancelListener) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ngr_live_view_share_popwindow, null);
        contentView.findViewById(R.id.sms).setOnClickListener(shareListener);
        contentView.findViewById(R.id.weixin).setOnClickListener(shareListener);
        contentView.findViewById(R.id.pengyouquan).setOnClickListener(shareListener);
        contentView.findViewById(R.id.cancel).setOnClickListener(cancelListener);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
