/*
 * Static checks on user input (phone, email, tax number, password length and characters, digits)
 * and a hex MD5 helper; each check handles null without throwing, and several trim or strip the
 * input before matching.
 */
package com.android.sys.utils;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 字符串校验与摘要。
 */
public class StringUtils {

    /**
     * Eleven digits in all: a 1 followed by ten more.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 统一社会信用代码 18 位，旧税号 15、17、20 位。
     */
    private static final Pattern TAX_NUMBER = Pattern.compile("^([0-9A-Z]{15}|[0-9A-Z]{17}|[0-9A-Z]{18}|[0-9A-Z]{20})$");
    /**
     * 密码只允许字母、数字和英文标点。
     */
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[\\x21-\\x7e]*$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNumeric(String str) {
        // Optional leading minus, then digits only: "-12" passes, while "+1", "1.5" and "-" fail;
        // length is unbounded, so a passing string may still overflow Integer.parseInt.
        return !isEmpty(str) && str.matches("-?\\d+");
    }

    /**
     * 手机号：去掉空格后 1 开头 11 位。
     */
    public static boolean isMobile(String str) {
        // Only spaces are stripped, so "138 0000 0000" passes, but tabs or dashes make it fail.
        return str != null && MOBILE.matcher(str.replace(" ", "")).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    public static boolean isTaxNumber(String str) {
        // Upper-casing first lets lowercase letters pass.
        return str != null && TAX_NUMBER.matcher(str.trim().toUpperCase()).matches();
    }

    /**
     * 密码长度 6 到 16 位。
     */
    public static boolean isPasswordLengthValid(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
    }

    public static boolean hasIllegalPasswordChar(String pwd) {
        // The class range excludes space and non-ASCII characters; an empty password matches, so
        // only null or such characters count as illegal.
        return pwd == null || !PASSWORD_CHARS.matcher(pwd).matches();
    }

    /**
     * 去掉引号与首尾空白，null 变成空串(如 WiFi 名 "\"name\"")。
     */
    public static String sanitize(String str) {
        return str == null ? "" : str.replace("\"", "").trim();
    }

    /**
     * 小写十六进制 MD5。
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes as two hex digits, so the result is 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
