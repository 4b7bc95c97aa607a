/*
 * Converts between server time text, Date, Calendar and milliseconds in the default time zone, and
 * works out day, month and age differences from them. Each parse and format builds a new
 * SimpleDateFormat with Locale.CHINA, so no formatter state is shared between threads. Day
 * differences are measured between local midnights and then rounded, so a day made shorter or
 * longer by a clock change still counts as one.
 */
package com.android.sys.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期解析、格式化与年龄。服务器时间文本为 yyyy-MM-dd HH:mm:ss(也接受 yyyy-MM-dd HH:mm 与 yyyy-MM-dd)。
 * 解析失败返回 null(毫秒为 0)，格式化 null 得到空串。
 */
public class DateUtils {

    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_MINUTE = "yyyy-MM-dd HH:mm";
    /**
     * Index 0 is Sunday; getWeekDay shifts Calendar's Sunday-based 1 to 7 into this order.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    // ---- parse ----

    public static Date parse(String text, String pattern) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default and parses from the start of the text, so
            // out-of-range fields roll over and characters after a full match are ignored.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 依次按 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd 解析。
     */
    public static Date parse(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        String trimmed = text.trim();
        // Only one pattern is tried, chosen by the trimmed length: over 16 chars uses DATE_TIME,
        // 11 to 16 chars such as 2020-01-02 08:30 uses DATE_MINUTE, and 10 or fewer uses DATE.
        String pattern = trimmed.length() > 16 ? DATE_TIME : trimmed.length() > 10 ? DATE_MINUTE : DATE;
        return parse(trimmed, pattern);
    }

    public static long toMillis(String text) {
        Date date = parse(text);
        return date == null ? 0 : date.getTime();
    }

    /**
     * month 从 0 起。
     */
    public static long toMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields first, so the result is local midnight of that day rather
        // than the current time on it.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    // ---- format ----

    /**
     * pattern 为 null 或空时用 DATE_MINUTE。
     */
    public static String format(Date date, CharSequence pattern) {
        // A null date gives an empty string before the pattern is looked at.
        return date == null ? "" : new SimpleDateFormat(StringUtils.isEmpty(pattern) ? DATE_MINUTE : pattern.toString(), Locale.CHINA).format(date);
    }

    public static String format(Date date) {
        return format(date, DATE);
    }

    /**
     * 把服务器时间文本改成 pattern 的样式。
     */
    public static String format(String text, String pattern) {
        return format(parse(text), pattern);
    }

    public static String formatDate(String text) {
        return format(text, DATE);
    }

    /**
     * month 从 1 起，得到 yyyy-MM-dd。
     */
    public static String formatDate(int year, int month, int day) {
        // Plain zero padding with no calendar check: (2020, 1, 2) gives 2020-01-02, and (2020, 13,
        // 40) is printed as given.
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }

    public static String formatDate(String text, String fromPattern, String toPattern) {
        // fromPattern must match the text; a mismatch or empty text gives an empty string.
        return format(parse(text, fromPattern), toPattern);
    }

    public static String formatDateTime(Date date) {
        return format(date, DATE_MINUTE);
    }

    public static String formatTime(long millis) {
        return formatDateTime(new Date(millis));
    }

    /**
     * 服务器时间文本到分钟，如 2020-01-02 08:30。
     */
    public static String formatTime(String text) {
        return format(text, DATE_MINUTE);
    }

    /**
     * 请求时间到分钟；无法解析时用 defValue。
     */
    public static String formatRequestTime(String text, String defValue) {
        Date date = parse(text);
        // Unlike formatTime(String), a failed parse gives defValue instead of an empty string.
        return date == null ? defValue : format(date, DATE_MINUTE);
    }

    /**
     * 同一天的时段：2020-01-02 08:00-08:30；跨天时两端都写全。
     */
    public static String formatPeriod(String start, String end) {
        Date from = parse(start);
        Date to = parse(end);
        if (from == null || to == null) {
            // If either side cannot be parsed, the other is printed alone: a bad end gives just
            // the start, a bad start gives a leading dash as in -2020-01-02 08:30, and two bad
            // sides give an empty string.
            return format(from, DATE_MINUTE) + (to == null ? "" : "-" + format(to, DATE_MINUTE));
        }
        // The days are compared through their yyyy-MM-dd text in the local zone.
        boolean sameDay = format(from, DATE).equals(format(to, DATE));
        return format(from, DATE_MINUTE) + "-" + format(to, sameDay ? "HH:mm" : DATE_MINUTE);
    }

