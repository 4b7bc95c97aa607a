package com.tortalix.lib.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON与对象的互相转换
 */
public final class JSON {

    private static final Gson gson = new Gson();

    private JSON() {
    }

    /**
     * 对象转为JSON字符串
     */
    public static String create(Object object) {
        return gson.toJson(object);
    }

    /**
     * JSON字符串转为对象, 格式有误时抛出运行时异常
     */
    public static <T> T parse(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    /**
     * 取jsonObject中key对应的值转为对象, key不存在时返回null
     */
    public static <T> T parse(JSONObject jsonObject, String key, Class<T> clz) {
        Object value = jsonObject.opt(key);
        return value == null || value == JSONObject.NULL ? null : parse(value.toString(), clz);
    }

    /**
     * JSON数组字符串转为列表, 空字符串返回空列表
     */
    public static <T> List<T> parseArray(String json, Class<T> clz) {
        List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, clz).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * 取jsonObject中key对应的数组转为列表, key不存在时返回空列表
     */
    public static <T> List<T> parseArray(JSONObject jsonObject, String key, Class<T> clz) {
        Object value = jsonObject.opt(key);
        return value == null || value == JSONObject.NULL ? new ArrayList<T>() : parseArray(value.toString(), clz);
    }

    /**
     * 转换失败时返回null
     */
    public static <T> T parseIgnoreException(String json, Class<T> clz) {
        try {
            return parse(json, clz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 转换失败时返回空列表
     */
    public static <T> List<T> parseArrayIgnoreException(String json, Class<T> clz) {
        try {
            return parseArray(json, clz);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}
