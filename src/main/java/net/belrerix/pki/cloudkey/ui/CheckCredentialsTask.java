/*
 * Runs a credential check off the caller's thread: doInBackground unlocks the device through the
 * shared cloud key service with the stored user id, password and PIN, and yields TRUE or FALSE.
 */
package net.belrerix.pki.cloudkey.ui;

import android.os.Handler;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;

final class CheckCredentialsTask extends BackgroundTask {
    final CloudKeyTasks tasks;
    final String userId;
    final String password;
    final String pin;
    final Handler handler;

    CheckCredentialsTask(CloudKeyTasks self, String userId, String password, String pin) {
        tasks = self;
        this.userId = userId;
        this.password = password;
        this.pin = pin;
        handler = null;
    }

    private Boolean check() {
        boolean result;
        try {
            result = tasks.cloudKeyService.unlockDevice(userId, password, pin, handler);
        }
        catch (PkiException e) {
            e.printStackTrace();
            // A PkiException is reported as a plain false, so the callback cannot tell a failed
            // unlock from a service error.
            result = false;
        }
        return result;
    }

    @Override
    public final Object doInBackground() {
        return check();
    }
}
