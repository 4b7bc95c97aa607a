/*
 * Response holder whose nested Contents carries the sealed PDF as one Base64 string. Nothing here
 * decodes or checks the string.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/seal pdfseal: the sealed PDF (Base64).
 */
public class CKServiceResponsePDFSign extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        String sealPdf;

        public String getSealPdf() {
            return sealPdf;
        }

        public void setSealPdf(String sealPdf) {
            this.sealPdf = sealPdf;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
