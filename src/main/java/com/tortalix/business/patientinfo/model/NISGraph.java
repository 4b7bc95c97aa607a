/*
 * Holds the data for a vital-signs chart: the shown ranges for respiration (hx), pulse (mb) and
 * temperature (tw), an infusion time span, and a list of entries whose signs carry timed readings.
 * Every range setter and reading setter rounds its double to two decimal places, half-up, through
 * BigDecimal. The getters return the stored value unchanged, so values are rounded only when they
 * pass through a setter. The nested classes form the tree data -> GraphItem.signs ->
 * GraphSign.value -> SignValue.
 */
package com.tortalix.business.patientinfo.model;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.util.List;

public class NISGraph {

    private double hx_min; // 呼吸范围最小值
    private double hx_max; // 呼吸范围最大值
    private double mb_min; // 脉搏范围最小值
    private double mb_max; // 脉搏范围最大值
    private double tw_min; // 体温范围最小值
    private double tw_max; // 体温范围最大值
    private String times; // 输液时间区间
    private List<GraphItem> data; // 医嘱，护理，交班的时间+体征数据

    public double getHx_min() {
        return hx_min;
    }

    public void setHx_min(double hx_min) {
        // new BigDecimal(double) rounds the exact binary value of the double, so 36.125, which is
        // exactly representable, becomes 36.13. A NaN or infinite input throws
        // NumberFormatException.
        this.hx_min = new BigDecimal(hx_min).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public double getHx_max() {
        return hx_max;
    }

    public void setHx_max(double hx_max) {
        this.hx_max = new BigDecimal(hx_max).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public double getMb_min() {
        return mb_min;
    }

    public void setMb_min(double mb_min) {
        this.mb_min = new BigDecimal(mb_min).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public double getMb_max() {
        return mb_max;
    }

    public void setMb_max(double mb_max) {
        this.mb_max = new BigDecimal(mb_max).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public double getTw_min() {
        return tw_min;
    }

    public void setTw_min(double tw_min) {
        // Uses the same two-place half-up rounding as the other range setters, so 35.996 is stored
        // as 36.0.
        this.tw_min = new BigDecimal(tw_min).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public double getTw_max() {
        return tw_max;
    }

    public void setTw_max(double tw_max) {
        this.tw_max = new BigDecimal(tw_max).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public List<GraphItem> getData() {
        return data;
    }

    public void setData(List<GraphItem> data) {
        this.data = data;
    }

    /**
     * Prints every field, and data is rendered through each GraphItem's own toString, so the whole
     * tree appears in one string.
     */
    @NonNull
    @Override
    public String toString() {
        return "NISGraph{" +
                "hx_min=" + hx_min +
                ", hx_max=" + hx_max +
                ", mb_min=" + mb_min +
                ", mb_max=" + mb_max +
                ", tw_min=" + tw_min +
                ", tw_max=" + tw_max +
                ", times='" + times + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * One entry of the chart data. As an inner class, each instance belongs to an enclosing
     * NISGraph. zyts is an int and reads 0 when unset, while shts is a String and reads null.
     */
    public class GraphItem {
        private String date;
        private int zyts;
        private String shts;
        private GraphSign signs;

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

        public GraphSign getSigns() {
            return signs;
        }

        public void setSigns(GraphSign signs) {
            this.signs = signs;
        }

        @NonNull
        @Override
        public String toString() {
            return "GraphItem{" +
                    "date='" + date + '\'' +
                    ", zyts=" + zyts +
                    ", shts='" + shts + '\'' +
                    ", signs=" + signs +
                    '}';
        }
    }

    /**
     * Pairs one event type code with its list of readings; per the codes below, type 0 means
     * nothing is shown.
     */
    public class GraphSign {
        private int type; // 0：不显示；1：手术；2：转科或转入；3：出院；4：死亡；5：输液开始；6：输液结束
        private List<SignValue> value;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<SignValue> getValue() {
            return value;
        }

        public void setValue(List<SignValue> value) {
            this.value = value;
        }

        @NonNull
        @Override
        public String toString() {
            return "GraphSign{" +
                    "type=" + type +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * One timed reading that uses the same tw, mb and hx abbreviations as the range fields. Its
     * setters round the same way, so readings and ranges share the same two-place precision.
     */
    public class SignValue {
        private String time;
        private double tw;
        private double mb;
        private double hx;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public double getTw() {
            return tw;
        }

        public void setTw(double tw) {
            // For example, 37.456 is stored as 37.46, and a NaN input throws NumberFormatException
            // as in the range setters.
            this.tw = new BigDecimal(tw).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        public double getMb() {
            return mb;
        }

        public void setMb(double mb) {
            this.mb = new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        public double getHx() {
            return hx;
        }

        public void setHx(double hx) {
            this.hx = new BigDecimal(hx).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        @NonNull
        @Override
        public String toString() {
            return "SignValue{" +
                    "time='" + time + '\'' +
                    ", tw=" + tw +
                    ", mb=" + mb +
                    ", hx=" + hx +
                    '}';
        }
    }

}
