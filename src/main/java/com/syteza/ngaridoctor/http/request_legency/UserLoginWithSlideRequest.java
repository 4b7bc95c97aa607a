/*
 * Login payload that pairs a mobile number and password with slide-verification data held in the
 * nested AfsParam.
 */
package com.syteza.ngaridoctor.http.request_legency;

import java.io.Serializable;

/**
 * 使用滑动验证和登陆
 */
public class UserLoginWithSlideRequest implements Serializable {

    public String mobile;
    public String pwd;
    /**
     * Defaults to "doctor", so callers need not set the role.
     */
    public String roleId = "doctor";
    public String clientId;
    public String appVersion;
    public AfsParam afsParam;

    public static class AfsParam implements Serializable {
        // 以下两个字段成对出现
        public String sessionId;
        public String sig;

        /**
         * Defaults to "nc_login_h5" and is kept whichever verification fields are filled.
         */
        public String scene = "nc_login_h5";
        // 或者单独出现
        public String token;
    }
}
