/*
 * Response holder whose nested Contents carries one int register status. Contents stays null
 * unless set, and an unset registStatus reads as 0.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api/device register check: the device's register status.
 */
public class CKServiceResponseApiDeviceRegisterCheck extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        int registStatus;

        public int getRegistStatus() {
            return registStatus;
        }

        public void setRegistStatus(int registStatus) {
            this.registStatus = registStatus;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
