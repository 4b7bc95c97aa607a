/*
 * Holds one dated record with the day counts zyts and shts and a list of Other entries, each of
 * which pairs a numbered sign type with a value of any type.
 */
package com.tortalix.business.patientinfo.model;

import android.support.annotation.NonNull;

import java.util.List;

public class NISSign {

    private String date; // 日期
    private int zyts; // 住院天数
    /**
     * shts is a String while zyts is an int, so an unset zyts reads 0 but an unset shts reads
     * null.
     */
    private String shts; // 手术天数
    private List<Other> other; // 体征

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getZyts() {
        return zyts;
    }

    public void setZyts(int zyts) {
        this.zyts = zyts;
    }

    public String getShts() {
        return shts;
    }

    public void setShts(String shts) {
        this.shts = shts;
    }

    public List<Other> getOther() {
        return other;
    }

    public void setOther(List<Other> other) {
        this.other = other;
    }

    @NonNull
    @Override
    public String toString() {
        return "NISSign{" +
                "date='" + date + '\'' +
                ", zyts=" + zyts +
                ", shts='" + shts + '\'' +
                ", other=" + other +
                '}';
    }

    /**
     * value is declared as Object, so its runtime class depends on how it was filled. Callers must
     * check that class before casting it for a given type code.
     */
    public class Other {
        private int type; // 1：大便次数；2：排尿量；3：身高； 4：体重；5；入量；6：出量；7：今日入量；8：导尿； 9：胸腔闭式引流；10：引流量；11：饮食； 12：今日出量；13：尿失禁；15：术后天数；16：血压；17：引流液； 18：物理降温；19：血糖；
        private Object value;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        /**
         * value prints through its own toString, whatever class it turns out to be.
         */
        @NonNull
        @Override
        public String toString() {
            return "Other{" +
                    "type=" + type +
                    ", value=" + value +
                    '}';
        }
    }
}
