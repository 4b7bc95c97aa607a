/*
 * Submits two service calls as background tasks on the inherited runner: a data request made with
 * a private certificate, and a certificate-data lookup. Each returns 0 when a task is already
 * running and 1 once the new task is submitted. The string result, or null after a PkiException,
 * reaches the caller through the listener.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;

/**
 * 服务处理类
 */
public final class SignaturePresenter extends CertTasks {
    /**
     * 请求签名
     */
    public int requestSignature(final int operation, final String dataType, final String data, final Certificate privateCert, Context context, ThreadCallback<String> listener) {

        if (this.taskRunner == null) {
            this.taskRunner = new ContextThreadAgent(context);
        }

        if (this.taskRunner.isRunning()) {
            return 0;
        }

        this.taskRunner.setListener(listener);

        this.taskRunner.execute(new BackgroundTask() {

            private String request() {
                String result = null;

                try {
                    // The request goes through decryptData with the fixed first argument 8192,
                    // then the caller's operation, data type, data and certificate, and null as
                    // the last argument. The returned string is the task's result.
                    result = cloudKeyService.decryptData(8192, operation, dataType, data, privateCert, null);
                } catch (PkiException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public final Object doInBackground() {
                return request();
            }
        });

        return 1;

    }

    /**
     * 获取证书信息
     */
    public int getCertificateInfo(final int type, final Certificate verifyCert, Context context, ThreadCallback<String> listener) {

        if (this.taskRunner == null) {
            this.taskRunner = new ContextThreadAgent(context);
        }

        if (this.taskRunner.isRunning()) {
            return 0;
        }

        this.taskRunner.setListener(listener);

        this.taskRunner.execute(new BackgroundTask() {

            private String request() {
                String result = null;

                try {
                    // Returns the string getCertData gives for type and verifyCert, or null when
                    // that call throws PkiException.
                    result = cloudKeyService.getCertData(type, verifyCert, null);
                } catch (PkiException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            public final Object doInBackground() {
                return request();
            }
        });

        return 1;

    }

}
