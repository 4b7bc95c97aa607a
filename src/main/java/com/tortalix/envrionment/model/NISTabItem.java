/*
 * Parcelable item for a tab entry holding five String fields: range, sort, value, show and id. The
 * only declared constructor reads from a Parcel, so Java code outside the class gets instances by
 * unparceling or through code that builds objects without calling a constructor. sort is kept as
 * text, so numeric ordering needs a conversion done by the caller.
 */
package com.tortalix.envrionment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class NISTabItem implements Parcelable {

    private String range;
    /**
     * 排序
     */
    private String sort;
    private String value;
    /**
     * 名称
     */
    private String show;
    private String id;

    /**
     * Protected and the only constructor; reads range, sort, value, show and id in the same order
     * writeToParcel uses.
     */
    protected NISTabItem(Parcel in) {
        range = in.readString();
        sort = in.readString();
        value = in.readString();
        show = in.readString();
        id = in.readString();
    }

    /**
     * Raw Creator whose methods delegate to the Parcel constructor and size a typed array.
     */
    public static final Creator<NISTabItem> CREATOR = new Creator() {
        @Override
        public NISTabItem createFromParcel(Parcel in) {
            return new NISTabItem(in);
        }

        @Override
        public NISTabItem[] newArray(int size) {
            return new NISTabItem[size];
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
        // Labels the output NursingTabItem, not the class name, so logs show that label.
        return "NursingTabItem{" +
                "range='" + range + '\'' +
                ", sort='" + sort + '\'' +
                ", value='" + value + '\'' +
                ", show='" + show + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor.
        dest.writeString(range);
        dest.writeString(sort);
        dest.writeString(value);
        dest.writeString(show);
        dest.writeString(id);
    }
}
