/*
 * Response to the token status check, whose Contents holds a validity status and a validity time
 * as ints.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiCheckTokenStatus extends CKServiceResponse {

    public static class Contents {

        /**
         * Package-private primitives that read 0 until set; this class gives no meaning to their
         * values.
         */
        int validStatus;
        int validTime;

        public int getValidStatus() {
            return validStatus;
        }

        public int getValidTime() {
            return validTime;
        }

        public void setValidStatus(int validStatus) {
            this.validStatus = validStatus;
        }

        public void setValidTime(int validTime) {
            this.validTime = validTime;
        }
    }

    Contents contents;

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }

}
