/*
 * Runs cloud-key signing, token-exchange, encryption and device-verification calls on a background
 * thread through one shared ContextThreadAgent held in taskRunner. Each public method follows the
 * same steps. It creates the runner on first use and refuses new work while the runner is busy.
 * Otherwise it registers the caller's listener and hands an anonymous BackgroundTask to execute.
 * Each task calls cloudKeyService and counts a null or empty reply as failure. Only after a
 * non-empty reply does it store that reply through writeConfig or setPassword. Because every
 * method shares the one runner, a submission made while any other task is still running gets 0
 * instead of being queued, and caught exceptions are printed and yield false.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.mgr.PwdBuffManager;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

public class CertSignTasks extends CloudKeyOperations {

    /**
     * 提交BitMap签名
     *
     * @param type          签名类型
     * @param userID        用户ID
     * @param appID         应用ID
     * @param passwd        密码
     * @param signMessage   签名信息
     * @param certificate   签名证书
     * @param listener      回调
     * @return 1，已提交，0，线程忙
     */
    public final int submitBitmapSignature(final int type, final String userID,
                                           final String appID, final String passwd,
                                           final Bitmap signMessage,
                                           final Context context,
                                           final Certificate certificate,
                                           final ThreadCallback<Boolean> listener) {
        // The runner is built only once, from the Context of whichever method runs first; later
        // calls reuse it, so their own context argument does not change which Context the runner
        // holds.
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }

        // The busy check comes before setListener, so a rejected call leaves the listener of the
        // task already in flight untouched; the caller must retry after that task finishes.
        if (taskRunner.isRunning()) {
            //TODO tip user busy?
            return 0;
        }

        // The listener is registered before execute, so it is already in place when the task
        // starts.
        taskRunner.setListener(listener);
        taskRunner.execute(new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                return submit();
            }

            private Boolean submit() {
                boolean result = false;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The JPEG bytes, not raw pixels, are what get signed; quality 100 is the
                    // maximum on Android's 0–100 scale.
                    signMessage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] image = baos.toByteArray();
                    // NO_WRAP yields one line without newline characters; every 3 input bytes
                    // become 4 Base64 characters, so a 3000-byte JPEG gives a 4000-character
                    // string.
                    String encode = Base64.encodeToString(image, Base64.NO_WRAP);

                    String temp = cloudKeyService.signData(type, encode, userID, appID, passwd, certificate, null);
                    // TextUtils.isEmpty treats null and "" alike, so either reply counts as a
                    // failed signature.
                    result = !TextUtils.isEmpty(temp);

                    if (!TextUtils.isEmpty(temp)) {
                        // result is set before writeConfig runs, so a PkiException thrown by
                        // writeConfig is caught with result already true and the task still
                        // returns true.
                        cloudKeyService.writeConfig(type, temp, certificate);
                    }

                } catch (PkiException e) {
                    // Only PkiException is caught here; the printed trace is the sole record, and
                    // the listener just sees false.
                    e.printStackTrace();
                }
                return result;
            }
        });
        return 1;
    }

    /**
     * 提交数据签名
     *
     * @param type        签名类型
     * @param userID      用户ID
     * @param appID       应用ID
     * @param signMessage 签名的数据
     * @param passwd      密码
     * @param listener    回调
     * @return 1，已提交，0，线程忙
     */
    public final int submitDataSignature(final int type, final String userID, final String appID, final String signMessage,
                                         final String passwd, final Context context, final ThreadCallback<Boolean> listener) {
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
                return submit();
            }

            private Boolean submit() {
                boolean result = false;
                try {
                    // The server receives the hex hash of the message's UTF-8 bytes rather than
                    // the text itself; naming the charset as a string is what forces the
                    // UnsupportedEncodingException catch below.
                    String data = DeviceInfoUtil.computeHashHex(signMessage.getBytes("utf-8"));
                    // The token returned here is the exact value later passed to setPassword,
                    // keyed by userID.
                    String temp = cloudKeyService.exchangeToken(userID, appID, data, passwd, null);
                    result = !TextUtils.isEmpty(temp);
                    // The refresh runs only after a non-empty reply.
                    if (result) {
                        cloudKeyService.setPassword(type, userID, temp);
                    }
                } catch (PkiException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        return 1;
    }

    /**
     * 提交数据签名
     *
     * @param type        签名类型
     * @param userID      用户ID
     * @param appID       应用ID
     * @param signMessage 签名的数据
     * @param passwd      密码
     * @param listener    回调
     * @return 1，已提交，0，线程忙
     */
    public final int submitBytesSignature(final int type, final String userID, final String appID, final String signMessage,
                                          final String passwd, final byte[] imgData, final Context context, final ThreadCallback<Boolean> listener) {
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
                return submit();
            }

            private Boolean submit() {
                boolean result = false;
                try {
                    String data = DeviceInfoUtil.computeHashHex(signMessage.getBytes("utf-8"));
                    // The image bytes travel alongside the hashed message; the reply is then
                    // stored under appID, whereas submitDataSignature stores its reply under
                    // userID.
                    String temp = cloudKeyService.encryptData(userID, appID, data, passwd, imgData, null);
                    result = !TextUtils.isEmpty(temp);
                    if (result) {
                        // As in the other tasks, a PkiException from setPassword arrives after
                        // result is already true, so true is returned.
                        cloudKeyService.setPassword(type, appID, temp);
                    }
                } catch (PkiException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        return 1;
    }

    /**
     * 提交账号签名
     *
     * @param type        签名类型
     * @param userID      用户ID
     * @param appID       应用ID
     * @param passwd      密码
     * @param certificate 签名证书
     * @param account     账号信息
     * @param listener    回调
     * @return 1，已提交，0，线程忙
     */
    public final int submitAccountCertSignature(final int type, final String userID, final String appID, final String passwd,
                                                final Certificate certificate, final CloudKeyAccount account,
                                                final Context context, final ThreadCallback<Boolean> listener) {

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
                return submit();
            }

            private Boolean submit() {
                boolean result = false;
                try {
                    // The stored buffer is looked up by the account's auth user ID and the
                    // certificate, using the caller's Context. It stands in for the hashed message
                    // used by submitDataSignature.
                    String pwdBuff = PwdBuffManager.getInstance().readPwdByCert(account.getAuthUserId(), certificate, context);
                    // Despite the name sigName, this holds the exchangeToken reply, which
                    // setPassword receives on success.
                    String sigName = cloudKeyService.exchangeToken(userID, appID, pwdBuff, passwd, null);
                    result = !TextUtils.isEmpty(sigName);
                    if (result) {
                        cloudKeyService.setPassword(type, userID, sigName);
                    }
                } catch (PkiException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        return 1;
    }

    /**
     * Combines the stored-buffer lookup of submitAccountCertSignature with the encryptData call of
     * submitBytesSignature; returns 1 when queued and 0 when the runner is busy.
     */
    public final int submitAccountBytesSignature(final int type, final String userID, final String appID, final String passwd,
                                                 final byte[] signMessage,
                                                 final Certificate certificate, final CloudKeyAccount account,
                                                 final Context context, final ThreadCallback<Boolean> listener) {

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
                return submit();
            }

            private Boolean submit() {
                boolean result = false;
                try {
                    // The buffer read for this account and certificate becomes the data argument,
                    // and signMessage is sent as the byte payload.
                    String pwdBuff = PwdBuffManager.getInstance().readPwdByCert(account.getAuthUserId(), certificate, context);
                    String sigName = cloudKeyService.encryptData(userID, appID, pwdBuff, passwd, signMessage, null);
                    result = !TextUtils.isEmpty(sigName);

                    if (result) {
                        // Keyed by appID, matching submitBytesSignature rather than the
                        // userID-keyed exchangeToken paths.
                        cloudKeyService.setPassword(type, appID, sigName);
                    }
                } catch (PkiException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        return 1;
    }

    /**
     * 验证签名结果
     *
     * @param type    签名类型
     * @param userID  用户ID
     * @param appID   应用ID
     * @param listener    回调
     * @return 1，已提交，0，线程忙
     */
    public final int verifyWithContext(final Context context, final String userID, final int type, final String appID, final ThreadCallback<Boolean> listener) {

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
                return verify();
            }

            private Boolean verify() {
                boolean verify = false;
                try {
                    // The boolean from initDevice is passed through unchanged; because the second
                    // catch takes any Exception, every exception raised inside this call ends as
                    // false rather than escaping the task.
                    verify = cloudKeyService.initDevice(context, userID, type, appID, null);
                } catch (PkiException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return verify;
            }
        });
        return 1;
    }

    /**
     * 刷新设备认证状态
     *
     * @param userId 用户ID
     * @param appId  应用ID
     */
    public final void refreshUserStatus(final int type, final String userId, final String appId, final AppCompatActivity activity) {

        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(activity);
        }

        if (taskRunner.isRunning()) {
            // When busy, the refresh is dropped, not deferred; only this log line records it.
            CKLog.e("abc", "tryToRefreshUserStatus Thread busy");
            return;
        }

        taskRunner.execute(new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                try {
                    // Here appId is the third argument to setPassword, where the submit tasks pass
                    // the server reply.
                    cloudKeyService.setPassword(type, userId, appId);
                    CKLog.e("abc", "refreshDeviceAuthStatusByQRIdentity ok");
                } catch (PkiException e) {
                    e.printStackTrace();
                    CKLog.e("abc", "refreshDeviceAuthStatusByQRIdentity fail," + e.getMessage());
                }
                // Returns null because no caller result is expected; the outcome is visible only
                // through the log lines above.
                return null;
            }
        });

        // This listener is set after execute and replaces whatever listener an earlier call
        // registered; both of its methods are empty, so results from this task are discarded.
        taskRunner.setListener(new ThreadCallback() {
            @Override
            public final void onResult(boolean isSuccess, Object result) {
            }

            @Override
            public final void onFinished() {
            }
        });
    }
}
