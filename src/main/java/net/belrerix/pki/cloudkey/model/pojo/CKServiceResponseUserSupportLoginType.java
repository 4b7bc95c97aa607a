/*
 * Wraps a reply that lists supported login types as an Integer array. The setter stores the
 * caller's array reference itself, so later changes to that array show up through
 * getSupportLoginType, and its elements may be null.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseUserSupportLoginType extends CKServiceResponse {

    Contents mContents;

    public static class Contents {
        private Integer[] supportLoginType;

        public Integer[] getSupportLoginType() {
            return this.supportLoginType;
        }

        public void setSupportLoginType(Integer[] supportLoginType) {
            this.supportLoginType = supportLoginType;
        }
    }

    public Contents getContents() {
        return this.mContents;
    }

    public void setContents(Contents mContents) {
        this.mContents = mContents;
    }
}
