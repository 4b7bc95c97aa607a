/*
 * Builds an update prompt in code: a vertical white panel holding a heading that prefixes the
 * version, a text block for release notes, and a right-aligned row with two buttons. Both buttons
 * start hidden and appear only after their setter is called, so a dialog can show two, one or no
 * buttons. A click runs only the listener it was given, and nothing in the class dismisses the
 * dialog.
 */
package com.android.sys.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.DensityUtils;

/**
 * 版本更新提示：新版本号、更新内容(每条一行，可带 HTML 样式)与两个按钮。
 */
public class UpdateDialog extends Dialog {

    private final TextView versionView;
    private final TextView contentView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public UpdateDialog(Context context) {
        super(context);
        // One padding value is reused: in full on all four sides of the panel, as half above the
        // notes and in full below them.
        int padding = DensityUtils.dp2px(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        versionView = new TextView(context);
        versionView.setTextSize(18);
        versionView.setTextColor(0xFF333333);
        root.addView(versionView);
        contentView = new TextView(context);
        contentView.setTextColor(0xFF666666);
        contentView.setPadding(0, padding / 2, 0, padding);
        root.addView(contentView);
        // Buttons are added negative first, so with Gravity.END the negative button sits to the
        // left of the positive one.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = button(context, buttons);
        positiveButton = button(context, buttons);
        positiveButton.setTextColor(0xFF2B8FF7);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Each button is a plain TextView that starts GONE; its setter makes it visible.
     */
    private static TextView button(Context context, LinearLayout parent) {
        TextView button = new TextView(context);
        int padding = DensityUtils.dp2px(12);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setVisibility(View.GONE);
        parent.addView(button);
        return button;
    }

    public void setVersion(String version) {
        versionView.setText("发现新版本 " + version);
    }

    /**
     * Lines are joined with <br> and parsed as HTML, so entries may carry tags. For example,
     * {"Fixes", "<b>New</b>"} shows two lines with the second in bold, and an empty array gives
     * empty text.
     */
    public void setContent(String[] lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (sb.length() > 0) {
                sb.append("<br>");
            }
            sb.append(line);
        }
        contentView.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * Nothing here dismisses the dialog, so the listener must call dismiss itself if the click
     * should close it.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }
}
