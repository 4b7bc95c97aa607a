/*
 * Hashes the plain data to hex and submits that hash, the type and the certificate to
 * bindAccountAsync, returning the service's Integer result. Either caught exception turns into a
 * null result for the callback.
 */
package net.belrerix.pki.cloudkey.ui;

import android.os.Handler;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

final class SubmitEncryptedRequestTask extends BackgroundTask {
    final CloudKeyTasks tasks;
    final String data;
    final Integer type;
    final Certificate certificate;
    final Handler handler;

    SubmitEncryptedRequestTask(CloudKeyTasks self, String data, Integer type, Certificate certificate) {
        tasks = self;
        this.data = data;
        this.type = type;
        this.certificate = certificate;
        handler = null;
    }

    private Integer submit() {
        try {
            // Only the hex hash of the UTF-8 bytes reaches the service. A null data string throws
            // NullPointerException here, which neither catch block handles.
            String hash = DeviceInfoUtil.computeHashHex(data.getBytes("utf-8"));
            return tasks.cloudKeyService.bindAccountAsync(type, hash, certificate, handler);
        }
        catch (PkiException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final Object doInBackground() {
        return submit();
    }
}
