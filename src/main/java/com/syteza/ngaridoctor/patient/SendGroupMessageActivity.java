/*
 * Lets a doctor, or a team when a nonzero team id arrives, write one text message and send it to a
 * group of patients chosen on an earlier screen. onCreate reads the selection from the intent
 * extras and builds the send action. initViews works out the recipient count and wires the action
 * bar, the phrase-book toggle and back handling. sendMessage hands the text and selection to
 * SendMessageAction. Phrases picked in the phrase-book view reach the text box through EventBus,
 * so the activity registers in onCreate and unregisters in onDestroy. A reply containing a 200
 * code posts PatientListRefresh and closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SendMessageAction;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.widget.EaseChatPhrasebookView;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Description :  群消息发送
 */

public class SendGroupMessageActivity extends SysFragmentActivity implements TextWatcher {

    private SysEditText contentEditText;
    private TextView patientNumberView;
    private LinearLayout selectPhraseView;
    private View phrasebookView;
    private ImageView arrowView;
    /**
     * Whether the phrase-book panel is open; it starts false, so the first tap on the phrase
     * selector opens the panel.
     */
    private boolean phrasebookShown;
    /**
     * Built in onCreate before initViews runs, because initViews adds it to the action bar.
     */
    ActionbarFrameLayout.ActionItem sendAction;
    /**
     * Overwritten with the current text on every send attempt.
     */
    private String messageContent = "";
    /**
     * Starts as the "totalnum" extra, and initViews replaces it with the number of recipients
     * actually shown.
     */
    private int totalNum = 0;
    /**
     * When true, the recipients are everyone counted in totalnum except uncheckedNames; when
     * false, they are exactly checkedNames.
     */
    private boolean isShowLabelAll;
    private List<String> checkedNames;
    private List<String> uncheckedNames;
    /**
     * messageType and tagName are only passed through to SendMessageAction.
     */
    private int messageType = 0;
    private String tagName = "";
    /**
     * Zero means the message goes out under the logged-in doctor's id; any other value is used as
     * the sender id instead.
     */
    private int teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(PatientResources.layout.ngr_patient_activity_sendgroupmessage);
        EventBus.getDefault().register(this);
        // Any exception while reading extras, such as getExtras returning null, is printed, and
        // the fields keep their defaults.
        try {
            Bundle bundle = getIntent().getExtras();
            totalNum = bundle.getInt("totalnum", 0);
            isShowLabelAll = bundle.getBoolean("isshowlableall", false);
            messageType = bundle.getInt("type", 0);
            tagName = bundle.getString("tagname", "");
            teamId = bundle.getInt("teamId", 0);
            // These lists stay null if the extras lack them; initViews reads one of them, chosen
            // by isShowLabelAll.
            checkedNames = bundle.getStringArrayList("checked");
            uncheckedNames = bundle.getStringArrayList("unchecked");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendAction = new ActionbarFrameLayout.ActionItem(getResources().getString(PatientResources.string.ngr_patient_send)) {
            @Override
            public void performAction(View view) {
                sendMessage();
            }
        };
        initViews();

    }


