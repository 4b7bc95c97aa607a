/*
 * Posted by FingerprintAuthFragment.onCreateView. When run on the main looper it sends message 4,
 * whose handler case calls startAuthentication.
 */
package net.belrerix.netcafingerprintauth.fragment;

import android.os.Message;

final class StartAuthRunnable implements Runnable {

    final FingerprintAuthFragment fragment;

    StartAuthRunnable(FingerprintAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Message msg = fragment.handler.obtainMessage();
        msg.what = 4;
        fragment.handler.sendMessage(msg);
    }
}
