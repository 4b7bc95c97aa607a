package com.tortalix.lib.common.util;

/**
 * 不做检查的类型转换
 */
public final class UnCheckCast {

    private UnCheckCast() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T safeCast(Object object) {
        return (T) object;
    }
}
