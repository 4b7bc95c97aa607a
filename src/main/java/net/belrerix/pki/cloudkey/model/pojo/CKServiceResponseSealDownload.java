/*
 * Response holder whose nested Contents carries the seal picture as a Base64 string. It is kept
 * undecoded, and getContents stays null until set.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/seal download: the seal picture (Base64).
 */
public class CKServiceResponseSealDownload extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        String picBase64;

        public String getPicBase64() {
            return picBase64;
        }

        public void setPicBase64(String picBase64) {
            this.picBase64 = picBase64;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
