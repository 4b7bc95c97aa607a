/*
 * Carries the start and end fields read from DateTimePicker. The constructor derives epoch millis
 * and display strings from them once, using the default time zone and the formats DateFormatHolder
 * holds at that moment.
 */
package com.tortalix.lib.common.widget.datepicker;

import android.support.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择结果的模型类。
 */
public class PickResult {
    public boolean isTimeSelect;
    public boolean isRangeSelect;

    public long startTimeInMillis;
    public int startYear;
    /**
     * Zero-based month, as DatePicker.getMonth and Calendar use it, so 0 is the first month of the
     * year.
     */
    public int startMonth;
    public int startDay;
    public int startHour;
    public int startMinute;
    public String startTimeStr;

    public long endTimeInMillis;
    public int endYear;
    public int endMonth;
    public int endDay;
    public int endHour;
    public int endMinute;
    public String endTimeStr;

    /**
     * 选择结果的构造函数
     *
     * @param startYear     开始的年
     * @param startMonth    开始的月
     * @param startDay      开始的日
     * @param startHour     开始的时
     * @param startMinute   开始的分
     * @param endYear       截止的年
     * @param endMonth      截止的月
     * @param endDay        截止的日
     * @param endHour       截止的时
     * @param endMinute     截止的分
     * @param isRangeSelect 是否选择范围
     * @param isTimeSelect  是否选择时间
     */
    PickResult(int startYear, int startMonth, int startDay, int startHour, int startMinute,
               int endYear, int endMonth, int endDay, int endHour, int endMinute,
               boolean isRangeSelect, boolean isTimeSelect) {
        // Package-private, so only code in this package, such as DateTimePicker.getPickResult, can
        // build results.
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.isRangeSelect = isRangeSelect;
        this.isTimeSelect = isTimeSelect;

        // Calendar.getInstance starts at the current instant, and the five-argument set leaves
        // seconds and milliseconds untouched. Both millis values therefore carry the seconds and
        // milliseconds of the moment the result was built.
        Calendar calendar = Calendar.getInstance();
        calendar.set(this.startYear, this.startMonth, this.startDay,
                this.startHour, this.startMinute);
        this.startTimeInMillis = calendar.getTimeInMillis();

        // Reusing the calendar works because the end call overwrites every field the start call
        // set.
        calendar.set(this.endYear, this.endMonth, this.endDay,
                this.endHour, this.endMinute);
        this.endTimeInMillis = calendar.getTimeInMillis();

        // 获取时间的格式化字符串
        if (this.isTimeSelect) {
            // The date-time pattern is used only when the time pickers were shown; otherwise the
            // date-only pattern is used, so hour and minute count in the millis but not in the
            // strings. The formats are read here, so a later setDateFormat call leaves existing
            // results unchanged.
            this.startTimeStr = DateFormatHolder.dateTimeFormat.format(new Date(this.startTimeInMillis));
            this.endTimeStr = DateFormatHolder.dateTimeFormat.format(new Date(this.endTimeInMillis));
        } else {
            this.startTimeStr = DateFormatHolder.dateFormat.format(new Date(this.startTimeInMillis));
            this.endTimeStr = DateFormatHolder.dateFormat.format(new Date(this.endTimeInMillis));
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "PickResult{" +
                "isTimeSelect=" + isTimeSelect +
                ", isRangeSelect=" + isRangeSelect +
                ", startTimeInMillis=" + startTimeInMillis +
                ", startYear=" + startYear +
                ", startMonth=" + startMonth +
                ", startDay=" + startDay +
                ", startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", startTimeStr='" + startTimeStr + '\'' +
                ", endTimeInMillis=" + endTimeInMillis +
                ", endYear=" + endYear +
                ", endMonth=" + endMonth +
                ", endDay=" + endDay +
                ", endHour=" + endHour +
                ", endMinute=" + endMinute +
                ", endTimeStr='" + endTimeStr + '\'' +
                '}';
    }
}
