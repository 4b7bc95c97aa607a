/*
 * Bottom popup offering two viewing-range options, public and private, plus a cancel button. The
 * caller wires the option actions through setPublicClickListener and setPrivateClickListener; the
 * popup itself handles only cancelling and dismissal. While it is shown, a translucent overlay
 * view covers the activity's content FrameLayout to dim the screen, and dismiss removes it again.
 */
package com.syteza.ngaridoctor.live;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.listener.InternalClickListener;

public class ViewRangePopupWindow extends PopupWindow {
    private TextView publicOption;
    private TextView privateOption;
    private View cancelButton;
    private View contentView;
    private Activity activity;
    private FrameLayout contentLayout;
    private View overlay;

    @SuppressWarnings("deprecation")
    public ViewRangePopupWindow(final Activity activity) {

        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ngr_live_view_range_popwindow, null);

        // The layout's title and content text views are reused as the public and private options;
        // their text comes from string resources.
        publicOption = (TextView) contentView.findViewById(R.id.title);
        privateOption = (TextView) contentView.findViewById(R.id.content);

        publicOption.setText(activity.getResources().getText(R.string.ngr_live_viewing_range_public));
        privateOption.setText(activity.getResources().getText(R.string.ngr_live_viewing_range_private));

        cancelButton = contentView.findViewById(R.id.cancel);
        //取消按钮
        cancelButton.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {

                // Calls the overridden dismiss, so the overlay is removed as well.
                ViewRangePopupWindow.this.dismiss();
            }
        });

        //设置弹出窗体的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupAnimationFromBottom);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //contentView添加OnTouchListener，手指抬起时销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                // Any finger lift that reaches contentView itself dismisses the popup, and
                // returning true consumes each touch that reaches it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
    }


    /**
     * The caller has to set this for the option to do anything; no default listener is attached.
     */
    public void setPublicClickListener(InternalClickListener listener) {
        this.publicOption.setOnClickListener(listener);
    }

    public void setPrivateClickListener(InternalClickListener listener) {
        this.privateOption.setOnClickListener(listener);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The content FrameLayout is looked up on each show and kept so that dismiss can remove
        // the overlay from it.
        contentLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (overlay == null) {
            overlay = new View(activity);
        }
        overlay.setBackgroundColor(0x44000000);
        // The overlay is created once and reused; removing it before adding keeps it from being
        // added while it still has a parent, which would throw. Its colour is translucent black.
        contentLayout.removeView(overlay);
        contentLayout.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Guards against dismiss before any show, when neither field has been set yet.
        if (contentLayout != null && overlay != null) {
            contentLayout.removeView(overlay);
        }
        super.dismiss();
    }
}
