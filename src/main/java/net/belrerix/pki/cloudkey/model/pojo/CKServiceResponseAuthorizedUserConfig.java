/*
 * Response whose contents is one CKServiceAuthUserConfig object, null until setContents runs;
 * everything else comes from CKServiceResponse.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseAuthorizedUserConfig extends CKServiceResponse {
    CKServiceAuthUserConfig contents;

    public CKServiceAuthUserConfig getContents() {
        return contents;
    }

    public void setContents(CKServiceAuthUserConfig contents) {
        this.contents = contents;
    }
}
