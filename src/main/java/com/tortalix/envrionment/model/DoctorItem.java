/*
 * Parcelable record of a doctor's code and name with an optional department code and name, used
 * for a doctor login entry. Every field is a mutable String, and the four are written to and read
 * back from a Parcel in one fixed order.
 */
package com.tortalix.envrionment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医生登录条目
 *
 */
public class DoctorItem implements Parcelable {

    /**
     * 医生代码
     */
    private String ysdm;

    /**
     * 医生名称（姓名）
     */
    private String ysmc;

    /**
     * 科室代码
     */
    private String ksdm;

    /**
     * 科室名称
     */
    private String ksmc;

    public DoctorItem() {
    }

    /**
     * Leaves ksdm and ksmc null; writeString accepts null and readString returns it, so such an
     * item survives parceling with the department still unset.
     */
    public DoctorItem(String ysdm, String ysmc) {
        this.ysdm = ysdm;
        this.ysmc = ysmc;
    }

    public DoctorItem(String ysdm, String ysmc, String ksdm, String ksmc) {
        this.ysdm = ysdm;
        this.ysmc = ysmc;
        this.ksdm = ksdm;
        this.ksmc = ksmc;
    }

    /**
     * Field order here must stay identical to writeToParcel, because Parcel data has no names.
     */
    protected DoctorItem(Parcel in) {
        ysdm = in.readString();
        ysmc = in.readString();
        ksdm = in.readString();
        ksmc = in.readString();
    }

    /**
     * The anonymous raw Creator rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<DoctorItem> CREATOR = new Creator() {
        @Override
        public DoctorItem createFromParcel(Parcel in) {
            return new DoctorItem(in);
        }

        @Override
        public DoctorItem[] newArray(int size) {
            return new DoctorItem[size];
        }
    };

    public String getYsdm() {
        return ysdm;
    }

    public void setYsdm(String ysdm) {
        this.ysdm = ysdm;
    }

    public String getYsmc() {
        return ysmc;
    }

    public void setYsmc(String ysmc) {
        this.ysmc = ysmc;
    }

    public String getKsdm() {
        return ksdm;
    }

    public void setKsdm(String ksdm) {
        this.ksdm = ksdm;
    }

    public String getKsmc() {
        return ksmc;
    }

    public void setKsmc(String ksmc) {
        this.ksmc = ksmc;
    }

    @Override
    public String toString() {
        return "DoctorItem{" +
                "ysdm='" + ysdm + '\'' +
                ", ysmc='" + ysmc + '\'' +
                ", ksdm='" + ksdm + '\'' +
                ", ksmc='" + ksmc + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order ysdm, ysmc, ksdm, ksmc mirrors the Parcel constructor.
        dest.writeString(ysdm);
        dest.writeString(ysmc);
        dest.writeString(ksdm);
        dest.writeString(ksmc);
    }
}
