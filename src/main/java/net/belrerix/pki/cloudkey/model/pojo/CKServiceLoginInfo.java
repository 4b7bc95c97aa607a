/*
 * Holds one login record: its time and id as strings, plus a flag marking whether it is the
 * current login, which stays false until setCurrent runs.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceLoginInfo {
    boolean current;
    String  loginTime;
    String  loginUuid;

    public String getLoginTime() {
        return loginTime;
    }

    public String getLoginUuid() {
        return loginUuid;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setLoginUuid(String loginUuid) {
        this.loginUuid = loginUuid;
    }
}