    /**
     * 今天的显示 HH:mm，昨天显示“昨天 HH:mm”，更早的显示日期；text 无法解析时用 defValue。
     */
    public static String toFriendlyTime(String text, String defValue) {
        Date date = parse(text);
        if (date == null) {
            return defValue;
        }
        // Counts the midnights from the date to now; a future date gives a negative count and,
        // like two or more days back, falls through to the plain date.
        int days = dayDiff(date, new Date());
        if (days == 0) {
            return format(date, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + format(date, "HH:mm");
        }
        return format(date, DATE);
    }

    public static String now(String pattern) {
        return format(new Date(), pattern);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String getCurrentDate() {
        return now(DATE);
    }

    /**
     * 今天起第 offset 天的 MM月dd日。
     */
    public static String getDateText(int offset) {
        // Negative offsets count back, so -1 gives yesterday's month and day.
        return format(daysFromNow(offset), "MM月dd日");
    }

    // ---- calendar ----

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over month and year ends: adding 1 to January 31 gives February 1.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date daysFromNow(int days) {
        return addDays(new Date(), days);
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 两个日期相隔的自然日数(end 在后为正)。
     */
    public static int daysBetween(Date start, Date end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.CHINA);
        // Formatting and parsing again drops the time of day: 2020-01-01 23:59 to 2020-01-02 00:01
        // counts as 1, not 0.
        long diff = format.parse(format.format(end)).getTime() - format.parse(format.format(start)).getTime();
        // Rounding absorbs a 23- or 25-hour day around a clock change, which a plain cast would
        // cut down to 0.
        return (int) Math.round(diff / (24 * 3600 * 1000.0));
    }

    private static int dayDiff(Date start, Date end) {
        // Same count as daysBetween, but through Calendar, so no ParseException can arise; the
        // result is negative when end falls on an earlier day.
        long diff = startOfDay(end).getTimeInMillis() - startOfDay(start).getTimeInMillis();
        return (int) Math.round(diff / (24 * 3600 * 1000.0));
    }

    /**
     * 两个日期文本相隔的整月数。
     */
    public static int monthsBetween(String start, String end, String pattern) {
        Date from = parse(start, pattern);
        Date to = parse(end, pattern);
        if (from == null || to == null) {
            return 0;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(from);
        Calendar b = Calendar.getInstance();
        b.setTime(to);
        // The day of month is ignored: 2020-01-31 to 2020-02-01 counts 1 month, and 2020-01-01 to
        // 2020-01-31 counts 0.
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }

    /**
     * 本月第一天 0 点。
     */
    public static Date getMonthStart() {
        Calendar calendar = startOfDay(new Date());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 本月最后一天 23:59:59。
     */
    public static Date getMonthEnd() {
        Calendar calendar = startOfDay(new Date());
        // getActualMaximum gives this month's real length, such as 29 in February 2020.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Adding 86399 seconds from midnight lands on 23:59:59 with milliseconds at 0.
        calendar.add(Calendar.SECOND, 24 * 3600 - 1);
        return calendar.getTime();
    }

    /**
     * months 个月前那个月的第一天 0 点。
     */
    public static Date getMonthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getMonthStart());
        // Counting back from the first of the month avoids day clamping: in March, months 1 gives
        // February 1.
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }

    public static boolean isAfter(Calendar a, Calendar b) {
        // Strictly later; equal times give false.
        return a.after(b);
    }

    /**
     * 日期落在明天。
     */
    public static boolean isTomorrow(Date date) {
        // The count from today to the date is 1 only when the date falls on tomorrow's calendar
        // day, at any hour.
        return date != null && dayDiff(new Date(), date) == 1;
    }

    /**
     * 日期不晚于今天。
     */
    public static boolean checkDate(Date date) {
        // A count of zero or more from the date to today means the date's day is today or earlier,
        // so any time later today still passes.
        return date != null && dayDiff(date, new Date()) >= 0;
    }

    // ---- week ----

    /**
     * dayOfWeek 为 Calendar.DAY_OF_WEEK(周日为 1)。
     */
    public static String getWeekDay(int dayOfWeek) {
        // Expects 1 to 7: 1 (Sunday) maps to index 0, and 7 (Saturday) to 13 % 7 = 6.
        return WEEK[(dayOfWeek + 6) % 7];
    }

    public static String getWeekDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
    }

    // ---- age ----

    /**
     * 周岁；不满一岁时为“N个月”，不满一个月为“N天”。
     */
    public static String calculateAge(Date birthday) {
        if (birthday == null) {
            return "";
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        // A birth day of month later than today's means the current month is not complete, so one
        // month is taken back.
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        // A negative month count borrows a year: born 2019-05-20, on 2020-05-10 the 1 year and -1
        // months become 0 years and 11 months, giving 11个月.
        if (months < 0) {
            years--;
            months += 12;
        }
        if (years > 0) {
            // Whole years are returned as bare digits; getAge(birthday, unit) relies on this to
            // decide whether to add a unit.
            return String.valueOf(years);
        }
        if (months > 0) {
            return months + "个月";
        }
        // Less than one full month shows the calendar days since birth, never below 0.
        return Math.max(0, dayDiff(birthday, new Date())) + "天";
    }

    public static String getAge(String birthday) {
        return calculateAge(parse(birthday));
    }

    /**
     * 年龄加单位(只在按年计时加 unit)。
     */
    public static String getAge(String birthday, String unit) {
        String age = calculateAge(parse(birthday));
        // Only the bare-number form ends in a digit: 12 becomes 12 plus the unit, while the month
        // and day forms and the empty string stay unchanged.
        return age.length() == 0 || !Character.isDigit(age.charAt(age.length() - 1)) ? age : age + unit;
    }

    public static String getAgeText(String birthday) {
        return getAge(birthday, "岁");
    }

    public static String getAgeText(Date birthday) {
        // Passing through yyyy-MM-dd text drops the birthday's time of day; a null date formats to
        // an empty string and so gives an empty age.
        return getAge(format(birthday, DATE), "岁");
    }

    /**
     * 从 date 到今天的整年数(工作年限)。
     */
    public static int yearsUntilNow(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        // One year is taken off while this year's anniversary month and day have not yet been
        // reached.
        if (now.get(Calendar.MONTH) < from.get(Calendar.MONTH) || now.get(Calendar.MONTH) == from.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        return Math.max(0, years);
    }
}
