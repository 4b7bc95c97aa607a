/*
 * Response holder whose nested Contents carries the uid string. Contents and uid both stay null
 * until set, so callers must null-check before use.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api user uid: the user's uid.
 */
public class CKServiceResponseApiUserUidGet extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
