/*
 * Response whose Contents holds a cloud key user id, a signature, the tbs string and a user type,
 * each stored exactly as given.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiEleSignRandom extends CKServiceResponse {
    /**
     * Package-private and null until setContents runs.
     */
    Contents contents;

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }

    /**
     * All four fields are package-private. userType is a primitive int that reads 0 until set,
     * while the strings read null.
     */
    public static class Contents {
        String cloudKeyUserId;
        String signature;
        String tbs;
        int userType;

        public String getCloudKeyUserId() {
            return cloudKeyUserId;
        }

        public String getSignature() {
            return signature;
        }

        public String getTbs() {
            return tbs;
        }

        public int getUserType() {
            return userType;
        }

        public void setCloudKeyUserId(String cloudKeyUserId) {
            this.cloudKeyUserId = cloudKeyUserId;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setTbs(String tbs) {
            this.tbs = tbs;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }
}
