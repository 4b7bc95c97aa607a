/*
 * Shows a spinner with an optional white caption beneath it, in a dialog that uses the
 * loading_dialog style and that the user cannot cancel. The show overload sets the title, caption
 * and spinner mode together and then displays the dialog. Code that opens it must also dismiss it.
 */
package com.android.sys.component.dialog;

import com.syteza.ngaridoctor.res.AppResources;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 不可取消的等待对话框(转圈)，可在下方显示一行说明。
 */
public class WaitingDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView messageView;

    public WaitingDialog(Context context) {
        // The loading_dialog style from AppResources decides how the window looks.
        super(context, com.syteza.ngaridoctor.res.AppResources.StyleResources.loading_dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // The caption stays hidden until show is given a non-empty message.
        messageView.setVisibility(View.GONE);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
        // The back key and outside taps do not close it; only a dismiss call does.
        setCancelable(false);
    }

    /**
     * 与 ProgressDialog.show 相同的参数：显示本对话框，title 为空时不显示标题。
     */
    public void show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        setTitle(title);
        messageView.setText(message);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the caption line.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        progressBar.setIndeterminate(indeterminate);
        show();
    }
}
