package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;

import java.util.Date;

import net.belrerix.pki.cloudkey.utility.JsonUtil;

/**
 * Room entity for table "cloudkeycert". The unique index on certthumb means no two rows can share
 * a thumbprint, so inserting a duplicate raises a constraint conflict. The validity dates go
 * through DateConverter.
 */
@Entity(
        indices = {@Index(
                unique = true,
                value = {"certthumb"}
        )},
        tableName = "cloudkeycert"
)
@TypeConverters(DateConverter.class)
public class TBCloudKeyCert {
    public String certb64;
    // certkeyusage, keypairbit and keyuse are primitive ints. Their columns are therefore
    // non-null, and they read 0 when never set.
    public int certkeyusage;
    public String certthumb;
    // Not marked autoGenerate, unlike TBCloudKey.id.
    @PrimaryKey
    public Integer id;
    public int keypairbit;
    public String keypairname;
    public int keyuse;
    public Date validityend;
    public Date validitystart;

    public String getCertb64() {
        return this.certb64;
    }

    public int getCertkeyusage() {
        return this.certkeyusage;
    }

    public String getCertthumb() {
        return this.certthumb;
    }

    public Integer getId() {
        return this.id;
    }

    public int getKeypairbit() {
        return this.keypairbit;
    }

    public String getKeypairname() {
        return this.keypairname;
    }

    public int getKeyuse() {
        return this.keyuse;
    }

    public Date getValidityend() {
        return this.validityend;
    }

    public Date getValiditystart() {
        return this.validitystart;
    }

    public void setCertb64(String certb64) {
        this.certb64 = certb64;
    }

    public void setCertkeyusage(int certkeyusage) {
        this.certkeyusage = certkeyusage;
    }

    public void setCertthumb(String certthumb) {
        this.certthumb = certthumb;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setKeypairbit(int keypairbit) {
        this.keypairbit = keypairbit;
    }

    public void setKeypairname(String keypairname) {
        this.keypairname = keypairname;
    }

    public void setKeyuse(int keyuse) {
        this.keyuse = keyuse;
    }

    public void setValidityend(Date validityend) {
        this.validityend = validityend;
    }

    public void setValiditystart(Date validitystart) {
        this.validitystart = validitystart;
    }

    // Serialises this row through JsonUtil. The output reflects the field values at the moment of
    // the call.
    public String toJsonString() {
        return JsonUtil.toJsonObject(this).toString();
    }
}
