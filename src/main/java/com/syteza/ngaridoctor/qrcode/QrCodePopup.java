/*
 * Bottom sheet shown under a QR code. The caller's listener handles the save row and decides what
 * saving means, while the cancel row only dismisses the sheet.
 */
package com.syteza.ngaridoctor.qrcode;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.nnzhys.R;

/**
 * Bottom sheet under a QR code: "save" goes to the caller's listener (view id save_qrcode),
 * cancel closes the sheet.
 */
public class QrCodePopup extends PopupWindow {

    public QrCodePopup(Activity activity, InternalClickListener listener) {
        // Full width, height wrapped to its content, and focusable (the last argument), so Back
        // and outside touches reach the window.
        super(LayoutInflater.from(activity).inflate(R.layout.ngr_core_popup_qrcode, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.save_qrcode).setOnClickListener(listener);
        getContentView().findViewById(R.id.cancel_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A background drawable lets outside touches dismiss the window; 0x80000000 is
        // half-transparent black.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
