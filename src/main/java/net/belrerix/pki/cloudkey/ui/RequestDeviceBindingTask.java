/*
 * Asks the cloud key service to authorize a device for a certificate and hands the service's
 * Integer result, or null after a PkiException, to the callback.
 */
package net.belrerix.pki.cloudkey.ui;

import android.os.Handler;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;

final class RequestDeviceBindingTask extends BackgroundTask {
    final CloudKeyTasks tasks;
    final int type;
    final int mode;
    final String deviceId;
    final Certificate certificate;
    final Handler handler;

    /**
     * The type and mode parameters receive the caller's mode and action respectively, as
     * CloudKeyTasks passes them.
     */
    RequestDeviceBindingTask(CloudKeyTasks self, int type, int mode, String deviceId, Certificate certificate) {
        tasks = self;
        this.type = type;
        this.mode = mode;
        this.deviceId = deviceId;
        this.certificate = certificate;
        handler = null;
    }

    private Integer bind() {
        try {
            return tasks.cloudKeyService.authorizeWithSecret(type, mode, deviceId, certificate);
        }
        catch (PkiException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final Object doInBackground() {
        return bind();
    }
}
