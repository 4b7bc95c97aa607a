/*
 * Holds a user token, certificate and paging values for the authorization request list and returns
 * that path. pageIndex and pageSize are stored as boxed Integers but read back as int.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * 查询当前登录用户申请记录的接口请求参数
 */
public class CKServiceParamAuthorizedUserList extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_LIST = "cloudkeyserver/authorizeduser/authorizerequest/list";
    /**
     * 用户令牌
     */
    private String userToken;
    /**
     * 被扫码用户/操作者证书
     */
    private CKServiceCert cert;

    private Integer pageIndex;

    private Integer pageSize;

    public CKServiceCert getCert() {
        return cert;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }


    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * Unboxes the stored Integer, so setPageIndex must have been called first; unboxing null
     * throws NullPointerException.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Unboxes like getPageIndex, so setPageSize must have run first.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_LIST;
    }
}
