/*
 * Lets a doctor write one message to a single patient, passed in as a serialized Patient extra. It
 * reuses SendMessageAction with that patient's getMpiId value as the only checked name and all
 * group options off. onCreate reads the patient, builds the views, and adds the send button and
 * navigation handler to the action bar. Phrases chosen in the phrase-book view arrive through
 * EventBus and are appended to the text box; registration spans onCreate to onDestroy. A reply
 * containing a 200 code posts PatientListRefresh and closes the screen; the fail callback has no
 * body.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.SendMessageAction;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.hyphenate.easeui.widget.EaseChatPhrasebookView;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 单个医生-病人--消息发送页面
 */
public class SendSingleMessageActivity extends SysFragmentActivity implements DialogInterface.OnClickListener {
    private SysEditText contentEditText;
    private TextView patientNameView;
    /**
     * Stays null when the intent has no "patient" extra.
     */
    private Patient patient;
    private LinearLayout selectPhraseView;
    private View phrasebookView;
    private ImageView arrowView;
    /**
     * Whether the phrase-book panel is open; each tap on the selector flips it, starting from
     * closed.
     */
    private boolean phrasebookShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(PatientResources.layout.ngr_patient_activity_sendsinglemessage);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // The cast happens only when the extra exists; otherwise patient stays null.
        if (intent.getSerializableExtra("patient") != null) {
            patient = (Patient) intent.getSerializableExtra("patient");
        }
        // Runs before the action bar setup; it needs patient, which was read just above.
        initViews();
        mHintView.getActionBar().setTitle(getResources().getString(PatientResources.string.ngr_patient_duanxinfasong));
        // The send button is built inline here instead of being kept in a field.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem(getResources().getString(PatientResources.string.ngr_patient_send)) {
            @Override
            public void performAction(View view) {
                sendMessage();
            }
        });
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

    }

    /**
     * Consumes the back key by returning true, so handleBack decides whether the screen closes;
     * other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        patientNameView = (TextView) findViewById(PatientResources.id.patientname);
        // With no patient the name label is left empty.
        patientNameView.setText(patient != null ? patient.getPatientName() : "");
        contentEditText = (SysEditText) findViewById(PatientResources.id.edtcontent);
        selectPhraseView = (LinearLayout) findViewById(PatientResources.id.select_phrase);
        phrasebookView = findViewById(PatientResources.id.llPhrasebook);
        arrowView = (ImageView) findViewById(PatientResources.id.showarrow);
        selectPhraseView.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Each tap flips the flag. Opening hides the soft keyboard, shows the panel and
                // switches the arrow to the up drawable; closing hides the panel and switches it
                // back.
                phrasebookShown = !phrasebookShown;
                if (phrasebookShown){
                    hideSoftKeyBoard(contentEditText);
                    phrasebookView.setVisibility(View.VISIBLE);
                    arrowView.setBackground(mContext.getResources().getDrawable(PatientResources.drawable.phrase_up));
                }else{
                    phrasebookView.setVisibility(View.GONE);
                    arrowView.setBackground(mContext.getResources().getDrawable(PatientResources.drawable.phrase_down));
                }
            }
        });
    }

    /**
     * 发送信息
     */
    public void sendMessage() {
        // Fresh lists on every call. uncheckedNames stays empty, and checkedNames gets exactly one
        // entry.
        List<String> checkedNames = new ArrayList<String>();
        List<String> uncheckedNames = new ArrayList<String>();
        final String messageContent = contentEditText.getText().toString();
        // Empty text sends nothing: it shows a toast, focuses the box and toggles the keyboard,
        // which shows it if hidden.
        if (StringUtils.isEmpty(messageContent)) {
            ToastUtil.show(getString(PatientResources.string.ngr_patient_please_input_content), Toast.LENGTH_SHORT);
            contentEditText.requestFocus();
            InputMethodManager inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        // Relies on a patient having been supplied in the intent, because its id is read here
        // directly.
        checkedNames.add(patient.getMpiId());

        // Sender is always the logged-in doctor's id, with show-all false, type 0 and an empty tag
        // name. The recipient set is therefore just the one patient. No loading dialog is shown
        // around this request.
        SendMessageAction sendMessageAction = new SendMessageAction(this, Integer.parseInt(AppSession.doctorId), messageContent, false, 0, "", checkedNames, uncheckedNames);
        sendMessageAction.setFailCallback(failCallback);
        sendMessageAction.setSuccessListener(successCallback);
        sendMessageAction.execute();
    }

    /**
     * An empty box closes at once. Otherwise a confirm dialog offers cancel ("取消"), which keeps
     * the draft, and exit ("退出"), which finishes the activity.
     */
    private void handleBack() {
        if (StringUtils.isEmpty(contentEditText.getText().toString())) {
            finish();
        } else {
            CustomDialog.showConfirmDialog(this.getActivity(), getString(PatientResources.string.ngr_back_shouldback), "取消", "退出", new ConfirmListener() {
                @Override
                public void confirminterface() {

                }
            }, new ConfirmListener() {
                @Override
                public void confirminterface() {
                    finish();
                }
            });
        }
    }


    /**
     * Appends the phrase to the current text and puts the cursor at the end. Example: "Hi" plus "
     * there" leaves the cursor at 8.
     */
    public void onEventMainThread(EaseChatPhrasebookView.PhrasebookBean event) {
        contentEditText.setText(contentEditText.getText().toString() + event.phrase);
        contentEditText.setSelection(contentEditText.getText().toString().length());
    }

    /**
     * Has no body, so a failed request changes nothing on screen.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int action, String errorInfo) {

        }
    };

    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> params) {

            // Success means the raw response text contains "code":200 exactly as written;
            // otherwise a failure toast is shown and the screen stays open for editing.
            if (params.result.indexOf("\"code\":200") != -1) {
                // Posted before finish so that any PatientListRefresh subscriber can reload.
                EventBus.getDefault().post(new PatientListRefresh());
                ToastUtil.show(getResources().getString(PatientResources.string.ngr_patient_sendmessagesuccess), Toast.LENGTH_SHORT);
                finish();
            } else {
                ToastUtil.show(getResources().getString(PatientResources.string.ngr_patient_sendmessagefail), Toast.LENGTH_SHORT);
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so the destroyed activity stops receiving phrase
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void hideSoftKeyBoard(EditText edt) {
        // Hides the keyboard through the edit box's window token.
        InputMethodManager imm = (InputMethodManager) edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    @Override
    public void handle(View v, Object item) {

    }

    /**
     * Required by the DialogInterface.OnClickListener this class implements; it does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public Object getInstanceParam(Object object) {
        // Always returns null.
        return null;
    }
}
