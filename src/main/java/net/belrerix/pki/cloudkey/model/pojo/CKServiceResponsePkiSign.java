/*
 * Response holder whose nested Contents carries the signature and the tbs string. Both stay null
 * until set, and getContents is null when no contents were filled.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/pki sign: the signature (Base64) and the signed data.
 */
public class CKServiceResponsePkiSign extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        String signature;
        /**
         * Kept beside signature so a caller can compare what was signed with what it sent.
         */
        String tbs;

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getTbs() {
            return tbs;
        }

        public void setTbs(String tbs) {
            this.tbs = tbs;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
