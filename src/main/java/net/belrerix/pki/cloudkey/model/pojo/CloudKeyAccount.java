/*
 * Holds one cloud key account's local state: user id, name, certificate, bound device, UID, two
 * model flag values and a preferred auth type. It serializes itself to JSON through JsonUtil.
 * hasBoundModel builds up flags through setHasBoundModel, while hasRegisteredModel is replaced
 * outright by setRegisteredModel.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import android.util.Log;

import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.JsonUtil;

public class CloudKeyAccount {

    private int authUserId = 0;
    /**
     * Flag value of bound models, starting at 0 with nothing set.
     */
    private Integer hasBoundModel = 0;
    /**
     * setRegisteredModel overwrites this and accepts null, so the getter may return null.
     */
    private Integer hasRegisteredModel = 0;
    private String mBoundDeviceID;
    private String mCertBase64;

    private String mCloudKeyUID;
    /**
     * Defaults to 0, but setPreferAuthType accepts null, so getPreferAuthType may return null.
     */
    private Integer mPreferAuthType = 0;
    private String name;

    public int getAuthUserId() {
        return this.authUserId;
    }

    public String getBoundDeviceID() {
        return this.mBoundDeviceID;
    }

    public String getCertBase64() {
        return this.mCertBase64;
    }

    public String getCloudKeyUID() {
        return this.mCloudKeyUID;
    }

    public Integer getHasBoundModel() {
        return this.hasBoundModel;
    }

    public Integer getHasRegisteredModel() {
        return this.hasRegisteredModel;
    }

    public String getName() {
        return this.name;
    }

    public Integer getPreferAuthType() {
        return this.mPreferAuthType;
    }

    public void setAuthUserId(int authUserId) {
        // A negative id is still stored; the check only writes a log entry.
        if (authUserId < 0) {
            Log.e("abc", "Hit");
        }
        this.authUserId = authUserId;
    }

    public void setBoundDeviceID(String boundDeviceID) {
        this.mBoundDeviceID = boundDeviceID;
    }

    public void setCertBase64(String certBase64) {
        this.mCertBase64 = certBase64;
    }

    public void setCloudKeyUID(String cloudKeyUID) {
        this.mCloudKeyUID = cloudKeyUID;
    }

    // Adds the given model flag unless it is already set
    public void setHasBoundModel(Integer hasBoundModel) {
        // A null argument is ignored. The update adds the values arithmetically, so with 1 held
        // and 2 passed, if BitFlags reports 2 as absent, the stored value becomes 3.
        if (hasBoundModel != null && !BitFlags.hasFlag(this.hasBoundModel.intValue(), hasBoundModel.intValue())) {
            this.hasBoundModel = Integer.valueOf(this.hasBoundModel.intValue() + hasBoundModel.intValue());
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreferAuthType(Integer preferAuthType) {
        this.mPreferAuthType = preferAuthType;
    }

    public void setRegisteredModel(Integer hasRegisteredModel) {
        this.hasRegisteredModel = hasRegisteredModel;
    }

    /**
     * The JSON text is built from this object by JsonUtil; which fields appear depends on that
     * helper.
     */
    public String toJsonString() {
        return JsonUtil.toJsonObject(this).toString();
    }
}
