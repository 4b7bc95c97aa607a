/*
 * Checks a signature over data through the cloud key service using the user id, a secret and a
 * PIN, and yields the service's Boolean answer; the handler passed along is always null.
 */
package net.belrerix.pki.cloudkey.ui;

import android.os.Handler;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;

final class VerifySignatureTask extends BackgroundTask {
    final CloudKeyTasks tasks;
    final String userId;
    final String secret;
    final String pin;
    final Handler handler;
    final byte[] data;

    VerifySignatureTask(CloudKeyTasks self, String userId, String serial, String pin, byte[] data) {
        tasks = self;
        this.userId = userId;
        this.secret = serial;
        this.pin = pin;
        handler = null;
        this.data = data;
    }

    private Boolean verify() {
        // Starts as FALSE so a PkiException reports a failed verification rather than null.
        Boolean result = Boolean.FALSE;
        try {
            result = tasks.cloudKeyService.verifySignature(userId, secret, pin, handler, data);
        }
        catch (PkiException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final Object doInBackground() {
        return verify();
    }
}
