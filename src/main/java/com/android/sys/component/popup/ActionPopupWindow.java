/*
 * Builds a bottom action sheet in code: a vertical grey panel with two action rows and a cancel
 * row, each a 50dp white text row. Callers attach handlers to the two actions through
 * setFirstListener and setSecondListener. Only cancel dismisses the sheet by itself.
 */
package com.android.sys.component.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.res.AppResources;

/**
 * 底部操作面板：两个操作加“取消”。type 1 为会诊申请的两种方式，type 2 为门诊/住院转诊。
 */
public class ActionPopupWindow extends PopupWindow {

    private final TextView first;
    private final TextView second;

    public ActionPopupWindow(Activity activity, int type) {
        // The popup is focusable, full width and as tall as its rows. Outside touches plus the
        // transparent background drawable set below let a tap outside dismiss it.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout panel = (LinearLayout) getContentView();
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFF0F0F0);
        // Any type other than 2 gets the consultation labels.
        first = addRow(panel, activity.getString(type == 2 ? AppResources.string.sys_action_transfer_outpatient : AppResources.string.sys_action_consult_normal));
        second = addRow(panel, activity.getString(type == 2 ? AppResources.string.sys_action_transfer_inpatient : AppResources.string.sys_action_consult_remote));
        TextView cancel = addRow(panel, activity.getString(AppResources.string.sys_action_cancel));
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = DensityUtils.dp2px(6);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView addRow(LinearLayout panel, String text) {
        TextView row = new TextView(panel.getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xFF333333);
        row.setBackgroundColor(Color.WHITE);
        row.setTextSize(16);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50));
        // One pixel of the grey panel shows below each row as a divider line.
        lp.bottomMargin = 1;
        panel.addView(row, lp);
        return row;
    }

    public void setFirstListener(View.OnClickListener listener) {
        // Action rows do not dismiss the sheet; the listener must do so if needed.
        first.setOnClickListener(listener);
    }

    public void setSecondListener(View.OnClickListener listener) {
        second.setOnClickListener(listener);
    }
}
