/*
 * Overlays a message and a spinning animation, and hides itself after a short delay on request.
 * Both show methods cancel any pending hide, so calling show within 200 ms of dismiss keeps the
 * overlay up. The hide is a message with what 1 on DismissHandler, which runs on the looper of the
 * thread that built the view. destroy() stops the spinner's scheduler and drops any pending hide.
 */
package com.tortalix.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.common.R;

public class ProgressIndicatorView extends FrameLayout {
    private TextView messageText;
    private ProgressAnimView animView;

    private DismissHandler handler;

    public ProgressIndicatorView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        handler = new DismissHandler(this);

        LayoutInflater.from(context).inflate(R.layout.layout_progress_indicator, this);
        messageText = (TextView) findViewById(R.id.tv_msg);
        animView = (ProgressAnimView) findViewById(R.id.v_anim);

        // 放置onClickListener,避免点击穿透
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    public void show(CharSequence msg) {
        handler.removeMessages(1);
        // A null or empty message falls back to the default loading text.
        if (TextUtils.isEmpty(msg)) {
            messageText.setText("正在加载");
        } else {
            messageText.setText(msg);
        }
        setVisibility(VISIBLE);
    }

    public void show() {
        handler.removeMessages(1);
        messageText.setText("正在加载");
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        handler.removeMessages(1);
        // The view stays visible for 200 ms before the handler sets it GONE.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    public void destroy() {
        if (animView != null) {
            animView.destroy();
        }

        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Static nested class, so the handler reaches the view only through this field.
     */
    static final class DismissHandler extends Handler {
        private ProgressIndicatorView indicator;

        DismissHandler(ProgressIndicatorView indicator) {
            this.indicator = indicator;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1 && indicator != null) {
                indicator.setVisibility(GONE);
            }
        }
    }
}
