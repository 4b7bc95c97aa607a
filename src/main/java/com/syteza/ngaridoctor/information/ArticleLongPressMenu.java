package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.utils.DensityUtils;

/**
 * The menu shown on a long press of a collected article: one "删除" item, which calls the given
 * listener (the caller dismisses the menu and deletes the article).
 */
public class ArticleLongPressMenu extends PopupWindow {

    public ArticleLongPressMenu(Activity context, View.OnClickListener deleteListener) {
        super(context);
        TextView deleteView = new TextView(context);
        deleteView.setText("删除");
        deleteView.setTextColor(Color.parseColor("#333333"));
        deleteView.setTextSize(16);
        deleteView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(15.0F);
        deleteView.setPadding(padding * 3, padding, padding * 3, padding);
        deleteView.setOnClickListener(deleteListener);
        setContentView(deleteView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** Shows the menu in the middle of the given view. */
    public void showAt(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
