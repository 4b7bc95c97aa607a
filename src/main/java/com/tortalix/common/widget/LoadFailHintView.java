/*
 * Shows a load-failure hint made of an image, a message and a retry control, all inflated from one
 * layout into this linear layout. Every constructor runs the same inflation and lookup, so the
 * setters work any time after construction. Taps on the retry control go to whichever listener is
 * registered when the tap happens.
 */
package com.tortalix.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.common.R;

public class LoadFailHintView extends LinearLayoutCompat {
    private ImageView failImage;
    private TextView failText;
    private TextView retryButton;

    private OnRetryClickListener retryListener;

    public LoadFailHintView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadFailHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadFailHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's children directly, so the lookups
        // below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.layout_load_fail_hint, this);
        failImage = (ImageView) findViewById(R.id.iv_fail);
        failText = (TextView) findViewById(R.id.tv_fail);
        retryButton = (TextView) findViewById(R.id.tv_retry);

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With no listener set, a tap does nothing; the field is read at click time, so
                // the listener may be set or replaced later.
                if (retryListener != null) {
                    retryListener.onRetryClick();
                }
            }
        });
    }

    public void setFailImageResource(int resId) {
        failImage.setImageResource(resId);
    }

    public void setFailText(String text) {
        failText.setText(text);
    }

    /**
     * Nothing here makes the retry control visible again once it is gone.
     */
    public void hideRetryButton() {
        retryButton.setVisibility(View.GONE);
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.retryListener = listener;
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }
}
