package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api: the bit set of ways this user may register a device.
 */
public class CKServiceResponseApiUserDeviceRegistTypeBitValue extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        int registTypeBitValue;

        public int getRegistTypeBitValue() {
            return registTypeBitValue;
        }

        public void setRegistTypeBitValue(int registTypeBitValue) {
            this.registTypeBitValue = registTypeBitValue;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
