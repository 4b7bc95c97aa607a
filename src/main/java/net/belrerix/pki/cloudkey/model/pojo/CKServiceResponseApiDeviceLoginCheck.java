/*
 * Response holder whose nested Contents carries the check status and the reject text. Contents and
 * its fields are package-visible, so the deserialiser or package code can fill them directly
 * without the setters.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api/device login check: checkedStatus 0 lets the device log in, rejectMsg says why not.
 */
public class CKServiceResponseApiDeviceLoginCheck extends CKServiceResponse {
    /**
     * Stays null unless set, so getContents can return null when a reply carries no contents.
     */
    Contents contents;

    public static class Contents {
        /**
         * An int, so an unset status reads as 0, the same as a status explicitly set to 0.
         */
        int checkedStatus;
        String rejectMsg;

        public int getCheckedStatus() {
            return checkedStatus;
        }

        public void setCheckedStatus(int checkedStatus) {
            this.checkedStatus = checkedStatus;
        }

        public String getRejectMsg() {
            return rejectMsg;
        }

        public void setRejectMsg(String rejectMsg) {
            this.rejectMsg = rejectMsg;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
