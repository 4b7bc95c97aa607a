package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api: the bit set of ways this user may log in.
 */
public class CKServiceResponseApiUserLoginTypeBitValue extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        int loginTypeBitValue;

        public int getLoginTypeBitValue() {
            return loginTypeBitValue;
        }

        public void setLoginTypeBitValue(int loginTypeBitValue) {
            this.loginTypeBitValue = loginTypeBitValue;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
