/*
 * Bottom popup that offers sms, weixin and pengyouquan share targets. All three share the caller's
 * click listener, which tells them apart by view id, while the cancel button simply dismisses the
 * popup. The window spans the full width, wraps its content height, takes focus, and slides in
 * from the bottom over a half-transparent background.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.listener.InternalClickListener;
import com.android.syslib.R;

public class SharePopupWindow extends PopupWindow {

    private View contentView;
    private TextView cancelView;
    private View smsView;
    private View weixinView;
    private View pengyouquanView;
    private View smsLayout;

    @SuppressWarnings("deprecation")
    public SharePopupWindow(final Activity context, InternalClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_share_popwindow, null);

        smsView = contentView.findViewById(R.id.sms);
        smsLayout = contentView.findViewById(R.id.ll_sms);
        weixinView = contentView.findViewById(R.id.weixin);
        pengyouquanView = contentView.findViewById(R.id.pengyouquan);
        cancelView = (TextView) contentView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                SharePopupWindow.this.dismiss();
            }
        });

        // 设置按钮监听
        smsView.setOnClickListener(itemsOnClick);
        pengyouquanView.setOnClickListener(itemsOnClick);
        weixinView.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupAnimationFromBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 消费内容视图上的触摸事件
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contentView.findViewById(R.id.pop_layout).getTop();
                event.getY();
                event.getAction();
                return true;
            }
        });

    }

    /**
     * Toggles the whole ll_sms row rather than just the sms button; GONE removes the row's space
     * from the layout, while VISIBLE restores it.
     */
    public void setSmsVisible(boolean vis) {
        if (vis) {
            smsLayout.setVisibility(View.VISIBLE);
        } else {
            smsLayout.setVisibility(View.GONE);
        }
    }

}
