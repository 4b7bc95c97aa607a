/*
 * Serializable description of one fingerprint operation, handed to
 * FingerprintAuthFragment.newInstance. The fragment picks its request class from the scheme and
 * operation type, sends host as the server URL, and passes nonces and signAlgo to the
 * authenticator. For netcack1 it uses deviceId as the fingerprint data when binding and as the
 * user id when logging in. Fields are public and also exposed through getters and setters.
 */
package net.belrerix.netcafingerprintauth.bean;

import java.io.Serializable;

public final class AuthRequest implements Serializable{

    public OperateType mOperateType;
    public String mHost;
    public String mScheme;//netcack，netcack1
    public String deviceId;
    public String mNonces;
    public String mUserPinHash;//使用netcack1 scheme时需要
    public int mSignAlgo;

    /**
     * Selects between login (AUTH) and binding (BIND); a null value makes the fragment build no
     * request and start nothing.
     */
    public enum OperateType{
        /**
         * 认证登录
         */
        AUTH,
        /**
         * 绑定
         */
        BIND,
    }

    public OperateType getOperateType() {
        return mOperateType;
    }

    public void setOperateType(OperateType mOperateType) {
        this.mOperateType = mOperateType;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public String getScheme() {
        return mScheme;
    }

    public void setScheme(String mScheme) {
        this.mScheme = mScheme;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNonces() {
        return mNonces;
    }

    public void setNonces(String mNonces) {
        this.mNonces = mNonces;
    }

    public int getSignAlgo() {
        return mSignAlgo;
    }

    public void setSignAlgo(int mSignAlgo) {
        this.mSignAlgo = mSignAlgo;
    }

    public String getUserPinHash() {
        return mUserPinHash;
    }

    public void setUserPinHash(String mUserPinHash) {
        this.mUserPinHash = mUserPinHash;
    }
}
