package com.tortalix.lib.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * 语音识别, 由系统的SpeechRecognizer完成; 所有方法在主线程调用
 */
public final class Speech {

    private static SpeechRecognizer recognizer;

    private static Intent recognizeIntent;

    private Speech() {
    }

    /**
     * 创建识别器; appKey为识别服务的应用标识, 随识别请求传给服务
     */
    public static void init(Context context, String appKey, final OnVoiceListenerImpl listener) {
        onDestroyVoice();
        recognizer = SpeechRecognizer.createSpeechRecognizer(context.getApplicationContext());
        recognizer.setRecognitionListener(new ListenerAdapter(listener));
        recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizeIntent.putExtra("appKey", appKey);
    }

    public static void startVoice() {
        if (recognizer != null) {
            recognizer.startListening(recognizeIntent);
        }
    }

    public static void stopVoice() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    public static void onDestroyVoice() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * 识别回调, 按需覆写
     */
    public static class OnVoiceListenerImpl {

        public void onErrorVoice(SpeechResult result) {
        }

        /**
         * 带标点的识别文本
         */
        public void onIdentify(SpeechResult result) {
        }

        /**
         * 去掉标点的识别文本
         */
        public void onIdentifyByNonPunctuation(SpeechResult result) {
        }
    }

    private static final class ListenerAdapter implements RecognitionListener {
        private final OnVoiceListenerImpl listener;

        ListenerAdapter(OnVoiceListenerImpl listener) {
            this.listener = listener;
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null || texts.isEmpty()) {
                listener.onErrorVoice(new SpeechResult(null, "没有听清，请再说一遍"));
                return;
            }
            String text = texts.get(0);
            listener.onIdentify(new SpeechResult(text, null));
            listener.onIdentifyByNonPunctuation(new SpeechResult(text.replaceAll("\\p{P}", ""), null));
        }

        @Override
        public void onError(int error) {
            listener.onErrorVoice(new SpeechResult(null, error == SpeechRecognizer.ERROR_NO_MATCH
                    || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ? "没有听清，请再说一遍" : "语音识别出错(" + error + ")"));
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
