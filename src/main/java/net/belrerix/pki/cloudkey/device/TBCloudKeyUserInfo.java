package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;

import java.util.Date;

/**
 * Room entity for table "cloudkeyuserinfo"; lastuse is stored through DateConverter. Every column
 * except preferauthtype is a boxed or reference type and may be null.
 */
@Entity(
        tableName = "cloudkeyuserinfo"
)
@TypeConverters(DateConverter.class)
public class TBCloudKeyUserInfo {
    public Integer authuserid;
    public Integer boundbittype;
    public String boundid;
    public Integer certid;
    public Integer cloudkeyid;
    /**
     * Not marked autoGenerate, unlike TBCloudKey.id.
     */
    @PrimaryKey
    public Integer id;
    public Date lastuse;

    public int getPreferauthtype() {
        return preferauthtype;
    }

    public void setPreferauthtype(int preferauthtype) {
        this.preferauthtype = preferauthtype;
    }

    /**
     * Defaults to 0, so a row built without calling setPreferauthtype still has a defined
     * preference. As a primitive it can never be null, unlike the other numeric columns.
     */
    public int preferauthtype = 0;
    public String pwdbuff;
    public String qridentify;
    public String username;
    public String usertoken;
    public Integer usertokenuse;

    public Integer getAuthuserid() {
        return this.authuserid;
    }

    public Integer getBoundbittype() {
        return this.boundbittype;
    }

    public String getBoundid() {
        return this.boundid;
    }

    public Integer getCertid() {
        return this.certid;
    }

    public Integer getCloudkeyid() {
        return this.cloudkeyid;
    }

    public Integer getId() {
        return this.id;
    }

    public Date getLastuse() {
        return this.lastuse;
    }

    public String getPwdbuff() {
        return this.pwdbuff;
    }

    public String getQridentify() {
        return this.qridentify;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUsertoken() {
        return this.usertoken;
    }

    public Integer getUsertokenuse() {
        return this.usertokenuse;
    }

    public void setAuthuserid(Integer authuserid) {
        this.authuserid = authuserid;
    }

    public void setBoundbittype(Integer boundbittype) {
        this.boundbittype = boundbittype;
    }

    public void setBoundid(String boundid) {
        this.boundid = boundid;
    }

    public void setCertid(Integer certid) {
        this.certid = certid;
    }

    public void setCloudkeyid(Integer cloudkeyid) {
        this.cloudkeyid = cloudkeyid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLastuse(Date lastuse) {
        this.lastuse = lastuse;
    }

    public void setPwdbuff(String pwdbuff) {
        this.pwdbuff = pwdbuff;
    }

    public void setQridentify(String qridentify) {
        this.qridentify = qridentify;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public void setUsertokenuse(Integer usertokenuse) {
        this.usertokenuse = usertokenuse;
    }
}
