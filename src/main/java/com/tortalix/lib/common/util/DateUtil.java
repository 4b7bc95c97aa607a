/*
 * Formats, parses and compares dates, and maps null or unparsable input to empty strings, null or
 * false instead of throwing.
 */
package com.tortalix.lib.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String dateFormat(Date date, String pattern) {
        // A new SimpleDateFormat for each call, since instances of that class cannot be shared
        // between threads.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String dateFormat(Calendar calendar, String pattern) {
        return calendar == null ? "" : dateFormat(calendar.getTime(), pattern);
    }

    /**
     * 解析失败返回null
     */
    public static Date dateParse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing;
            // e.g. month 13 with pattern yyyy-MM parses as January of the next year.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 由一种格式转为另一种格式, 解析失败返回空字符串
     */
    public static String dateReformat(String date, String fromPattern, String toPattern) {
        // A failed parse gives null, which dateFormat turns into an empty string.
        return dateFormat(dateParse(date, fromPattern), toPattern);
    }

    /**
     * 当天零点的毫秒数
     */
    public static long floorDate(Date date) {
        // Uses the default time zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        // Compares the local-midnight values of both times, so two moments an hour apart on either
        // side of midnight count as different days.
        return floorDate(new Date(timeMillis1)) == floorDate(new Date(timeMillis2));
    }

    public static boolean isToday(String date, String pattern) {
        Date d = dateParse(date, pattern);
        // A null or unparsable date gives false.
        return d != null && isSameDay(d.getTime(), System.currentTimeMillis());
    }
}
