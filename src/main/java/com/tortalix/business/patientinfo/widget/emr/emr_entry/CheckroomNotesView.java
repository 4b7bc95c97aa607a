/*
 * Compound view for entering a note's text: it inflates a layout holding a doctor-signature label,
 * a save icon, a recording control and a ruled text box. Taps on the signature label and the save
 * icon go through one shared click handler to the ActionListener set by the host, and focus
 * changes of the text box are passed to an optional FocusChangeListener. Starting a recording
 * first asks the hosting activity for the audio permission, then starts speech input and focuses
 * the text box. RecognizeVoiceListener later writes recognized text into that box through the
 * package-visible contentEditText and patId fields.
 */
package com.tortalix.business.patientinfo.widget.emr.emr_entry;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.activity.emr.emr_entry.AddProgressNotesActivity;
import com.tortalix.common.doctor.widget.RecordingView;
import com.tortalix.common.utils.ResourceUtil;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.SpanTextUtil;
import com.tortalix.lib.speech.Speech;

public class CheckroomNotesView extends LinearLayoutCompat {

    private TextView doctorSignView;
    /**
     * Package-visible so RecognizeVoiceListener can write recognized text and error hints into it.
     */
    EMRContentEditText contentEditText;
    private ActionListener itemClickAction;
    /**
     * Patient id that RecognizeVoiceListener sends with each recognition request; it stays null
     * until setPatId is called.
     */
    String patId;
    private FocusChangeListener changeListener;

    public CheckroomNotesView(Context context) {
        super(context);
        initView(context);
    }

    public CheckroomNotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckroomNotesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_checkroom_content, this, true);

        doctorSignView = findViewById(R.id.tv_doctor_sign);
        doctorSignView.setOnClickListener(new ActionClickListener());
        // The first signature text is the tip string followed by the logged-in user's name in the
        // primary text color; setDoctorSignText rebuilds it the same way for another name.
        SpannableStringBuilder builder = SpanTextUtil.generateSpanTextEnd(context.getString(R.string.patientinfo_sign_doctor_tip),
                GlobalCache.getLoginUser(context).getName(),
                ResourceUtil.getTextColor(context, R.styleable.TextStyle_textColorPrimary),
                0);
        doctorSignView.setText(builder);

        ((ImageView) findViewById(R.id.iv_save)).setOnClickListener(new ActionClickListener());


        ((RecordingView) findViewById(R.id.v_recording)).setRecordControlListener(new RecordingView.RecordControlListener() {
            @Override
            public boolean start() {
                // The context must be an AddProgressNotesActivity or this cast throws. When the
                // permission request returns true, start returns false and speech input is not
                // started.
                if (((AddProgressNotesActivity) getContext()).requestRecordAudioPermission())
                    return false;
                // This callback uses contentEditText, which is assigned further down in initView,
                // so it must not fire before initView has finished.
                Speech.startVoice();
                contentEditText.requestFocus();
                return true;
            }

            @Override
            public void stop() {
                Speech.stopVoice();
            }
        });

        contentEditText = findViewById(R.id.et_checkroom_content);
        contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The null check lets the view work with no listener set; focus changes are then
                // dropped.
                if (changeListener != null)
                    changeListener.onFocusChanged(hasFocus);
            }
        });
    }

    public void setItemClickAction(ActionListener itemClickAction) {
        this.itemClickAction = itemClickAction;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public void setChangeListener(FocusChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Tells the two tappable views apart by id, so one class serves both the save icon and the
     * signature label; taps are ignored while no ActionListener is set.
     */
    final class ActionClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_save) {
                if (itemClickAction != null)
                    itemClickAction.onSaveClick();
            } else if (id == R.id.tv_doctor_sign) {
                if (itemClickAction != null)
                    itemClickAction.onDoctorSignClick();
            }
        }
    }

    public interface ActionListener {
        void onSaveClick();

        void onDoctorSignClick();
    }

    /**
     * Returns an empty string rather than null when the field has no Editable.
     */
    public String getContent() {
        Editable editable = contentEditText.getText();
        return editable == null ? "" : editable.toString();
    }

    public void setContent(String content) {
        contentEditText.setText(content);
    }

    /**
     * Sets both focus flags to the same value and then asks for focus in either case; with state
     * false the view is not focusable, so that request does not give it focus.
     */
    public void setContentEditTextStatus(boolean state) {
        contentEditText.setFocusable(state);
        contentEditText.setFocusableInTouchMode(state);
        contentEditText.requestFocus();
    }

    /**
     * Builds the label the same way as initView, with doctorName in place of the logged-in user's
     * name.
     */
    public void setDoctorSignText(String doctorName) {
        SpannableStringBuilder builder = SpanTextUtil.generateSpanTextEnd(getContext().getString(R.string.patientinfo_sign_doctor_tip),
                doctorName,
                ResourceUtil.getTextColor(getContext(), R.styleable.TextStyle_textColorPrimary),
                0);
        doctorSignView.setText(builder);
    }

    public void setContentText(String text) {
        contentEditText.setText(text);
    }

    public interface FocusChangeListener {
        void onFocusChanged(boolean state);
    }
}
