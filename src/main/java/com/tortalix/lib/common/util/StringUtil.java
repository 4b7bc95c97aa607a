package com.tortalix.lib.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public final class StringUtil {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private StringUtil() {
    }

    public static boolean isIncludeChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * URL编码, 编码失败时返回原文
     */
    public static String encodeToUTF8(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 拼音首字母大写, 不是字母时返回defaultLetter
     */
    public static String parsFirstLetterIneUpperCase(String str, String defaultLetter) {
        String py = CharacterParser.getInstance().getSelling(str);
        if (py.length() == 0) {
            return defaultLetter;
        }
        String first = py.substring(0, 1).toUpperCase();
        return first.matches("[A-Z]") ? first : defaultLetter;
    }
}
