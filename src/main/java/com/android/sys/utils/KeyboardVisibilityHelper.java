package com.android.sys.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏：可见区域比根视图矮出屏幕 1/4 以上即视为键盘弹出。
 */
public class KeyboardVisibilityHelper {

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private final View root;
    private OnKeyboardVisibilityListener listener;
    private boolean shown;

    private KeyboardVisibilityHelper(Activity activity) {
        root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                boolean nowShown = height - visible.bottom > height / 4;
                if (nowShown != shown && listener != null) {
                    if (nowShown) {
                        listener.onKeyboardShown();
                    } else {
                        listener.onKeyboardHidden();
                    }
                }
                shown = nowShown;
            }
        });
    }

    public static KeyboardVisibilityHelper with(Activity activity) {
        return new KeyboardVisibilityHelper(activity);
    }

    public void setListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }
}
