/*
 * Imports the certificate named by certId through the cloud key service and asks which login types
 * it supports, returning both in a TypedValueStore under keys 0 and 1.
 */
package net.belrerix.pki.cloudkey.ui;

import android.os.Handler;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.JsonUtil;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

final class LoadCertificate2Task extends BackgroundTask {
    final CloudKeyTasks tasks;
    final String certId;
    final Handler handler;

    LoadCertificate2Task(CloudKeyTasks self, String certId) {
        tasks = self;
        this.certId = certId;
        handler = null;
    }

    private TypedValueStore load() {
        TypedValueStore data = new TypedValueStore();
        try {
            // handler is always null in this task, and importCertificate also gets null for its
            // other two arguments.
            Certificate certificate = tasks.cloudKeyService.importCertificate(certId, null, null);
            Integer[] result = tasks.cloudKeyService.listLoginTypes(certificate, handler);

            // The puts follow both service calls, so a PkiException from either leaves the
            // returned store empty.
            data.put(0, certificate);
            data.put(1, result);
            CKLog.e("abc", "support Model" + JsonUtil.toJsonArray(result).toString());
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
