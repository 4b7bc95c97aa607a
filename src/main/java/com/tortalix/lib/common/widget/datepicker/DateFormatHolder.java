/*
 * Holds the two process-wide formats that PickResult uses to render picked times and that
 * PickerInfo.Builder uses to parse date strings. Callers swap them with setDateFormat and restore
 * the built-in patterns with reset.
 */
package com.tortalix.lib.common.widget.datepicker;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 用于提供时间格式转化的类。
 */
public class DateFormatHolder {
  private static final DateFormat defaultDateTimeFormat =
      new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
  private static final DateFormat defaultDateFormat =
      new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

  public static DateFormat dateTimeFormat = defaultDateTimeFormat;
  public static DateFormat dateFormat = defaultDateFormat;

  /**
   * A null or empty pattern leaves that format as it is, so one format can be changed without
   * touching the other.
   */
  public static void setDateFormat(String dateTimeFormatPattern, String dateFormatPattern) {
    if (!TextUtils.isEmpty(dateTimeFormatPattern)) {
      dateTimeFormat = new SimpleDateFormat(dateTimeFormatPattern, Locale.getDefault());
    }
    if (!TextUtils.isEmpty(dateFormatPattern)) {
      dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
    }
  }

  public static void reset() {
    dateTimeFormat = defaultDateTimeFormat;
    dateFormat = defaultDateFormat;
  }
}
