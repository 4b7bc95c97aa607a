/*
 * Starts speech initialisation only once the record-audio permission is held. init either
 * initialises at once or triggers a permission request, and the host must forward the permission
 * result to onRequestPermissionsCertaintyResult to finish the job. Both paths read the same config
 * item for the key passed to doInitSpeech.
 */
package com.tortalix.common.doctor.util;

import android.Manifest;
import android.content.Context;

import com.tortalix.envrionment.SYSConfig;

/**
 * 语音初始化: 先确保录音权限, 再以配置的应用标识(SPE01)初始化语音识别
 */
public class SpeechInitHelper {

    private static final int REQUEST_CODE_RECORD_AUDIO = 1001;

    private final Context context;
    private final Callback callback;

    public SpeechInitHelper(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void init() {
        // A false return means the permission is already held, so initialisation runs right away.
        if (!callback.requestPermissionsIfNeed("请允许应用使用录音功能", REQUEST_CODE_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO)) {
            callback.doInitSpeech(SYSConfig.getConfigValue(context, SYSConfig.Item.SPE01));
        }
    }

    /**
     * 录音权限被授予后继续初始化
     */
    public void onRequestPermissionsCertaintyResult(int requestCode, boolean granted) {
        // Other request codes and denials are ignored, so a denied permission leaves speech
        // uninitialised.
        if (requestCode == REQUEST_CODE_RECORD_AUDIO && granted) {
            callback.doInitSpeech(SYSConfig.getConfigValue(context, SYSConfig.Item.SPE01));
        }
    }

    /**
     * Its requestPermissionsIfNeed has the same signature as the one in PermissionCompactActivity.
     */
    public interface Callback {
        /**
         * 有权限需要申请时发起申请并返回true
         */
        boolean requestPermissionsIfNeed(String toast, int requestCode, String... permissions);

        void doInitSpeech(String appKey);
    }
}
