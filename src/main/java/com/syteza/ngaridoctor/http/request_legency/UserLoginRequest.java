package com.syteza.ngaridoctor.http.request_legency;

import java.io.Serializable;

/**
 * The body of logon/login: mobile and password of a role (rid), the client id, and whether the
 * answer shall carry an access token.
 */
public class UserLoginRequest implements Serializable {

    public String mobile;
    public String rid;
    public String pwd;
    public String clientId;
    public boolean forAccessToken;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setForAccessToken(boolean forAccessToken) {
        this.forAccessToken = forAccessToken;
    }
}
