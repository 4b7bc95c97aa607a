/*
 * Thin static wrappers that pass each call to DateUtils under other names, so parsing, formatting
 * and age rules match it exactly; getAgeText adds unit only to whole-year ages.
 */
package com.android.sys.utils;

import java.util.Date;

/**
 * Same rules as DateUtils.
 */
public class DateUtil {

    public static String getAgeText(String birthday, String unit) {
        return DateUtils.getAge(birthday, unit);
    }

    public static String formatDateTime(Date date) {
        return DateUtils.formatDateTime(date);
    }

    public static String formatDate(Date date, String pattern) {
        return DateUtils.format(date, pattern);
    }

    public static String formatDateString(String text, String pattern) {
        return DateUtils.format(text, pattern);
    }

    public static long toTimestamp(String text) {
        return DateUtils.toMillis(text);
    }
}
