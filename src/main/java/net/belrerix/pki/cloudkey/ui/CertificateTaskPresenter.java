/*
 * Runs cloud-key certificate work in the background: checking a PIN, listing a user's certificate
 * ids and storing a certificate, plus reading the service's error message. The three task methods
 * share the inherited runner and return 0 without doing anything while a task is running.
 * Otherwise they return 1 once their task is submitted and report the actual outcome only through
 * the listener.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * 证书服务处理类
 */
public final class CertificateTaskPresenter extends CertTasks {

    /**
     * 验证证书口令
     */
    public int validateCertificate(final int type, final String id, final String password, final Certificate verifyCert, Context context, final Handler prompt, ThreadCallback<Boolean> listener) {
        if (this.taskRunner == null) {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning()) {
            return 0;
        }
        this.taskRunner.setListener(listener);
        this.taskRunner.execute(new BackgroundTask() {
            private Boolean validate() {
                // Starts as false, so both caught exceptions give false, the same answer as a
                // rejected PIN.
                boolean validated = false;
                try {
                    // Neither the password nor the id is sent as typed. Each is encoded as UTF-8
                    // and passed through computeHashHex, and only the two hex strings reach
                    // verifyPin.
                    String hashedPin = DeviceInfoUtil.computeHashHex(password.getBytes("utf-8"));
                    String hashedId = DeviceInfoUtil.computeHashHex(id.getBytes("utf-8"));
                    validated = cloudKeyService.verifyPin(type, hashedId, hashedPin, verifyCert, prompt);
                } catch (PkiException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return validated;
            }

            @Override
            public final Object doInBackground() {
                return validate();
            }
        });
        return 1;
    }

    /**
     * 查询证书列表
     * 查询所有证书id
     */
    public int listCertificateIds(Context context, final String userID, final Handler prompt, ThreadCallback<List<String>> listener) {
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
                // Stays null if listCertificateIds throws PkiException, so the listener then
                // receives null rather than an empty list.
                List<String> certificateIds = null;
                try {
                    certificateIds = cloudKeyService.listCertificateIds(userID, prompt);
                } catch (PkiException e) {
                    e.printStackTrace();
                }
                return certificateIds;
            }
        });
        return 1;
    }


    /**
     * 保存证书
     */
    public int saveCertificate(Context context, final String id, final Certificate certificate, final Handler prompt, ThreadCallback<Integer> listener) {

        if (this.taskRunner == null) {
            this.taskRunner = new ContextThreadAgent(context);
        }

        if (this.taskRunner.isRunning()) {
            return 0;
        }

        this.taskRunner.setListener(listener);

        this.taskRunner.execute(new BackgroundTask() {

            private Integer save() {

                // Defaults to 0, which is what the listener gets if reading the file or querying
                // the account throws PkiException.
                Integer result = 0;
                try {

                    // Reads what is already stored under id. A null means nothing is stored there,
                    // and the comparison below is skipped.
                    byte[] temp = cloudKeyService.readFile(id);

                    // 已保存相同证书时直接返回成功
                    if (temp != null && Arrays.equals(temp, certificate.derEncode())) {
                        return 1;
                    }
                    // Reached when nothing is stored or the stored bytes differ from the DER
                    // encoding, even by one byte. The integer from queryAccount then becomes the
                    // result.
                    result = cloudKeyService.queryAccount(id, certificate, prompt);

                } catch (PkiException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            public final Object doInBackground() {
                return save();
            }
        });

        return 1;
    }

    /**
     * 获取错误信息
     */
    public ErrorMessage getErrorMessage() {
        // Delegates straight to the service without touching the task runner, so it can be called
        // while a task is running.
        return this.cloudKeyService.getErrorMessage();
    }

}
