package com.syteza.ngaridoctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Resident identity card numbers: the check of an 18-digit number (province, birth date, check
 * digit) and the sex and birth date a 15- or 18-digit number holds.
 */
public class CardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    public static class CardInfo {
        private final String sex;
        private final String birthday;

        CardInfo(String sex, String birthday) {
            this.sex = sex;
            this.birthday = birthday;
        }

        /** "男" or "女". */
        public String getSex() {
            return sex;
        }

        /** yyyy-MM-dd */
        public String getBirthday() {
            return birthday;
        }
    }

    /** "" for a valid 18-digit number, otherwise what is wrong with it. */
    public static String checkIdCard(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{17}[0-9Xx]")) {
            return "身份证号码应为18位";
        }
        if (!PROVINCES.contains("," + cardNo.substring(0, 2) + ",")) {
            return "身份证地区编码错误";
        }
        if (birthDate(cardNo.substring(6, 14)) == null) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (cardNo.charAt(i) - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(cardNo.charAt(17)) != CHECK_CODES[sum % 11]) {
            return "身份证校验码错误";
        }
        return "";
    }

    /** The sex and birth date of a 15- or 18-digit number, or null when it holds none. */
    public static CardInfo parseIdCard(String cardNo) {
        String birth;
        int sexDigit;
        if (cardNo != null && cardNo.matches("\\d{17}[0-9Xx]")) {
            birth = cardNo.substring(6, 14);
            sexDigit = cardNo.charAt(16) - '0';
        } else if (cardNo != null && cardNo.matches("\\d{15}")) {
            birth = "19" + cardNo.substring(6, 12);
            sexDigit = cardNo.charAt(14) - '0';
        } else {
            return null;
        }
        Date date = birthDate(birth);
        if (date == null) {
            return null;
        }
        return new CardInfo(sexDigit % 2 == 1 ? "男" : "女", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
    }

    private static Date birthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.after(new Date()) ? null : date;
        } catch (ParseException e) {
            return null;
        }
    }
}
