/*
 * Drives device binding for a cloud-key account: checking a code for pending work, uploading a
 * signature image, binding with a hashed code, and fetching or refreshing a binding QR code. All
 * five methods share the inherited task runner and cloudKeyService. Each creates the runner on
 * first use and returns 0, dropping the request, while another task runs. Otherwise it attaches
 * the listener, submits a BackgroundTask and returns 1. Results reach the caller only through the
 * listener, with caught failures turned into false or null.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

/**
 * 设备绑定调用处理类
 */
public final class DeviceBindingPresenter extends CertTasks {

    /**
     * 解析绑定证书
     */
    public int parseCertificate(Context context, final String code,
                                final Handler prompt, ThreadCallback<Boolean> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }
        // 已有任务在运行时不再提交
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(listener);
        taskRunner.execute(new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                boolean parsed;
                try {
                    // The result is the boolean hasPendingTask gives for the code. Both caught
                    // exceptions map to false, so false means either no match or a failure.
                    parsed = cloudKeyService.hasPendingTask(code, prompt);
                } catch (PkiException e) {
                    parsed = false;
                    // Only the PkiException path writes a log line under the debug tag; the
                    // InterruptedException path just prints its stack trace.
                    Log.e("belrerix_debug", "PkiException Occur When Parsing Certificate");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    parsed = false;
                    e.printStackTrace();
                }
                return parsed;
            }
        });
        return 1;
    }

    /**
     * 上传用户签名图片
     */
    @Override
    public int uploadSignImage(Context context, final String accountId, final String code,
                               final Bitmap bitmap, final Certificate signatureCert, ThreadCallback<Boolean> listener) {
        if (this.taskRunner == null) {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning()) {
            return 0;
        }
        this.taskRunner.setListener(listener);
        this.taskRunner.execute(new BackgroundTask() {
            private Boolean request() {
                // Starts as false, which is the result when checkCodes throws PkiException.
                Boolean response = false;
                try {
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG quality, and the bytes stay in memory rather
                    // than going to a file. Base64 flag 2 is NO_WRAP, so the encoded image is one
                    // string without line breaks. That string is sent as the only array element,
                    // together with the code and the certificate.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // 图片以 JPEG 压缩后 Base64 编码上传
                    response = cloudKeyService.checkCodes(accountId, new String[]{
                            Base64.encodeToString(baos.toByteArray(), 2)
                    }, code, signatureCert, null);
                } catch (PkiException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public final Object doInBackground() {
                return request();
            }
        });
        return 1;
    }

    /**
     * 提交哈希后的验证码
     */
    public int bindDevice(Context context, final Certificate signatureCert,
                          final int qrType, final String code,
                          final Handler prompt, ThreadCallback<Integer> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(listener);

        taskRunner.execute(new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                try {
                    // hash用户输入code码，然后得到hash过的code
                    String hashedCode = DeviceInfoUtil.computeHashHex(code.getBytes("utf-8"));
                    // Only the hex digest of the UTF-8 code reaches bindAccountAsync, and the
                    // Integer it returns is passed on unchanged. Either caught exception leaves
                    // the task returning null.
                    Integer result = cloudKeyService.bindAccountAsync(qrType, hashedCode, signatureCert, prompt);
                    return result;
                } catch (PkiException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        return 1;
    }

    /**
     * 请求二维码信息
     */
    public int requestBindingQr(Context context, final Certificate signatureCert,
                                final String code, final int qrType, final Handler prompt,
                                ThreadCallback<CKServiceQR> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(listener);

        taskRunner.execute(new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                // Null until createQrCode returns a value, so every failure path, including the
                // caught exceptions, ends with the listener receiving null.
                CKServiceQR qrCode = null;
                try {
                    // hash用户输入code码，然后得到hash过的code
                    String hashedCode = DeviceInfoUtil.computeHashHex(code.getBytes("utf-8"));
                    // As in bindDevice, the code is hashed first, and only its hex digest is
                    // passed to createQrCode.
                    qrCode = cloudKeyService.createQrCode(qrType, hashedCode, signatureCert, prompt);
                    if (qrCode == null) {
                        // This branch only adds a debug log; returning null here gives the same
                        // result as falling through.
                        Log.d("net.belrerix.pki.cloudkey", "Binding Device PreLogin result:qrCode = " + qrCode);
                        return null;
                    }
                } catch (PkiException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return qrCode;
            }
        });
        return 1;
    }


    /**
     * 发送绑定设备二维码短信
     */
    public int requestFingerprintBindingQr(Context context,
                                           final Certificate signatureCert, final String qrToken, final int qrType,
                                           final Handler prompt, ThreadCallback<CKServiceQR> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return 0;
        }
        taskRunner.setListener(listener);

        taskRunner.execute(new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                CKServiceQR qrCode = null;
                try {
                    // Unlike requestBindingQr, the qrToken is passed to refreshQrCode as given,
                    // without hashing.
                    qrCode = cloudKeyService.refreshQrCode(qrType, qrToken, signatureCert, prompt);
                    if (qrCode == null) {
                        // Logged for debugging only; the listener receives null either way.
                        Log.d("net.belrerix.pki.cloudkey", "BindingWithFingerprint Use Sms result:qrCode = " + qrCode);
                        return null;
                    }
                } catch (PkiException e) {
                    e.printStackTrace();
                }
                return qrCode;
            }
        });
        return 1;
    }

}
