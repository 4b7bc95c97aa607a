/*
 * Wraps a dialog that shows a QR code bitmap with a countdown in its header, a cancel button, and
 * a button that decodes the shown bitmap locally and passes its content to QrCodeHandler.
 * startCountdown runs a java.util.Timer that ticks once a second on its own thread and posts the
 * header text and the final onTimeout to the owner Activity's UI thread. The cancel button, the
 * header back action and the back key all reach the listener or dismissDialog, which stops the
 * timer before dismissing.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.model.QrCodeHandler;
import net.belrerix.pki.cloudkey.utility.CodeAndMessage;
import net.belrerix.pki.cloudkey.utility.QrCodeDecoder;

public final class QrCodeViewHolder {

    private Timer timer;

    private ImageView qrImage;

    Button localScanButton;

    Button cancelButton;

    /**
     * Seconds left, shown in the header; startCountdown resets it.
     */
    int remainingSeconds = CodeAndMessage.QR_SCAN_TIME_INTERVAL;

    Dialog dialog;

    CKHeaderViewHolder headerViewHolder;

    Activity activity;

    Bitmap qrBitmap;

    QrScanListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                if (listener != null) {
                    listener.onCancel();
                }
            } else if (v == localScanButton) {
                if( listener != null) {
                    // handleQrCode takes an AppCompatActivity, so any other Activity only gets a
                    // toast.
                    if (!(activity instanceof AppCompatActivity)) {
                        Toast.makeText(activity, "操作不支持", Toast.LENGTH_LONG).show();
                        return;
                    }
                    QrCodeHandler qrCodeHandler = new QrCodeHandler();
                    // Decodes the bitmap last passed to setQrBitmap.
                    String content = QrCodeDecoder.decode(qrBitmap);
                    try {
                        // the result of the local scan is not used here
                        qrCodeHandler.handleQrCode(content, (AppCompatActivity) activity, new BelrerixCloudKeyCallBack() {
                            @Override
                            public final void complete(int code, String message, Object result) {
                            }
                        });
                    } catch (PkiException e) {
                        // A processing failure shows a toast, and the dialog stays open.
                        e.printStackTrace();
                        Toast.makeText(activity, "二维码处理失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * The dialog must already contain views with the ids img_qr, btn_qr_local_scan, btn_cancel and
     * main_title, since each is looked up here.
     */
    QrCodeViewHolder(Dialog dialog) {
        this.dialog = dialog;
        qrImage = (ImageView) this.dialog.findViewById(R.id.img_qr);
        localScanButton = (Button) this.dialog.findViewById(R.id.btn_qr_local_scan);
        cancelButton = (Button) this.dialog.findViewById(R.id.btn_cancel);
        localScanButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        View headerViewLayout = this.dialog.findViewById(R.id.main_title);
        headerViewHolder = new CKHeaderViewHolder(headerViewLayout);
        headerViewHolder.topMessageShow(true);
        headerViewHolder.setClickCallBack(new CKHeaderViewHolder.HeaderCallBack() {
            @Override
            public void onMenuSelected() {
            }

            @Override
            public void onBack() {
                dismissDialog();
                listener.onCancel();
            }
        });
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.d("belrerix_debug", "CKQRViewHolder on key");
                // Acting only on ACTION_UP dismisses once per press rather than on both down and
                // up. Returning false leaves the key unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissDialog();
                }
                return false;
            }
        });
    }

    protected final void dismissDialog() {
        // Stopping and clearing the timer keeps ticks from posting to the header after dismissal.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        dialog.dismiss();
    }

    final void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
        qrImage.setImageBitmap(qrBitmap);
        // CENTER_CROP fills the view, cropping whatever overflows.
        qrImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

    }

    final void startCountdown() {
        // Cancels an earlier timer so that a restart does not run two countdowns.
        if( timer != null ) {
            timer.cancel();
        }
        timer = new Timer();
        remainingSeconds = CodeAndMessage.QR_SCAN_TIME_INTERVAL;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Post-decrement shows the value before the tick. With an interval of 3, the ticks
                // at 0, 1 and 2 seconds show 3, 2 and 1, and after the third tick the count is 0.
                final int seconds = remainingSeconds--;
                // The TimerTask runs off the UI thread, so header changes are posted to the owner
                // Activity.
                dialog.getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "请扫码，超时将关闭二维码，扫码剩余时间：" + seconds;
                        headerViewHolder.setTopMessage(message);
                    }
                });
                if (remainingSeconds == 0) {
                    // This is TimerTask.cancel, which stops further ticks; the timer field stays
                    // set until dismissDialog or the next startCountdown.
                    cancel();
                    if (listener != null) {
                        dialog.getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTimeout();
                            }
                        });
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * onTimeout arrives on the UI thread when the countdown ends. onCancel comes from the cancel
     * button or the header back action.
     */
    interface QrScanListener {

        void onTimeout();

        void onCancel();

    }
}
