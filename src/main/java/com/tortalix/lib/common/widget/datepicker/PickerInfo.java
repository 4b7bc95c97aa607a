package com.tortalix.lib.common.widget.datepicker;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.util.Calendar;

/**
 * 日期选择器初始化信息的类
 */
public class PickerInfo {
  /**
   * Package-private fields that DateTimePicker.initStyle reads directly.
   */
  boolean isTimeSelect;
  boolean isRangeSelect;
  long minDate;
  long maxDate;
  long beginTime;
  long endTime;
  boolean hideDay;

  /**
   * Uses the builder defaults: now for begin and end, and 1900 to 2100 for the range.
   */
  public PickerInfo() {
    this(new Builder());
  }

  /**
   * 适配器的信息
   *
   * @param builder 该类的builder
   */
  public PickerInfo(Builder builder) {
    // Values are copied, so later builder calls do not change this object.
    this.isRangeSelect = builder.rangeSelect;
    this.isTimeSelect = builder.timeSelect;
    this.minDate = builder.minDate;
    this.maxDate = builder.maxDate;
    this.beginTime = builder.beginTime;
    this.endTime = builder.endTime;
    this.hideDay = builder.hideDay;
  }

  @NonNull
  @Override
  public String toString() {
    return "PickerInfo{" +
      "isTimeSelect=" + isTimeSelect +
      ", isRangeSelect=" + isRangeSelect +
      ", minDate=" + minDate +
      ", maxDate=" + maxDate +
      ", beginTime=" + beginTime +
      ", endTime=" + endTime +
      ", hideDay=" + hideDay +
      '}';
  }

  /**
   * No setter checks order. min, begin, end and max pass through as given, and a min after the max
   * is not rejected.
   */
  public static class Builder {
    boolean timeSelect;
    boolean rangeSelect;
    private long beginTime;
    private long endTime;
    long minDate;
    long maxDate;
    private boolean hideDay;

    /**
     * Each set call below changes only year, month and day, so both bounds keep the current time
     * of day. Building at 14:30 gives a minimum of 1900-01-01 14:30 in the default time zone.
     */
    public Builder() {
      Calendar calendar = Calendar.getInstance();
      beginTime = calendar.getTimeInMillis();
      endTime = calendar.getTimeInMillis();
      // Month 0 is January.
      calendar.set(1900, 0, 1);
      minDate = calendar.getTimeInMillis();
      calendar.set(2100, 0, 1);
      maxDate = calendar.getTimeInMillis();
    }

    /**
     * 选择是否需要时分（默认false）
     *
     * @param timeSelect 是否需要时分
     * @return Builder
     */
    public Builder setTimeSelect(boolean timeSelect) {
      this.timeSelect = timeSelect;
      return this;
    }

    /**
     * 选择是否需要范围（默认false）
     *
     * @param rangeSelect 是否需要范围
     * @return Builder
     */
    public Builder setRangeSelect(boolean rangeSelect) {
      this.rangeSelect = rangeSelect;
      return this;
    }

    /**
     * 设置可选最小日期时间（默认1900-01-01）
     *
     * @param date 最小日期时间
     * @return Builder
     */
    public Builder setMinDate(long date) {
      this.minDate = date;
      return this;
    }

    /**
     * 设置可选最小日期时间（默认1900-01-01）
     *
     * @param dateStr    格式化的时间字符串
     * @param dateFormat 时间格式
     * @return Builder
     */
    public Builder setMinDate(String dateStr, boolean dateFormat) {
      // true selects DateFormatHolder.dateFormat and false selects dateTimeFormat, whichever is
      // current now, so setDateFormat must be called first. On a ParseException the previous value
      // is kept.
      try {
        if (dateFormat) {
          minDate = DateFormatHolder.dateFormat.parse(dateStr).getTime();
        } else {
          minDate = DateFormatHolder.dateTimeFormat.parse(dateStr).getTime();
        }
      } catch (ParseException ignore) {
      }
      return this;
    }

    /**
     * 设置可选最小日期（默认1900-01-01）
     *
     * @param year       年
     * @param month      月
     * @param dayOfMonth 日
     * @return Builder
     */
    public Builder setMinDate(int year, int month, int dayOfMonth) {
      // month is zero-based and the calendar is lenient, so (2020, 12, 1) becomes 2021-01-01. The
      // time of day stays that of now.
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, dayOfMonth);
      minDate = calendar.getTimeInMillis();
      return this;
    }

    /**
     * 设置可选最小日期（默认1900-01-01）
     *
     * @param year        年
     * @param month       月
     * @param dayOfMonth  日
     * @param hourOfDay   时
     * @param minuteOfDay 分
     * @return Builder
     */
    public Builder setMinDate(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfDay) {
      Calendar calendar = Calendar.getInstance();
      // Seconds and milliseconds remain those of now.
      calendar.set(year, month, dayOfMonth, hourOfDay, minuteOfDay);
      minDate = calendar.getTimeInMillis();
      return this;
    }

    /**
     * 设置可选最大日期（默认2100-01-01）
     *
     * @param date 最大日期
     * @return Builder
     */
    public Builder setMaxDate(long date) {
      maxDate = date;
      return this;
    }

