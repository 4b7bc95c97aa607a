package net.belrerix.pki.crypto.android.bean;

/**
 * SIM key entry of the device config: the app id passed to the SIM device factory.
 */
public class SIMConfigParams {

    private String appid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
