/*
 * Login payload that pairs a mobile number with a verification code; roleId defaults to "doctor".
 */
package com.syteza.ngaridoctor.http.request_legency;

import java.io.Serializable;

public class UserLoginWithVCodeRequest implements Serializable {

    public String mobile;
    public String vcode;
    public String roleId = "doctor";
    public String clientId;
    public String appVersion;
}
