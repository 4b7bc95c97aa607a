package com.syteza.ngaridoctor.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup over an activity, built from a layout. Subclasses size and set up the window in
 * initView and bind their views to the click listener in setupListeners. While it shows at the
 * bottom, the activity behind is dimmed; onPopDismiss lights it again.
 */
public class BasePopWindow {
    protected final Activity activity;
    protected final View contentView;
    protected final PopupWindow popupWindow;
    protected View.OnClickListener listener;

    public BasePopWindow(Activity activity, int layoutId) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopDismiss();
            }
        });
        initView();
        initData();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setupListeners() {
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.listener = listener;
        setupListeners();
    }

    public void show() {
        setBackgroundAlpha(0.5f);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    protected void onPopDismiss() {
        setBackgroundAlpha(1f);
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
