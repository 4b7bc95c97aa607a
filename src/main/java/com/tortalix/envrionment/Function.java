/*
 * Keeps a list of FunctionItem entries and answers whether given items are all in it.
 * updateFunctionList replaces the in-memory list and saves it through RuntimeInfoManager. contains
 * reads the in-memory list and reloads it from RuntimeInfoManager when it is empty, so a new
 * process picks up the last saved list on its first check. Pad and Phone group the FunctionItem
 * constants that callers pass to contains.
 */
package com.tortalix.envrionment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tortalix.envrionment.model.FunctionItem;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.runtime_info.RuntimeInfoManager;

import java.util.ArrayList;
import java.util.List;

public class Function {

    /**
     * Process-wide copy of the saved list. Empty means not yet loaded, so if the saved list is
     * itself empty, every contains call reads RuntimeInfoManager again.
     */
    private static List<FunctionItem> cachedItems = new ArrayList<>();

    /**
     * The cache is cleared and refilled with newList's elements rather than holding newList
     * itself, so items the caller later adds to or removes from newList do not reach the cache.
     */
    public static void updateFunctionList(Context context, @NonNull List<FunctionItem> newList) {
        cachedItems.clear();
        cachedItems.addAll(newList);
        RuntimeInfoManager.setList(context, newList, FunctionItem.class, true);
    }

    /**
     * Returns true only when every argument is in the list, checked with List.contains and
     * therefore with FunctionItem's equals; the loop stops at the first miss. With no arguments
     * the result stays true. For example, contains(ctx, Pad.VOICE, Pad.VOICE_ORDER) is false when
     * the list holds VOICE but not VOICE_ORDER.
     */
    public static boolean contains(Context context, FunctionItem... function) {
        boolean functionEnable = true;
        if (cachedItems.isEmpty()) {
            cachedItems.clear();
            cachedItems.addAll(RuntimeInfoManager.getList(context, FunctionItem.class, true));
        }
        for (FunctionItem func : function) {
            functionEnable = cachedItems.contains(func);
            if (!functionEnable) {
                break;
            }
        }
        L.d("", "functionEnable - " + functionEnable, "function = ", function);
        return functionEnable;
    }

    public interface Pad {
        /**
         * Eight-character codes extend a four-character one, as VOICE_HOT_KEY's 00070001 extends
         * VOICE's 0007. Interface fields are implicitly public static final, so each constant is
         * one shared instance.
         */
        FunctionItem DEPTS_PATIENT = new FunctionItem("0001", "查房");
        FunctionItem CASE_DISCUSSION = new FunctionItem("0002", "病例讨论");
        FunctionItem CASE_DISCUSSION_OTHER = new FunctionItem("00020002", "死亡/危重病例讨论");
        FunctionItem COMPLEX_SEARCH = new FunctionItem("0003", "查询");
        FunctionItem OFFLINE_DOWNLOAD = new FunctionItem("0004", "下载");
        FunctionItem APPROVAL = new FunctionItem("0005", "审批");
        FunctionItem WATERMARK = new FunctionItem("0006", "水印");
        FunctionItem VOICE = new FunctionItem("0007", "语音");
        FunctionItem VOICE_HOT_KEY = new FunctionItem("00070001", "语音快捷键");
        FunctionItem VOICE_ORDER = new FunctionItem("00070002", "语音医嘱");
        FunctionItem ORDER_ENTRY = new FunctionItem("0008", "医嘱录入");
        FunctionItem ORDER_DC_STOP = new FunctionItem("00080001", "DC与停止医嘱");
        FunctionItem LIS_APPLY_FORM_ENTRY = new FunctionItem("00080002", "检验申请单录入");
        FunctionItem RIS_APPLY_FORM_ENTRY = new FunctionItem("00080003", "检查申请单录入");
        FunctionItem EMR_ENTRY = new FunctionItem("0009", "病历录入");
        FunctionItem EMR_PROGRESS_ENTRY = new FunctionItem("00090001", "病程录入");
        FunctionItem EMR_PROGRESS_ENTRY_ATTACHMENT = new FunctionItem("00090002", "多媒体病历录入");
        FunctionItem NIS_ENTRY = new FunctionItem("0010", "体征录入");
        FunctionItem NIS_ENTRY_SUB = new FunctionItem("00100001", "体征录入");
        FunctionItem INTERCONNECTION = new FunctionItem("0012", "互联互通");
        FunctionItem NOTE_VIDEO = new FunctionItem("0013", "视频便签");
        FunctionItem BEHAVIOR_ANALYZE = new FunctionItem("0015", "医疗行为分析");
    }

    public interface Phone {
        /**
         * Every code here starts with X, so no code equals a Pad code. Eight-character codes again
         * extend a four-character one, as X005X001 extends APPROVAL's X005.
         */
        FunctionItem DEPTS_PATIENT = new FunctionItem("X001", "查房");
        FunctionItem CASE_DISCUSSION = new FunctionItem("X002", "病例讨论");
        FunctionItem COMPLEX_SEARCH = new FunctionItem("X003", "查询");
        FunctionItem APPROVAL = new FunctionItem("X005", "审批");
        FunctionItem WATERMARK = new FunctionItem("X006", "水印");
        FunctionItem VOICE = new FunctionItem("X007", "语音");
        FunctionItem VOICE_HOT_KEY = new FunctionItem("X007X001", "语音快捷键");
        FunctionItem CONSULTATION = new FunctionItem("X008", "移动会诊");
        FunctionItem CHECK_DEVICE_PERMISSIONS = new FunctionItem("X014", "手机登录校验");
        FunctionItem CHECK_ANTIBIOTIC_PERMISSIONS = new FunctionItem("X005X001", "抗生素审批");
        FunctionItem CHECK_UNFILE_PERMISSIONS = new FunctionItem("X005X002", "病历归档撤销审批");
        FunctionItem EMR_PROGRESS_ENTRY = new FunctionItem("X009X001", "病程录入");
        FunctionItem BEHAVIOR_ANALYZE = new FunctionItem("X015", "医疗行为分析");
        FunctionItem MEDICAL_SMART = new FunctionItem("X016", "医务通");
    }

}
