/*
 * Holds a target UID, a list of authorized user entries and a user token for the batch apply
 * request and returns that path. The list is kept by reference, so entries added to it after
 * setAuthorizedUsers show up whenever this object is read later.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

/**
 * 申请记录保存接口请求参数
 */
public class CKServiceParamAuthorizedUserApply extends CKServiceParam {

    /**
     * Private constant, reachable only through getResourcePath.
     */
    private static final String BELRERIX_CK_RESOURCE_PATH_API_AUTH_USER_APPLY = "cloudkeyserver/authorizeduser/certcontent/authorized/apply/batch";

    /**
     * All three fields are package-private and can be written directly from this package.
     */
    String targetUid;
    List<CKServiceAuthUserInfoApply> authorizedUsers;
    String userToken;

    public String getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    public List<CKServiceAuthUserInfoApply> getAuthorizedUsers() {
        return authorizedUsers;
    }

    public void setAuthorizedUsers(List<CKServiceAuthUserInfoApply> authorizedUsers) {
        this.authorizedUsers = authorizedUsers;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_AUTH_USER_APPLY;
    }
}
