package net.belrerix.pki.cloudkey.ui;

import android.os.Handler;
import android.os.Looper;

import net.belrerix.pki.cloudkey.thread.ThreadCallback;

/**
 * Tells a page's listener, on the main thread, that its flow is over.
 */
public class UiThreadAgent {
    private final Handler handler = new Handler(Looper.getMainLooper());
    ThreadCallback listener;

    public void onFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }
}
