/*
 * Response that holds one CKServiceAuthUserStatus as its contents.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseAuthorizedUserExtend extends CKServiceResponse {
    /**
     * Public as well as exposed through its getter and setter, so code can also read or replace it
     * directly.
     */
    public CKServiceAuthUserStatus contents;

    public CKServiceAuthUserStatus getContents() {
        return contents;
    }

    public void setContents(CKServiceAuthUserStatus contents) {
        this.contents = contents;
    }
}
