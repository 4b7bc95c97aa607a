/*
 * Carries one tab entry (range, sort, value, show and id, all Strings) that can be passed between
 * Android components as a Parcelable. writeToParcel writes the five fields in a fixed order, and
 * the Parcel constructor, which CREATOR calls, reads them back in that same order. The two orders
 * must stay identical, or each field would receive another field's value.
 */
package com.tortalix.business.patientinfo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class NursingTabItem implements Parcelable {
    private String range;
    private String sort;
    private String value;
    private String show;
    private String id;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field has to be added
     * at the same position in both places.
     */
    protected NursingTabItem(Parcel in) {
        range = in.readString();
        sort = in.readString();
        value = in.readString();
        show = in.readString();
        id = in.readString();
    }

    /**
     * Android looks up this field by name to rebuild instances from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<NursingTabItem> CREATOR = new Creator<NursingTabItem>() {
        @Override
        public NursingTabItem createFromParcel(Parcel in) {
            return new NursingTabItem(in);
        }

        @Override
        public NursingTabItem[] newArray(int size) {
            return new NursingTabItem[size];
        }
    };

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @NonNull
    @Override
    public String toString() {
        return "NursingTabItem{" +
                "range='" + range + '\'' +
                ", sort='" + sort + '\'' +
                ", value='" + value + '\'' +
                ", show='" + show + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(range);
        dest.writeString(sort);
        dest.writeString(value);
        dest.writeString(show);
        dest.writeString(id);
    }
}
