/*
 * Builds a compound view by inflating its hint layout into itself and exposing three text views
 * (the title, the microphone hint and the speech result) as public fields for callers to fill in.
 */
package com.tortalix.business.deptspatient.speech;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tortalix.business.deptspatient.R;

public class SpeechHintView extends LinearLayoutCompat {
    public TextView hintTitle;
    public TextView microphoneHint;
    public TextView speechResult;

    public SpeechHintView(Context context) {
        super(context);
        inflateLayout(context);
    }


    public SpeechHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public SpeechHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Each constructor calls this, so the fields are set however the view is created; the layout
     * is attached with this view as its parent before the lookups run.
     */
    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.deptspatient_layout_speech_hint, this);
        hintTitle = (TextView) findViewById(R.id.tv_speech_hint_title);
        microphoneHint = (TextView) findViewById(R.id.tv_close_to_microphone);
        speechResult = (TextView) findViewById(R.id.tv_speech_result);
    }

}
