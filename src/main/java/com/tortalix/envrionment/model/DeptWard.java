/*
 * Holds a department and ward pair as two codes plus their display names, and can be passed
 * between components as a Parcelable. Equality and emptiness are judged by the two codes only; the
 * names are carried along but never compared.
 */
package com.tortalix.envrionment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 科室病区相关实体
 *
 */
public class DeptWard implements Parcelable {

    /**
     * 科室代码
     */
    private String ksdm;

    /**
     * 科室名称
     */
    private String ksmc;

    /**
     * 病区代码
     */
    private String bqdm;

    /**
     * 病区名称
     */
    private String bqmc;

    public DeptWard() {
    }

    public DeptWard(String ksdm, String ksmc, String bqdm, String bqmc) {
        this.ksdm = ksdm;
        this.ksmc = ksmc;
        this.bqdm = bqdm;
        this.bqmc = bqmc;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the fields.
     */
    protected DeptWard(Parcel in) {
        ksdm = in.readString();
        ksmc = in.readString();
        bqdm = in.readString();
        bqmc = in.readString();
    }

    /**
     * Raw Creator type; the overridden methods still return DeptWard, so unparceling yields this
     * class.
     */
    public static final Creator<DeptWard> CREATOR = new Creator() {
        @Override
        public DeptWard createFromParcel(Parcel in) {
            return new DeptWard(in);
        }

        @Override
        public DeptWard[] newArray(int size) {
            return new DeptWard[size];
        }
    };

    public String getKsdm() {
        return ksdm;
    }

    public void setKsdm(String ksdm) {
        this.ksdm = ksdm;
    }

    public String getKsmc() {
        return ksmc;
    }

    public String getBqdm() {
        return bqdm;
    }

    public void setBqdm(String bqdm) {
        this.bqdm = bqdm;
    }

    public String getBqmc() {
        return bqmc;
    }

    /**
     * True when either code is null or "", even if both names are filled in.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(ksdm) || TextUtils.isEmpty(bqdm);
    }

    @NonNull
    @Override
    public String toString() {
        return "DeptWard{" +
                "ksdm='" + ksdm + '\'' +
                ", ksmc='" + ksmc + '\'' +
                ", bqdm='" + bqdm + '\'' +
                ", bqmc='" + bqmc + '\'' +
                '}';
    }

    /**
     * 判断两个科室病区是否一样
     *
     * @param another 另一个科室病区对象
     * @return boolean true：相同；false：不同
     */
    public boolean sameAs(DeptWard another) {
        if (another == null) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal. So two objects with null ksdm and the same
        // bqdm count as the same, while different names never make them differ.
        return TextUtils.equals(ksdm, another.getKsdm()) && TextUtils.equals(bqdm, another.getBqdm());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order ksdm, ksmc, bqdm, bqmc must match the Parcel constructor.
        dest.writeString(ksdm);
        dest.writeString(ksmc);
        dest.writeString(bqdm);
        dest.writeString(bqmc);
    }
}
