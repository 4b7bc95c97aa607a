/*
 * Stores chat message Detail records as JSON in Android SharedPreferences. There are two stores,
 * inquiry and consultation, and each file name includes the current chat user, so each account
 * gets its own files. Every put runs checkDetail, then serializes the Detail through JsonParse
 * under its id. Get and remove use that same id as the key. Writes go through apply, so they
 * return before the data reaches disk.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.sys.DevelopmentEnvironment;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.Detail;

/**
 * 消息详情持久化
 */

public class MessageStore {

    /**
     * The file is looked up again on every call rather than cached, so it follows whichever user
     * the chat client reports at that moment.
     */
    public static SharedPreferences getInquireSp() {
        return AppBootstrap.getInstance().getAppContext().getSharedPreferences("msg_detail" + EMClient.getInstance().getCurrentUser() + "_inqurie", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getConsultationSp() {
        return AppBootstrap.getInstance().getAppContext().getSharedPreferences("msg_detail" + EMClient.getInstance().getCurrentUser() + "_consultation", Context.MODE_PRIVATE);
    }

    public static void putInquire(Detail detail) {
        checkDetail(detail);
        SharedPreferences sp = getInquireSp();
        String json = JsonParse.getInstance().getJsonFromObject(detail);
        // Prefixing an empty string turns the int id into its decimal key: id 42 is stored under
        // "42". A second put with the same id replaces the earlier JSON.
        sp.edit().putString("" + detail.getId(), json).apply();
    }

    public static void putConsultation(Detail detail) {
        checkDetail(detail);
        SharedPreferences sp = getConsultationSp();
        String json = JsonParse.getInstance().getJsonFromObject(detail);
        sp.edit().putString("" + detail.getId(), json).apply();
    }

    /**
     * If the key is missing, an empty string goes straight to the JSON parser. The argument is
     * matched against the key written from Detail.getId().
     */
    public static Detail getInquireDetail(int mpiId) {
        SharedPreferences sp = MessageStore.getInquireSp();
        String json = sp.getString("" + mpiId, "");
        return JsonParse.getInstance().getObjectFromJson(json, Detail.class);
    }

    public static Detail getConsultationDetail(int mpiId) {
        SharedPreferences sp = MessageStore.getConsultationSp();
        String json = sp.getString("" + mpiId, "");
        return JsonParse.getInstance().getObjectFromJson(json, Detail.class);
    }

    /**
     * Rejects a Detail whose id or timestamp is zero or negative, or whose groupName is empty. In
     * the Release and Nnzhys environments it only logs, so the calling put still writes the
     * record. In any other environment it throws IllegalArgumentException and nothing is stored.
     */
    public static void checkDetail(Detail detail) {
        if (detail.getId() <= 0
                || detail.timestamp <= 0
                || TextUtils.isEmpty(detail.groupName)) {
            if (EnvironmentConfig.environment == DevelopmentEnvironment.Release
                    || EnvironmentConfig.environment == DevelopmentEnvironment.Nnzhys) {
                LogUtils.e("detail 属性不能为默认值");
            } else {
                throw new IllegalArgumentException("属性不能为默认值");
            }
        }
    }

    public static void removeInquire(int mpiId) {
        SharedPreferences sp = MessageStore.getInquireSp();
        sp.edit().remove("" + mpiId).apply();
    }

    public static void removeConsultation(int mpiId) {
        SharedPreferences sp = MessageStore.getConsultationSp();
        sp.edit().remove("" + mpiId).apply();
    }

    /**
     * Removes by the Detail's own id, the same key its put used.
     */
    public static void removeInquire(Detail detail) {
        removeInquire(detail.getId());
    }

    public static void removeConsultation(Detail detail) {
        removeConsultation(detail.getId());
    }

}
