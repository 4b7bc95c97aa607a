package com.android.sys.utils;

import java.math.BigDecimal;

/**
 * 金额显示：保留两位小数，四舍五入；null 显示 0.00。
 */
public class MoneyUtils {

    public static String format(Double value) {
        if (value == null) {
            return "0.00";
        }
        return new BigDecimal(value.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
