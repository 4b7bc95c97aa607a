/*
 * Response holder whose nested Contents carries one cycle value in seconds. getContents is null
 * until set, so callers check it before reading the cycle.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/authorizeduser sms login: the least seconds between two SMS codes.
 */
public class CKServiceResponseAuthorizedUserSmsLogin extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        /**
         * Boxed Integer rather than int, so an absent value reads as null instead of 0; unboxing
         * it without a null check would throw.
         */
        Integer smsCodeGenMinCycle;

        public Integer getSmsCodeGenMinCycle() {
            return smsCodeGenMinCycle;
        }

        public void setSmsCodeGenMinCycle(Integer smsCodeGenMinCycle) {
            this.smsCodeGenMinCycle = smsCodeGenMinCycle;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
