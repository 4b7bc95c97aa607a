/*
 * Starts cloud key operations as background tasks on one lazily created ContextThreadAgent shared
 * by all methods. Every public method follows the same steps: create the runner on first use,
 * return 0 if it reports running, register the caller's callback, then build the matching task
 * with this object so the task can reach cloudKeyService, and execute it. The callback type of
 * each method matches the value its task returns.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * Cloud key tasks.
 * Each method returns 0 while another task is still running, 1 once the task has been started.
 */
public final class CloudKeyTasks extends CertTasks {
    /**
     * The caller's mode and action land in the task's type and mode fields, in that order, because
     * of the task constructor's parameter order.
     */
    public final int requestDeviceBinding(final int mode,
                                          final int action,
                                          final String deviceID,
                                          final Certificate certificate,
                                          final Context context,
                                          final ThreadCallback<Integer> callback) {
        // The runner is built from the Context of the first call only; contexts passed to later
        // calls, by any method, are not used.
        if (null == taskRunner) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        // The listener is replaced only after the busy check, so a refused call leaves the running
        // task's callback in place.
        taskRunner.setListener(callback);
        RequestDeviceBindingTask task = new RequestDeviceBindingTask(this, mode, action, deviceID, certificate);
        taskRunner.execute(task);
        return 1;
    }

    public final int loadAccount(final int mode, final String userID, final String nonce, final Context context,
                                 final ThreadCallback<TypedValueStore> callback) {
        if (null == taskRunner) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(callback);
        // The nonce goes into the task's credential slot and is used both for login and for device
        // registration.
        LoadAccountTask task = new LoadAccountTask(this, userID, nonce, mode);
        taskRunner.execute(task);
        return 1;
    }

    public final int checkCredentials(final Context context,
                                      final String userID, final String serial, final String pin,
                                      final ThreadCallback<Boolean> callback) {
        if (null == taskRunner) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(callback);
        // The serial argument is handed to the task as its password.
        CheckCredentialsTask task = new CheckCredentialsTask(this, userID, serial, pin);
        taskRunner.execute(task);
        return 1;
    }

    public final int verifySignature(final Context context,
                                     final String userID, final String nonce, final String pin,
                                     final byte[] data, final ThreadCallback<Boolean> callback) {
        if (null == taskRunner) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(callback);
        // The nonce becomes the task's secret, passed to verifySignature between the user id and
        // the PIN.
        VerifySignatureTask task = new VerifySignatureTask(this, userID, nonce, pin, data);
        taskRunner.execute(task);
        return 1;
    }

    public final int fetchQrCode(final Context context, final Certificate certificate, final String userID, final Integer mode,
                                 final ThreadCallback<CloudKeyQRV2> callback) {
        if (null == taskRunner) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(callback);
        // The task takes mode before userID, unlike this method's own parameter order.
        FetchQrCodeTask task = new FetchQrCodeTask(this, mode, userID, certificate);
        taskRunner.execute(task);
        return 1;
    }

    /**
     * 借用 TypedValueStore 返回证书和客户端支持的模板列表.
     */
    public final int loadCertificate2(final Context context, final String certName,
                                      final ThreadCallback<TypedValueStore> callback) {
        if (null == taskRunner) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(callback);
        // The callback receives a TypedValueStore holding the imported certificate under key 0 and
        // the supported login types under key 1, or an empty store if the service threw a
        // PkiException.
        LoadCertificate2Task task = new LoadCertificate2Task(this, certName);
        taskRunner.execute(task);
        return 1;
    }

    public final int fetchEncryptedQrCode(final Context context, final Certificate certificate, final String plainData,
                                          final Integer mode, final ThreadCallback<CloudKeyQRV2> callback) {
        if (null == taskRunner) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(callback);
        // The task hashes plainData before passing it to the service.
        FetchEncryptedQrCodeTask task = new FetchEncryptedQrCodeTask(this, plainData, mode, certificate);
        taskRunner.execute(task);
        return 1;
    }

    public final int submitEncryptedRequest(final Context context,
                                            final Certificate certificate, final String plainData,
                                            final Integer mode, final ThreadCallback<Integer> callback) {
        if (null == taskRunner) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(callback);
        // Same hashing as fetchEncryptedQrCode; the callback gets the service's Integer result, or
        // null when an exception was caught.
        SubmitEncryptedRequestTask task = new SubmitEncryptedRequestTask(this, plainData, mode, certificate);
        taskRunner.execute(task);
        return 1;
    }
}