    /**
     * 设置可选最大日期（默认2100-01-01）
     *
     * @param dateStr    格式化的时间字符串
     * @param dateFormat 时间格式
     * @return Builder
     */
    public Builder setMaxDate(String dateStr, boolean dateFormat) {
      // Same parsing rules as the String form of setMinDate.
      try {
        if (dateFormat) {
          maxDate = DateFormatHolder.dateFormat.parse(dateStr).getTime();
        } else {
          maxDate = DateFormatHolder.dateTimeFormat.parse(dateStr).getTime();
        }
      } catch (ParseException ignore) {
      }
      return this;
    }

    /**
     * 设置可选最大日期（默认2100-01-01）
     *
     * @param year       年
     * @param month      月
     * @param dayOfMonth 日
     * @return Builder
     */
    public Builder setMaxDate(int year, int month, int dayOfMonth) {
      // Same zero-based, lenient rules and current time of day as the three-argument setMinDate.
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, dayOfMonth);
      maxDate = calendar.getTimeInMillis();
      return this;
    }

    /**
     * 设置可选最大日期（默认2100-01-01）
     *
     * @param year        年
     * @param month       月
     * @param dayOfMonth  日
     * @param hourOfDay   时
     * @param minuteOfDay 分
     * @return Builder
     */
    public Builder setMaxDate(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfDay) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, dayOfMonth, hourOfDay, minuteOfDay);
      maxDate = calendar.getTimeInMillis();
      return this;
    }

    /**
     * 设置开始时间（默认当前时间）
     *
     * @param dateStr    格式化的时间字符串
     * @param dateFormat 时间格式
     * @return Builder
     */
    public Builder setBeginTime(String dateStr, boolean dateFormat) {
      // Same parsing rules as setMinDate; a failed parse keeps the current time.
      try {
        if (dateFormat) {
          beginTime = DateFormatHolder.dateFormat.parse(dateStr).getTime();
        } else {
          beginTime = DateFormatHolder.dateTimeFormat.parse(dateStr).getTime();
        }
      } catch (ParseException ignore) {
      }
      return this;
    }

    /**
     * 设置开始时间（默认当前时间）
     *
     * @param year        年
     * @param month       月
     * @param dayOfMonth  日
     * @return Builder
     */
    public Builder setBeginTime(int year, int month, int dayOfMonth) {
      // Keeps the current time of day, which shows in the start time picker when time selection is
      // on.
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, dayOfMonth);
      beginTime = calendar.getTimeInMillis();
      return this;
    }

    /**
     * 设置开始时间（默认当前时间）
     *
     * @param year        年
     * @param month       月
     * @param dayOfMonth  日
     * @param hourOfDay   时
     * @param minuteOfDay 分
     * @return Builder
     */
    public Builder setBeginTime(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfDay) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, dayOfMonth, hourOfDay, minuteOfDay);
      beginTime = calendar.getTimeInMillis();
      return this;
    }

    /**
     * 设置开始时间（默认当前时间）
     *
     * @param date 日期
     * @return Builder
     */
    public Builder setBeginTime(long date) {
      beginTime = date;
      return this;
    }

    /**
     * 设置截止时间（默认当前时间）
     *
     * @param dateStr    格式化的时间字符串
     * @param dateFormat 时间格式
     * @return Builder
     */
    public Builder setEndTime(String dateStr, boolean dateFormat) {
      try {
        if (dateFormat) {
          endTime = DateFormatHolder.dateFormat.parse(dateStr).getTime();
        } else {
          endTime = DateFormatHolder.dateTimeFormat.parse(dateStr).getTime();
        }
      } catch (ParseException ignore) {
      }
      return this;
    }

    /**
     * 设置截止时间（默认当前时间）
     *
     * @param year        年
     * @param month       月
     * @param dayOfMonth  日
     * @return Builder
     */
    public Builder setEndTime(int year, int month, int dayOfMonth) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, dayOfMonth);
      endTime = calendar.getTimeInMillis();
      return this;
    }

    /**
     * 设置截止时间（默认当前时间）
     *
     * @param year        年
     * @param month       月
     * @param dayOfMonth  日
     * @param hourOfDay   时
     * @param minuteOfDay 分
     * @return Builder
     */
    public Builder setEndTime(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfDay) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, dayOfMonth, hourOfDay, minuteOfDay);
      endTime = calendar.getTimeInMillis();
      return this;
    }

    /**
     * 设置截止时间（默认当前时间）
     *
     * @param date 日期
     * @return Builder
     */
    public Builder setEndTime(long date) {
      endTime = date;
      return this;
    }

    /**
     * 设置是否隐藏日显示
     *
     * @param hideDay 是否隐藏日显示
     * @return Builder
     */
    public Builder isHideDay(boolean hideDay) {
      // Hides only the day spinner. The day value still reaches PickResult.
      this.hideDay = hideDay;
      return this;
    }

    /**
     * 生成PickerInfo对象
     *
     * @return PickerInfo
     */
    public PickerInfo create() {
      return new PickerInfo(this);
    }
  }
}
