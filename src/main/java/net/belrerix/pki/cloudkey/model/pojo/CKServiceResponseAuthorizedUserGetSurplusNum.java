/*
 * Response whose contents is a single boxed Integer count, null until setContents runs.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseAuthorizedUserGetSurplusNum extends CKServiceResponse {

    Integer contents;

    public Integer getContents() {
        return contents;
    }

    public void setContents(Integer contents) {
        this.contents = contents;
    }
}
