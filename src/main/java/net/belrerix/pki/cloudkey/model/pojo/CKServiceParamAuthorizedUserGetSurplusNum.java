/*
 * Carries one authorized user id for the getSurplusNum request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamAuthorizedUserGetSurplusNum extends CKServiceParam {
    public static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_GET_SURPLUS_NUMS = "cloudkeyserver/authorizeduser/getSurplusNum";
    /**
     * Primitive int, so it reads 0 until setAuthorizedUserId is called.
     */
    private int authorizedUserId;

    public int getAuthorizedUserId() {
        return authorizedUserId;
    }

    public void setAuthorizedUserId(int authorizedUserId) {
        this.authorizedUserId = authorizedUserId;
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_GET_SURPLUS_NUMS;
    }
}
