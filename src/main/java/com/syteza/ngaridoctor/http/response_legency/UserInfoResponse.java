/*
 * Maps the user info reply on top of ResponseWraper, which supplies the code and body fields used
 * by the accessors here. The reply has two objects named properties: a top-level Tokens with an
 * access token and client id, and, inside Body, a Properties with the doctor, employment, access
 * token and agreement status. Body extends UserRoles, so role fields come from that entity.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;

import eh.entity.base.Doctor;
import eh.entity.base.Employment;
import eh.entity.base.UserRoles;

import java.io.Serializable;

public class UserInfoResponse extends ResponseWraper<UserInfoResponse.Body> implements Serializable {
    public static final long serialVersionUID = -2743818012979805572L;
    /**
     * The top-level properties object, bound through getProperties and setProperties. It is a
     * different object from Body.properties.
     */
    private Tokens properties;

    /**
     * code and body are inherited from ResponseWraper; these accessors expose them by name for
     * binding.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Tokens getProperties() {
        return properties;
    }

    public void setProperties(Tokens properties) {
        this.properties = properties;
    }

    /**
     * Holds the access token in a private field with accessors and the client id in a public
     * field; both are bound from the reply.
     */
    public static class Tokens implements Serializable {
        private String accessToken;
        public String clientId;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    /**
     * The nested properties inside Body, holding the doctor and employment entities and a second
     * access token field.
     */
    public static class Properties implements Serializable {
        private Doctor doctor;
        private String accessToken;
        /**
         * Set to 0 explicitly, the same as the int default, so a reply without this key leaves it
         * 0.
         */
        public int agreementStatus = 0; //电子合同状态
        private Employment employment; //机构信息

        public void setEmployment(Employment employment) {
            this.employment = employment;
        }

        public Employment getEmployment() {
            return employment;
        }

        public void setDoctor(Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return doctor;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    /**
     * Inherits the UserRoles fields and adds its own properties object, which is bound through the
     * accessor pair below.
     */
    public static class Body extends UserRoles {
        private Properties properties;

        private static final long serialVersionUID = 1L;


        public void setProperties(Properties properties) {
            this.properties = properties;
        }

        public Properties getProperties() {
            return properties;
        }
    }

}
