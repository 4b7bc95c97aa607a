package net.belrerix.pki.cloudkey.ui.authmgr;

import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;

/**
 * Page navigation that the authorization panels call back into. CKV3AuthMgrViewHolder implements
 * it.
 */
public interface AuthMgrNavigator {
    /**
     * back, it works same as a stack
     */
    void back();

    /**
     * 前往用户信息界面
     */
    void goToAuthInfo(CKServiceAuthUserStatus userStatus);

    /**
     * 前往修改授权信息界面
     */
    void goToAuthInfoModify(CKServiceAuthUserStatus userStatus);
}
