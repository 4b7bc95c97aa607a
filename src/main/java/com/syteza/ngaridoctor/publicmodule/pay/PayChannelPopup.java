/*
 * Builds in code a dialog with one radio button per pay channel and a pay button. The first
 * channel is preselected, and the channel checked when pay is tapped goes to the listener. With
 * countdown on, show starts a timer and dismiss cancels it. When the limit runs out, the dialog
 * dismisses itself and calls the finish listener.
 */
package com.syteza.ngaridoctor.publicmodule.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import eh.entity.dic.PayWay;

/**
 * Lets the doctor pick one of the organ's pay channels (pay ways) and pay. With a countdown the
 * popup closes after the pay time limit and tells its listener.
 */
public class PayChannelPopup extends Dialog {
    /**
     * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    private static final long PAY_TIME_LIMIT = 15 * 60 * 1000L;

    public interface OnPayClickListener {
        void onClick(View view, String payway);
    }

    public interface OnCountdownFinishListener {
        void onCountdownFinish();
    }

    private final RadioGroup channelGroup;
    private final Button payButton;
    private OnPayClickListener payClickListener;
    private OnCountdownFinishListener finishListener;
    private CountDownTimer timer;

    public PayChannelPopup(Activity activity, final List<String> payChannels, boolean countdown) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        channelGroup = new RadioGroup(activity);
        for (int i = 0; i < payChannels.size(); i++) {
            RadioButton button = new RadioButton(activity);
            // Ids start at 1, so a checked id n maps back to channel n − 1, and no id is ever 0 or
            // the -1 that means none.
            button.setId(i + 1);
            button.setText(label(payChannels.get(i)));
            channelGroup.addView(button);
        }
        if (!payChannels.isEmpty()) {
            // Preselects the first channel; with no channels nothing is checked and pay does
            // nothing.
            channelGroup.check(1);
        }
        payButton = new Button(activity);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = channelGroup.getCheckedRadioButtonId();
                // With nothing checked (id -1) or no listener set, the tap does nothing and the
                // dialog stays open.
                if (checked > 0 && payClickListener != null) {
                    dismiss();
                    // With channels ["a", "b"] and the second checked, checked is 2 and the
                    // listener gets "b".
                    payClickListener.onClick(v, payChannels.get(checked - 1));
                }
            }
        });
        content.addView(channelGroup);
        content.addView(payButton);
        setContentView(content);
        if (countdown) {
            // Ticks every second but does nothing per tick; only onFinish acts.
            timer = new CountDownTimer(PAY_TIME_LIMIT, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // dismiss also cancels this timer, which has already finished.
                    dismiss();
                    if (finishListener != null) {
                        finishListener.onCountdownFinish();
                    }
                }
            };
        }
    }

    /** The channel's name as a person knows it; an unknown pay way shows as it is. */
    private static String label(String payWay) {
        if (PayWay.ALIPAY_SCAN.value().equals(payWay)) {
            return "支付宝扫码支付";
        } else if (PayWay.WECHAT_SCAN.value().equals(payWay)) {
            return "微信扫码支付";
        }
        // Only the two scan pay ways get fixed labels.
        return payWay;
    }

    public void setOnPayClickListener(OnPayClickListener listener) {
        this.payClickListener = listener;
    }

    public void setOnFinishListener(OnCountdownFinishListener listener) {
        this.finishListener = listener;
    }

    public void setPayButtonText(String text) {
        payButton.setText(text);
    }

    @Override
    public void show() {
        super.show();
        if (timer != null) {
            // start begins the full limit again each time the dialog is shown after a dismiss.
            timer.start();
        }
    }

    @Override
    public void dismiss() {
        if (timer != null) {
            // Cancelling first keeps the timer from finishing and calling the finish listener
            // after the dialog is gone.
            timer.cancel();
        }
        super.dismiss();
    }
}
