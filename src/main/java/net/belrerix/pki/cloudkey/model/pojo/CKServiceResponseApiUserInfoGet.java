/*
 * Response to the user info query. Its Contents holds the user's uid and type, the certificate
 * object, a certificate id and an authorized user id.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiUserInfoGet extends CKServiceResponse {

    public static class Contents {
        /**
         * All numeric fields here are boxed Integers, so each reads null when not set rather than
         * 0.
         */
        private Integer authorizedUserId;
        /**
         * Holds the full certificate object alongside certId; nothing here keeps the two
         * consistent.
         */
        private CKServiceCert cert;
        private Integer certId;
        private String uid;
        private Integer userType;

        public Integer getAuthorizedUserId() {
            return authorizedUserId;
        }

        public CKServiceCert getCert() {
            return cert;
        }

        public Integer getCertId() {
            return certId;
        }

        public String getUid() {
            return uid;
        }

        public Integer getUserType() {
            return userType;
        }

        public void setAuthorizedUserId(Integer authorizedUserId) {
            this.authorizedUserId = authorizedUserId;
        }

        public void setCert(CKServiceCert cert) {
            this.cert = cert;
        }

        public void setCertId(Integer certId) {
            this.certId = certId;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUserType(Integer userType) {
            this.userType = userType;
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
