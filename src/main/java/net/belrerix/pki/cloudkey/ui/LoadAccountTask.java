/*
 * Logs a user in through the cloud key service and, when the account reports a bound device,
 * registers that device with the same credential and type. The results go into a TypedValueStore:
 * key 0 holds the registration status and key 1 the account.
 */
package net.belrerix.pki.cloudkey.ui;

import android.os.Handler;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

final class LoadAccountTask extends BackgroundTask {
    final CloudKeyTasks tasks;
    final String userId;
    final String credential;
    final Handler handler;
    final int type;

    LoadAccountTask(CloudKeyTasks self, String userId, String credential, int type) {
        tasks = self;
        this.userId = userId;
        this.credential = credential;
        handler = null;
        this.type = type;
    }

    private TypedValueStore load() {
        TypedValueStore data = new TypedValueStore();
        try {
            CloudKeyAccount account = tasks.cloudKeyService.loginAccount(userId, credential, handler);
            // Stays 0 when the account has no bound device id.
            int status = 0;
            if (null != account.getBoundDeviceID()) {
                status = tasks.cloudKeyService.registerDevice(userId, type, account.getBoundDeviceID(), credential, handler);
            }
            // Both entries are written only after both calls succeed; a PkiException leaves the
            // store empty.
            data.put(0, status);
            data.put(1, account);
        }
        catch (PkiException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public final Object doInBackground() {
        return load();
    }
}
