/*
 * Carries the value, type and storage key for one RuntimeInfoManager single-object read or write,
 * built only through static factories. Default keys are the class name, so a set with a com.a.Foo
 * and a get for Foo.class meet under "com.a.Foo".
 */
package com.tortalix.lib.common.runtime_info;

import android.support.annotation.NonNull;

import com.tortalix.lib.common.util.UnCheckCast;

/**
 * 运行时信息操作实体
 */
public class RuntimeInfoOp<T> {
    T value;

    Class<T> type;

    String key;

    private RuntimeInfoOp() {
    }

    private RuntimeInfoOp(@NonNull Class<T> type, String key) {
        this.type = type;
        this.key = key;
    }

    private RuntimeInfoOp(@NonNull T value, String key) {
        this.value = value;
        this.type = UnCheckCast.safeCast(value.getClass());
        this.key = key;
    }

    public static <T> RuntimeInfoOp<T> newGetInstance(@NonNull Class<T> clz) {
        return newGetInstance(clz, clz.getName());
    }

    public static <T> RuntimeInfoOp<T> newGetInstance(@NonNull Class<T> clz, @NonNull String key) {
        return new RuntimeInfoOp<>(clz, key);
    }

    public static <T> RuntimeInfoOp<T> newSetInstance(@NonNull T value) {
        // The key comes from the runtime class, so a subclass value is stored under the subclass's
        // name and a get for the parent class does not find it.
        return newSetInstance(value, value.getClass().getName());
    }

    public static <T> RuntimeInfoOp<T> newSetInstance(@NonNull T value, @NonNull String key) {
        return new RuntimeInfoOp<>(value, key);
    }
}
