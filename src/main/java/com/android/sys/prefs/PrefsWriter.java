/*
 * Reads and writes Android SharedPreferences in two ways: static methods open a file by name
 * through the AppBootstrap application context on each call, while an instance keeps the one file
 * opened in its constructor. put chooses the editor method from the runtime type of the value and
 * turns other objects into strings, which get(file, key, Class) turns back into objects. Instance
 * writes use commit and return whether the write succeeded; the static put uses apply, so it
 * returns before the file is written and reports no result.
 */
package com.android.sys.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.syteza.ngaridoctor.AppBootstrap;

/**
 * SharedPreferences 读写。静态方法按文件名读写应用的偏好文件；实例绑定一个文件。
 * 字符串、布尔、整数、长整数、浮点按原类型保存，其余对象保存为 JSON（引用自身的对象按 Java 序列化保存）。
 */
public class PrefsWriter {

    /**
     * One Gson instance serves every conversion in both directions.
     */
    private static final Gson GSON = new Gson();
    /**
     * Marks a stored string as Base64 of Java-serialized bytes rather than JSON; get(file, key,
     * Class) checks for it before trying Gson.
     */
    private static final String SERIALIZED = "serialized:";

    private final SharedPreferences prefs;

    public PrefsWriter(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    public boolean clear() {
        return prefs.edit().clear().commit();
    }

    private static SharedPreferences prefs(String file) {
        return AppBootstrap.getInstance().getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        // A null value removes the key instead of storing anything.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Every other type, Double and collections included, is stored as a string: a Double
            // 1.5 becomes the JSON text 1.5 and is read back through get(file, key, Class), not
            // the typed getters.
            editor.putString(key, serialized(value));
        }
        editor.apply();
    }

    /**
     * An object as JSON; one that refers to itself (which JSON can't hold) as Base64 of its Java
     * serialization after SERIALIZED.
     */
    private static String serialized(Object value) {
        // Gson recurses into fields, so an object graph with a cycle overflows the stack; catching
        // that error switches to Java serialization.
        try {
            return GSON.toJson(value);
        } catch (StackOverflowError cycle) {
            try {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                return SERIALIZED + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (java.io.IOException e) {
                // Objects that Java serialization cannot write arrive here, so put throws instead
                // of storing anything.
                throw new IllegalArgumentException("can't be kept: " + value.getClass(), e);
            }
        }
    }

    /**
     * 按默认值的类型读取；没有保存过或类型不符时返回默认值。
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String file, String key, T defValue) {
        SharedPreferences sp = prefs(file);
        if (!sp.contains(key)) {
            return defValue;
        }
        // getAll gives the value with the type it was stored as, which the next check compares
        // with the default's class.
        Object value = sp.getAll().get(key);
        // A null default accepts any stored type; otherwise a mismatch, such as an Integer under a
        // key read with a String default, returns the default.
        if (defValue == null || defValue.getClass().isInstance(value)) {
            return (T) value;
        }
        return defValue;
    }

    /**
     * 读取保存的对象，String 原样返回，其余从 JSON 还原；没有时返回 null。
     */
    public static Object get(String file, String key, Class<?> cls) {
        Object value = prefs(file).getAll().get(key);
        // A missing key, or a value already of the requested class, is returned as it is.
        if (value == null || cls.isInstance(value)) {
            return value;
        }
        try {
            // Only values written by the serialization fallback carry the prefix; everything else
            // is treated as JSON.
            if (value.toString().startsWith(SERIALIZED)) {
                byte[] bytes = Base64.decode(value.toString().substring(SERIALIZED.length()), Base64.NO_WRAP);
                return new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes)).readObject();
            }
            return GSON.fromJson(value.toString(), cls);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(String file, String key, Class<T> cls) {
        return (T) get(file, key, cls);
    }

    public static String getString(String file, String key, String defValue) {
        return get(file, key, defValue);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        // The boolean default is boxed to Boolean, so only a key stored as a boolean is returned.
        return get(file, key, defValue);
    }

    public static int getInt(String file, String key, int defValue) {
        // Only a key stored as Integer matches; a Long stored under the key gives the default.
        return get(file, key, defValue);
    }

    public static long getLong(String file, String key, long defValue) {
        // Unlike getInt, any stored Number is widened, so a value put as Integer 5 reads back as
        // 5L, while a string such as "5" gives the default.
        Object value = prefs(file).getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }
}
