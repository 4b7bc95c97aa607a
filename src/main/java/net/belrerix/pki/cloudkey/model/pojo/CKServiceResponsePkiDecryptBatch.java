/*
 * Models a batch decrypt reply whose contents is a single boxed Integer, so it may be null, rather
 * than an object.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponsePkiDecryptBatch extends CKServiceResponse {

    Integer contents;

    public Integer
      getContents() {
        return this.contents;
    }

    
    public void setContents(Integer contents) {
        this.contents = contents;
    }
}
