package com.tortalix.lib.speech;

/**
 * 一次识别的结果: 成功时data为识别文本, 失败时message为原因
 */
public class SpeechResult {

    private final String data;
    private final String message;

    SpeechResult(String data, String message) {
        this.data = data;
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
