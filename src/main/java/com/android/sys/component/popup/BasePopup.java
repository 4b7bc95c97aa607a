/*
 * Hosts subclass content in a full-screen translucent Dialog whose dimmed root FrameLayout closes
 * the popup when tapped. Content is built lazily, once. dismissImmediately closes the dialog with
 * no delay.
 */
package com.android.sys.component.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.android.sys.component.listener.InternalClickListener;

/**
 * 全屏浮层：子类在 onCreateView 里往根布局放内容(第一次 show 时，子类已构造完)；点背景调用 dismiss。
 * dismiss 在浮层显示时返回 false，子类据此播放收起动画，动画之后浮层关闭。
 */
public abstract class BasePopup implements View.OnClickListener {

    /** 收起动画的时长，之后关闭浮层。 */
    private static final long DISMISS_DELAY = 400;

    private final Dialog dialog;
    private boolean created;
    protected final FrameLayout rootView;
    /**
     * 防连点，转给 onClick。
     */
    protected InternalClickListener clickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            BasePopup.this.onClick(v);
        }
    };

    public BasePopup(Context context) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x99000000);
        rootView.setOnClickListener(this);
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public abstract void onCreateView(FrameLayout frameLayout);

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // The cast is unchecked, so a wrong target type only fails with ClassCastException where
        // the result is assigned.
        return (V) rootView.findViewById(id);
    }

    public void show() {
        if (!created) {
            // The flag is set before onCreateView runs, so repeated show calls never build the
            // content twice.
            created = true;
            onCreateView(rootView);
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * true 表示没有显示、无需再处理。
     */
    public boolean dismiss() {
        if (dialog.isShowing()) {
            // Each call while showing schedules another close after 400 ms. The extra closes do
            // nothing because dismissImmediately checks isShowing first. The dialog is still
            // showing when this returns, so the result is false.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissImmediately();
                }
            }, DISMISS_DELAY);
        }
        return !dialog.isShowing();
    }

    public void dismissImmediately() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
