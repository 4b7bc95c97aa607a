/*
 * A two-line parse status panel inflated from its layout; SpeechActivity writes to its public text
 * views directly and uses its two helpers to reset them.
 */
package com.tortalix.business.deptspatient.speech;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tortalix.business.deptspatient.R;

public class ParseHintView extends LinearLayoutCompat {
    public TextView primaryText;
    public TextView secondaryText;

    public ParseHintView(Context context) {
        super(context);
        setupView(context);
    }

    public ParseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ParseHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.deptspatient_layout_speech_parse_hint, this);
        primaryText = findViewById(R.id.tv_parse_hint_1);
        secondaryText = findViewById(R.id.tv_parse_hint_2);
    }

    /**
     * Only the first line is changed; the second line keeps whatever text it held before.
     */
    public final void showDefaultHint() {
        primaryText.setText("你可以这样说");
    }

    public final void clearHints() {
        primaryText.setText("");
        secondaryText.setText("");
    }
}
