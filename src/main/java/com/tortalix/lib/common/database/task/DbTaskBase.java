/*
 * Gives each database task a handler bound to the main looper, so listener calls happen on the
 * main thread whichever thread runs the task. The codes are 1 start, 2 success with the result in
 * obj, 3 failure and 4 finish. One handler queues them, so the listener sees them in sending
 * order.
 */
package com.tortalix.lib.common.database.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

abstract class DbTaskBase {

    MainHandler handler;

    DbTaskBase(DbListener listener) {
        handler = new MainHandler(listener);
    }

    final void notifyStart() {
        handler.sendEmptyMessage(1);
    }

    final void notifyFinish() {
        handler.sendEmptyMessage(4);
    }

    static final class MainHandler extends Handler {

        private DbListener listener;

        MainHandler(DbListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public final void handleMessage(Message msg) {
            // A null listener turns every message into a no-op.
            if (listener == null) return;
            switch (msg.what) {
                case 1:
                    listener.onStart();
                    break;
                case 2:
                    listener.onSuccess(msg.obj);
                    break;
                case 3:
                    listener.onFailure();
                    break;
                case 4:
                    listener.onFinish();
                    break;
            }
        }
    }
}
