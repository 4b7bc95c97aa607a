/*
 * Wraps a nested Target that holds text; getTarget returns null when target was never set, so
 * check it before calling getText.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 语音识别的解析结果
 */
public class RecognizeReult {
    private Target target;

    public Target getTarget() {
        return target;
    }

    public static class Target {
        private String text;

        public String getText() {
            return text;
        }
    }
}
