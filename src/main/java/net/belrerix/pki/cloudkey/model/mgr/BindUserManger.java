/*
 * Keeps the current bound cloud-key account in a lazily created singleton and lists the accounts
 * tied to a certificate. setBindUser accepts an account only when it has a nonzero bound model and
 * a bound device ID. It then saves the account, makes it current, and starts a device-binding
 * request with the account's decoded certificate.
 */
package net.belrerix.pki.cloudkey.model.mgr;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CloudKeyTasks;
import net.belrerix.pki.cloudkey.utility.AppPrefs;

/**
 * 管理绑定用户
 */
public final class BindUserManger {

    private static BindUserManger instance;
    /**
     * Set by setBindUser before the binding request runs, so it holds the account whatever that
     * request's result.
     */
    public CloudKeyAccount mBindUser;

    public static BindUserManger getInstance() {
        if (instance == null) {
            instance = new BindUserManger();
        }
        return instance;
    }

    /**
     * 获取同账户下绑定用户列表
     */
    public static List<CloudKeyAccount> getBindUserByCert(Certificate cert, Handler handler) throws Exception {
        // Delegates to the device service singleton, and its exceptions propagate to the caller.
        List<CloudKeyAccount> list = DeviceCloudKeyService2.getInstance().listAccounts(cert);
        return list;
    }

    public static void setBindUserByQrIdentity() throws Exception {
    }

    public final void setBindUser(CloudKeyAccount account, Context context) throws PkiException {
        // Validation comes before any side effect, so a rejected account is neither saved nor made
        // current.
        if (account.getHasBoundModel() != 0 && !TextUtils.isEmpty(account.getBoundDeviceID())) {
            AppPrefs.saveBindAccount(context, account);
            mBindUser = account;
            CloudKeyTasks task = new CloudKeyTasks();
            // The stored certificate is Base64 without line wraps and is decoded to raw bytes to
            // build the Certificate passed to the binding task.
            final byte[] raw = Base64.decode(mBindUser.getCertBase64(), Base64.NO_WRAP);
            final Certificate certificate = new Certificate(raw);
            task.requestDeviceBinding(mBindUser.getAuthUserId(), mBindUser.getHasBoundModel(), account.getBoundDeviceID(),
                    certificate, context, new ThreadCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {
                            // Freed as soon as a result arrives, success or not, so the
                            // certificate must not be used after this callback.
                            certificate.free();//强制丢弃数据
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            throw new PkiException("绑定参数错误");
        }

    }

}
