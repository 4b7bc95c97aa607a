/*
 * Like the face bind response: contents is one string, set by setContent and read by getContents.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiIdentityFaceDataBind extends CKServiceResponse {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContent(String contents) {
        this.contents = contents;
    }
}
