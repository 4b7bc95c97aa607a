/*
 * Shows a dialog with a title and one text field that may be prefilled. When confirm fires, the
 * trimmed, non-empty input goes to a submit listener.
 */
package com.tortalix.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortalix.common.R;
import com.tortalix.common.base.BaseDialog;

/**
 * 短文本编辑窗口
 */
public class ShortTextInputDialog extends BaseDialog {
    private TextView titleView;
    private EditText inputView;
    private String title;
    private String defaultText;
    private EditSubmitListener submitListener;

    public ShortTextInputDialog(Context context, String title, String defaultText, EditSubmitListener submitListener) {
        super(context);
        this.title = title;
        this.defaultText = defaultText;
        this.submitListener = submitListener;
    }

    @Override
    public int layoutResource() {
        return R.layout.dialog_short_text_input;
    }

    @Override
    public void initView(@NonNull View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        inputView = (EditText) rootView.findViewById(R.id.et);

        titleView.setText(title);

        // A null or empty default leaves the field as the layout defines it. Otherwise the cursor
        // is placed after the last character so typing appends.
        if (!TextUtils.isEmpty(defaultText)) {
            inputView.setText(defaultText);
            inputView.setSelection(defaultText.length());
        }
    }

    @Override
    public void onSureClick() {
        String value = inputView.getText().toString().trim();
        // Whitespace-only input such as "   " trims to empty and returns early, so the dialog
        // stays open. Input "  ab " is submitted as "ab".
        if (TextUtils.isEmpty(value)) return;
        // Dismisses before notifying, so the listener runs after the dialog has closed.
        dismiss();
        if (submitListener != null) {
            submitListener.editSubmit(value);
        }
    }

    public interface EditSubmitListener {
        void editSubmit(String value);
    }


}
