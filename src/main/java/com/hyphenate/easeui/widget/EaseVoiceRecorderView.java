/*
 * Drives a MediaRecorder from the touch events of a press-to-speak button, which the caller
 * forwards to onPressToSpeakBtnTouch. A down starts an AMR file in the app cache and shows this
 * view as a hint. A move switches the hint by finger position. An up stops the recorder and either
 * deletes the file or hands its path and length to the callback. The recorder, file and start time
 * are shared between these calls.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.R;

import java.io.File;

/**
 * Records a voice message while the press-to-speak button is held, and shows that it records.
 * Moving the finger up out of the button cancels; a recording under one second is dropped.
 */
public class EaseVoiceRecorderView extends TextView {
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger is above the button's top edge, where letting go
                // cancels.
                setText(event.getY() < 0 ? R.string.release_to_cancel : R.string.move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                int seconds = stopRecording();
                // For example, a press released after 800 ms gives 0 seconds, and the file is
                // deleted.
                if (event.getY() < 0 || seconds < 1) {
                    voiceFile.delete();
                } else if (recorderCallback != null) {
                    recorderCallback.onVoiceRecordComplete(voiceFile.getAbsolutePath(), seconds);
                }
                return true;
            // Any other action, such as a cancel, drops the recording and returns false.
            default:
                v.setPressed(false);
                stopRecording();
                voiceFile.delete();
                return false;
        }
    }

    private void startRecording() {
        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        // The current time in milliseconds names the file, so recordings do not overwrite each
        // other unless started in the same millisecond.
        voiceFile = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(voiceFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e("EaseVoiceRecorderView", "voice recording could not start", e);
            recorder.release();
            recorder = null;
            // On failure the recorder stays null, so stopRecording returns 0 and the up branch
            // deletes the file.
            return;
        }
        startTime = System.currentTimeMillis();
        setText(R.string.move_up_to_cancel);
        setVisibility(VISIBLE);
    }

    /**
     * @return the length in whole seconds, 0 when nothing was recorded
     */
    private int stopRecording() {
        setVisibility(GONE);
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A failed stop resets the start time to now, so the length comes out as 0 and the
            // recording is dropped.
            startTime = System.currentTimeMillis();
        }
        recorder.release();
        recorder = null;
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
