/*
 * Plain holder of login credentials and session ids, with autoLogin on by default.
 */
package com.syteza.ngaridoctor.loginsdk.entry;

public class LoginInfo {
    public String token;
    public String clientId;
    public boolean autoLogin = true;
    public String sessionId;
    public String password;
    public String userName;
}