    private void initViews() {
        patientNumberView = (TextView) findViewById(PatientResources.id.patientnumber);
        // Example: totalnum 50, show-all on and 3 unchecked names shows 47. With show-all off and
        // 5 checked names it shows 5, whatever totalnum was.
        if(isShowLabelAll){
            totalNum = totalNum - uncheckedNames.size();
        }else {
            totalNum = checkedNames.size();
        }
        // Appending "" turns the int into a String, so the CharSequence overload of setText is
        // used rather than the resource-id one.
        patientNumberView.setText(totalNum+"");
        contentEditText = (SysEditText) findViewById(PatientResources.id.edtcontent);
        selectPhraseView = (LinearLayout) findViewById(PatientResources.id.select_phrase);
        phrasebookView = findViewById(PatientResources.id.llPhrasebook);
        arrowView = (ImageView) findViewById(PatientResources.id.showarrow);
        contentEditText.addTextChangedListener(this);

        mHintView.getActionBar().setTitle(getResources().getString(PatientResources.string.ngr_patient_sendgroupmessage));
        // The navigation arrow goes through the same handleBack as the hardware back key, so both
        // ask before discarding a draft.
        mHintView.getActionBar().addAction(sendAction);
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

        selectPhraseView.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Each tap flips the flag. Opening hides the soft keyboard before showing the
                // panel, and the arrow drawable switches between up and down to match.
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
    private void sendMessage(){
        // Starts from the logged-in doctor's id parsed from its string form; a nonzero teamId
        // replaces it.
        int id = Integer.parseInt(AppSession.doctorId);;
        if (teamId!=0){
            id = teamId;
        }


        messageContent = contentEditText.getText().toString();
        // An empty text sends nothing: it shows a toast, focuses the box and toggles the keyboard.
        // A non-empty text shows the loading dialog, which either callback later dismisses.
        if(!StringUtils.isEmpty(messageContent)){
            LoadingDialog.showDeprecated(SendGroupMessageActivity.this,PatientResources.string.send_loading);
            SendMessageAction sendMessageAction = new SendMessageAction(SendGroupMessageActivity.this,id,messageContent,isShowLabelAll,messageType,tagName,checkedNames,uncheckedNames);
            sendMessageAction.setFailCallback(failCallback);
            sendMessageAction.setSuccessListener(successCallback);
            sendMessageAction.execute();
        }else {
            ToastUtil.show(getString(PatientResources.string.ngr_patient_patient_pleaseinputmessagecontent), Toast.LENGTH_SHORT);
            contentEditText.requestFocus();
            InputMethodManager inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's current state, showing it if it is hidden.
            inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }



    }

    /**
     * On failure it only dismisses the loading dialog; the screen and the typed text stay as they
     * are.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int what, String msg) {
            LoadingDialog.dismiss();
        }
    };
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> params) {
            ObjectMapper objectMapper = Config.jsonMapper;
            LoadingDialog.dismiss();
             // Success is judged by searching the raw response text for "code":200 exactly as
             // written, with no space after the colon, rather than by parsing the JSON; any other
             // reply shows the failure toast and keeps the screen open.
             if (params.result.indexOf("\"code\":200") != -1) {
                // Posted before finish so that any PatientListRefresh subscriber can reload.
                EventBus.getDefault().post(new PatientListRefresh());
                ToastUtil.show(SendGroupMessageActivity.this.getResources().getString(PatientResources.string.ngr_patient_sendmessagesuccess), Toast.LENGTH_SHORT);
                finish();
            } else {
                ToastUtil.show(SendGroupMessageActivity.this.getResources().getString(PatientResources.string.ngr_patient_sendmessagefail), Toast.LENGTH_SHORT);
            }




        }
    };

    /**
     * An empty box closes at once. Otherwise a confirm dialog offers cancel ("取消"), whose listener
     * does nothing and keeps the draft, and exit ("退出"), whose listener finishes the activity.
     */
    private void handleBack(){
        if(StringUtils.isEmpty(contentEditText.getText().toString())){
            finish();
        }else{
            CustomDialog.showConfirmDialog(this.getActivity(),getString(PatientResources.string.ngr_back_shouldback), "取消", "退出",new ConfirmListener() {
                @Override
                public void confirminterface() {

                }
            },new ConfirmListener() {
                @Override
                public void confirminterface() {
                    finish();
                }
            });
        }
    }
    /**
     * Returning true for the back key consumes it, so the default back behaviour never closes the
     * screen directly; all other keys go to super.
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

    /**
     * Appends the chosen phrase to the existing text and moves the cursor to the end. Example:
     * "Hello" plus " see you" gives 13 characters, with the cursor at 13.
     */
    public void onEventMainThread(EaseChatPhrasebookView.PhrasebookBean event) {
        contentEditText.setText(contentEditText.getText().toString() + event.phrase);
        contentEditText.setSelection(contentEditText.getText().toString().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity and keep delivering phrases to it.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Hides the keyboard using the edit box's window token, with no extra flags.
     */
    @Override
    public void hideSoftKeyBoard(EditText edt) {
        InputMethodManager imm = (InputMethodManager) edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    @Override
    public void handle(View v, Object bindingVariable) {

    }

    /**
     * Always returns null.
     */
    @Override
    public Object getInstanceParam(Object object) {
        return null;
    }
}
