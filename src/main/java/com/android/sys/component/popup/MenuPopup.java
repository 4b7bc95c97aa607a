/*
 * Shows the given view in a focusable, wrap-content PopupWindow. The transparent background
 * together with outside touchability lets a tap outside the content close it.
 */
package com.android.sys.component.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 以 content 为内容的弹出菜单，点外面关闭。
 */
public class MenuPopup extends PopupWindow {

    public MenuPopup(Activity activity, View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
