/*
 * Builds a full-width popup with a title, one action button and a cancel button, whose texts and
 * action click handler come from the caller. Cancel dismisses the popup itself, while the action
 * handler is attached exactly as given, so it runs with no dismissal from this class.
 */
package com.syteza.ngaridoctor.consultation.groupchat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.res.AppResources;

public class QuitDeleteGroupPopup extends PopupWindow {
    /**
     * Root of the inflated layout, kept as a field because the touch listener below reads it.
     */
    private View contentView;
    private TextView titleView;
    private TextView quitDeleteView;
    private View cancelView;

    public QuitDeleteGroupPopup(Activity context, String title, String buttonText, InternalClickListener quitDeleteBtnListener) {
        super(context);
        // The inflated layout has to contain the title, quit_delete, cancel and pop_layout ids,
        // since every lookup result is used without a null check.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(AppResources.layout.view_quit_delete_group_popwindow, null);
        titleView = (TextView) contentView.findViewById(AppResources.id.title);
        titleView.setText(title);
        quitDeleteView = (TextView) contentView.findViewById(AppResources.id.quit_delete);
        quitDeleteView.setText(buttonText);
        cancelView = contentView.findViewById(AppResources.id.cancel);
        // Closes only this popup; nothing is reported to the caller on cancel.
        cancelView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                QuitDeleteGroupPopup.this.dismiss();
            }
        });
        // The caller's listener is wired without a wrapper, so if the popup should close after the
        // action, that listener has to call dismiss itself.
        quitDeleteView.setOnClickListener(quitDeleteBtnListener);
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(AppResources.style.popupAnimationFromBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 拦截触摸事件，不关闭弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                contentView.findViewById(AppResources.id.pop_layout).getTop();
                motionEvent.getY();
                motionEvent.getAction();
                return true;
            }
        });
    }

}
