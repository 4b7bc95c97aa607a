/*
 * Builds a list key from a class name, so com.a.User becomes "com.a.User[]".
 */
package com.tortalix.lib.common.runtime_info;

import android.support.annotation.NonNull;

/**
 * 类型名
 */

final class TypeKeys {
    static String arrayTypeName(@NonNull Class<?> clz) {
        return clz.getName() + "[]";
    }
}
