/*
 * Sends cloud-key authorization requests as background tasks: applying for an authorized user,
 * changing authorizations, and reading authorization status, configuration, bound accounts and the
 * feature list. Each call goes through the task runner and cloudKeyService inherited from
 * CertTasks. Each method creates the runner on first use from the given Context and drops the
 * request if a task is still running. Otherwise it attaches the caller's listener and submits a
 * BackgroundTask whose doInBackground value is the task's result. Caught failures are printed and
 * turned into a null result.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;

import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserConfig;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoApply;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceOprInfo;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;

/**
 * 授权管理
 */

public final class AuthUserPresenter extends CertTasks {

    /**
     * 提交授权用户申请信息
     */

    public void applyUserInfo(Context context, final String username, final Certificate signatureCert, final CKServiceAuthUserInfoApply userInfoApply, ThreadCallback<Integer> listener) {
        // The runner is built once, from the Context of the first call, and reused by every later
        // call on this presenter whatever Context those calls pass.
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }

        // Only one task runs at a time per presenter. A call made while one is still running
        // returns without scheduling anything and without touching the listener, so that request
        // is simply lost.
        if (taskRunner.isRunning()) {
            return;
        }

        // The listener is attached before execute so it is in place when the task is submitted.
        // Because it is stored on the shared runner, it replaces the listener of any earlier call.
        taskRunner.setListener(listener);

        taskRunner.execute(new BackgroundTask() {
            private Integer request() {
                try {
                    // The outcome is reduced to 1 when applyAuthUser returns normally. Any
                    // exception is printed and the task yields null.
                    cloudKeyService.applyAuthUser(signatureCert, username, userInfoApply, null);
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public final Object doInBackground() {
                return request();
            }
        });
    }

    /**
     * 按操作码更新指定业务的用户授权
     */
    public void authorizeUsers(Context context, final Certificate signatureCert,
                               final int authUserOperationCode, final List<Integer> appIds, ThreadCallback<Integer> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }

        if (taskRunner.isRunning()) {
            return;
        }

        taskRunner.setListener(listener);

        taskRunner.execute(new BackgroundTask() {
            private Integer request() {
                try {
                    // Sends the app ids and operation code through requestSmsCode. The task yields
                    // 1 when that call returns and null when it throws.
                    cloudKeyService.requestSmsCode(signatureCert, appIds, authUserOperationCode, null);
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public final Object doInBackground() {
                return request();
            }
        });
    }

    /**
     * 获取授权用户状态信息
     */
    public void getAuthUserStatus(Context context, final Certificate signatureCert, final CKServiceAuthUserInfoExtend userInfoExtend, ThreadCallback<CKServiceAuthUserStatus> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }

        if (taskRunner.isRunning()) {
            return;
        }

        taskRunner.setListener(listener);

        taskRunner.execute(new BackgroundTask() {
            private CKServiceAuthUserStatus request() {
                try {
                    // The status is whatever updateAuthUser returns for the extended user info. A
                    // null result means either that call returned null or it threw.
                    return cloudKeyService.updateAuthUser(signatureCert, userInfoExtend, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public final Object doInBackground() {
                return request();
            }
        });
    }

    /**
     * 获取授权联系人服务配置
     */


    public void getAuthUserConfig(Context context, final String userId, ThreadCallback<CKServiceAuthUserConfig> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }

        if (taskRunner.isRunning()) {
            return;
        }

        taskRunner.setListener(listener);

        taskRunner.execute(new BackgroundTask() {
            private CKServiceAuthUserConfig request() {
                try {
                    // No certificate is needed here: the configuration is looked up by userId
                    // alone. Null stands for both an empty answer and a failure.
                    return cloudKeyService.getAuthUserConfig(userId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public final Object doInBackground() {
                return request();
            }
        });
    }

    /**
     * 获取绑定的所有云证书信息
     */
    public int listCloudKeyAccounts(Context context, final Certificate signatureCert, ThreadCallback<List<CloudKeyAccount>> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            // Unlike the void methods above, this one tells the caller whether the request was
            // taken: 0 while the runner is busy, 1 once the task is submitted. The 1 says nothing
            // about whether listing succeeded; that only arrives through the listener.
            return 0;
        }
        taskRunner.setListener(listener);
        taskRunner.execute(new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                List<CloudKeyAccount> cloudKeyAccounts;
                try {
                    cloudKeyAccounts = cloudKeyService.listAccounts(signatureCert);
                } catch (PkiException e) {
                    e.printStackTrace();
                    cloudKeyAccounts = null;
                }
                return cloudKeyAccounts;
            }
        });
        return 1;
    }

    /**
     * 获取所有授权状态信息
     */
    public int listAuthUserStatuses(Context context, final Certificate signatureCert, ThreadCallback<List<CKServiceAuthUserStatus>> listener) {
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
                List<CKServiceAuthUserStatus> CKServiceAuthUserStatuses;
                try {
                    // Same shape as listCloudKeyAccounts: a null result means either the
                    // PkiException path or a null from listAuthUsers.
                    CKServiceAuthUserStatuses = cloudKeyService.listAuthUsers(signatureCert, null);
                } catch (PkiException e) {
                    e.printStackTrace();
                    CKServiceAuthUserStatuses = null;
                }
                return CKServiceAuthUserStatuses;
            }
        });
        return 1;
    }

    /**
     * 获取云证书功能列表
     */

    public void getOperationInfo(Context context, final Certificate signatureCert, ThreadCallback<CKServiceOprInfo> listener) {
        if (taskRunner == null) {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning()) {
            return;
        }
        taskRunner.setListener(listener);
        taskRunner.execute(new BackgroundTask() {
            private CKServiceOprInfo request() {
                try {
                    // Returns the feature list for the signing certificate, or null when any
                    // exception is thrown.
                    return cloudKeyService.getOperationInfo(signatureCert, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public final Object doInBackground() {
                return request();
            }
        });
    }



}
