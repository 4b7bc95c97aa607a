/*
 * Plain holder of session id, key and server time strings.
 */
package net.belrerix.netcafingerprintauth.bean;

public final class SessionInfo2 {
    public String sessionId;
    public String sessionKey;
    public String serverTime;
}
