/*
 * Response holder mapping each user uid to an array of Base64 certificate strings. One uid can
 * carry several certificates. The map stays null until set.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.Map;

/**
 * Reply of cloudkeyserver/cert search: the user certificates (Base64) per user uid.
 */
public class CKServiceResponseCertSearch extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        /**
         * Keys are uids and values are arrays; the getter hands out this same map and array
         * objects, not copies.
         */
        Map<String, String[]> userCertBase64;

        public Map<String, String[]> getUserCertBase64() {
            return userCertBase64;
        }

        public void setUserCertBase64(Map<String, String[]> userCertBase64) {
            this.userCertBase64 = userCertBase64;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
