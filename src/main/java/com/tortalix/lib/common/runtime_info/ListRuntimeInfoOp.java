/*
 * Carries the list, element type and storage key for one RuntimeInfoManager list read or write.
 * Private constructors leave the static factories as the only way to build one, and get instances
 * carry no list. The default key is the element class name plus "[]", so lists of com.a.User are
 * stored under "com.a.User[]" and never share a key with a single com.a.User.
 */
package com.tortalix.lib.common.runtime_info;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * List型 运行时信息操作实体
 */
public class ListRuntimeInfoOp<T> {

    /**
     * Null for instances made by newGetInstance.
     */
    List<T> list;

    Class<T> type;

    String key;

    private ListRuntimeInfoOp() {

    }

    private ListRuntimeInfoOp(@NonNull final Class<T> type, String key) {
        this.type = type;
        this.key = key;
    }

    private ListRuntimeInfoOp(@NonNull final List<T> list, @NonNull final Class<T> type, String key) {
        this.list = list;
        this.type = type;
        this.key = key;
    }

    public static <T> ListRuntimeInfoOp<T> newGetInstance(@NonNull final Class<T> type) {
        return newGetInstance(type, TypeKeys.arrayTypeName(type));
    }

    public static <T> ListRuntimeInfoOp<T> newGetInstance(@NonNull final Class<T> type, @NonNull String key) {
        return new ListRuntimeInfoOp<>(type, key);
    }

    public static <T> ListRuntimeInfoOp<T> newSetInstance(@NonNull final List<T> list,
            @NonNull final Class<T> type) {
        return newSetInstance(list, type, TypeKeys.arrayTypeName(type));
    }

    public static <T> ListRuntimeInfoOp<T> newSetInstance(@NonNull final List<T> list, @NonNull final Class<T> type,
            @NonNull String key) {
        return new ListRuntimeInfoOp<>(list, type, key);
    }
}
