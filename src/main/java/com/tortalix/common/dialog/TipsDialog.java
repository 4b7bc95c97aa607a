/*
 * Shows a title and a message with confirm and cancel buttons, and sends their clicks to listeners
 * from the caller. The constructors differ only in which labels and listeners they set. A cancel
 * listener can also be attached later through the setter. Confirm always dismisses and then
 * notifies. Cancel either uses the base dialog's handling or leaves everything to the listener.
 */
package com.tortalix.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortalix.common.R;
import com.tortalix.common.base.BaseDialog;

/**
 * 通用的提示框
 */
public class TipsDialog extends BaseDialog {

    private String title;
    private String message;
    private String sureText;
    private String cancelText;

    private SureBtnClickListener sureListener;
    private CancelBtnClickListener cancelListener;

    public TipsDialog(Context context, String title, String message, SureBtnClickListener sureListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.sureListener = sureListener;
    }

    public TipsDialog(Context context, String title, String message, String sureText, SureBtnClickListener sureListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.sureListener = sureListener;
        this.sureText = sureText;
    }

    public TipsDialog(Context context, String title, String message, String cancelText,String sureText, SureBtnClickListener sureListener,CancelBtnClickListener cancelListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.sureListener = sureListener;
        this.cancelListener=cancelListener;
        this.sureText = sureText;
        this.cancelText=cancelText;
    }

    @Override
    public int layoutResource() {
        return R.layout.dialog_tips;
    }

    @Override
    public void initView(@NonNull View rootView) {
        TextView titleTV = (TextView) rootView.findViewById(R.id.tv_title);
        TextView messageTV = (TextView) rootView.findViewById(R.id.tv_msg);
        titleTV.setText(title);
        messageTV.setText(message);
        // A null or empty label keeps the button text from the layout, which is always the case
        // for constructors that take no label.
        if (!TextUtils.isEmpty(sureText)) {
            TextView sureTV = (TextView) rootView.findViewById(R.id.dialog_tv_sure);
            sureTV.setText(sureText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            TextView cancelTV = (TextView) rootView.findViewById(R.id.dialog_tv_cancel);
            cancelTV.setText(cancelText);
        }
    }

    @Override
    public void onCancelClick() {
        // With no cancel listener, the base dialog's own cancel handling applies.
        if(cancelListener==null){
            super.onCancelClick();
            return;
        }

        // With a listener set, this method does not dismiss the dialog, so closing it is up to the
        // listener.
        cancelListener.onCancelClick();
    }

    @Override
    public void onSureClick() {
        // The dialog is dismissed even when no confirm listener was given.
        this.dismiss();
        if (sureListener != null) {
            sureListener.onSureClick();
        }
    }

    public interface SureBtnClickListener {
        void onSureClick();
    }

    public interface CancelBtnClickListener{
        void onCancelClick();
    }

    /**
     * Lets a cancel listener be added after using a constructor that does not take one.
     */
    public void setCancelBtnClickListener(CancelBtnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
