/*
 * Response whose contents is a single CKServiceOprInfo, null until setContents runs.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiGetOprInfo extends CKServiceResponse {
    CKServiceOprInfo contents;

    public CKServiceOprInfo getContents() {
        return contents;
    }

    public void setContents(CKServiceOprInfo contents) {
        this.contents = contents;
    }
}
