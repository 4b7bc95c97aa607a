package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;

import java.util.Date;

/**
 * Room entity for table "cloudkey". Date columns go through DateConverter because Room cannot
 * persist Date on its own.
 */
@Entity(
        tableName = "cloudkey"
)
@TypeConverters(DateConverter.class)
public class TBCloudKey {
    public String account;
    public String bufqridentity;
    public Date bufqridentitycreatetime;
    public Integer certid;
    @PrimaryKey(
            autoGenerate = true
    )
    public Integer id;
    public Integer preferenceuserinfoid;

    public String getAccount() {
        return this.account;
    }

    public String getBufqridentity() {
        return this.bufqridentity;
    }

    public Date getBufqridentitycreatetime() {
        return this.bufqridentitycreatetime;
    }

    public Integer getCertid() {
        return this.certid;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getPreferenceuserinfoid() {
        return this.preferenceuserinfoid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBufqridentity(String bufqridentity) {
        this.bufqridentity = bufqridentity;
    }

    public void setBufqridentitycreatetime(Date bufqridentitycreatetime) {
        this.bufqridentitycreatetime = bufqridentitycreatetime;
    }

    public void setCertid(Integer certid) {
        this.certid = certid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPreferenceuserinfoid(Integer preferenceuserinfoid) {
        this.preferenceuserinfoid = preferenceuserinfoid;
    }
}
