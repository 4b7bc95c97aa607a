/*
 * Screen where the doctor switches an automatic reply on or off and edits its text, up to 100
 * characters, before it is sent back to the server. One settings object, `response`, drives
 * everything. It is either taken from the launching intent or fetched by doctor id the first time
 * `refreshView` runs. The toggle writes its on/off flag into that object and redraws. Phrases
 * chosen from the phrase panel or another screen are merged into the text box. Leaving through the
 * left button or Back calls `saveSettings`, which uploads the object and closes the screen only
 * after the upload succeeds.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.response.FindByDoctorIdResponse;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.hyphenate.easeui.widget.EaseChatPhrasebookView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;

/**
 * 自动回复设置界面
 */
@Route(path = "/patient/autoresponsesettingsactivity")
public class AutoResponseSettingsActivity extends SysFragmentActivity{
    private TextView stateText;
    private TextView tipsText;
    private TextView numberText;
    private ToggleButton stateToggle;
    private LinearLayout phraseSelector;
    /**
     * Settings shared by every method here and null until passed in or loaded. Its isOpen is 1 for
     * on and 0 for off; isOpen, words and doctorId are what the screen shows and what
     * `saveSettings` uploads.
     */
    private FindByDoctorIdResponse response;
    private View phrasebookView;
    /**
     * Whether the phrase panel is open. It starts false in onCreate and each accepted tap on the
     * selector flips it.
     */
    private boolean phrasebookShown;
    private ImageView arrowImage;
    private EditText contentEdit;
    /**
     * Puts the settings under the same extra key that `resloveIntent` reads back, so an already
     * loaded object skips the network fetch.
     */
    public static void start(Context context, FindByDoctorIdResponse activityResponse){
        Intent intent=new Intent(context,AutoResponseSettingsActivity.class);
        intent.putExtra("findbydoctoridresponse",activityResponse);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_autoresponsesettings);
        // Registration lets `onEventMainThread` receive phrase picks; `onDestroy` removes it.
        EventBus.getDefault().register(this);
        phrasebookShown=false;
        initViews();
    }

    private void initViews() {
        // The left button saves instead of simply closing, so it goes through the same empty-text
        // check as Back.
        findViewById(PatientResources.IdRes2.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              saveSettings();
            }
        });
        numberText=(TextView)findViewById(PatientResources.IdRes2.tv_number);
        tipsText=(TextView)findViewById(PatientResources.IdRes2.tv_tips);
        stateText=(TextView)findViewById(PatientResources.IdRes2.tv_state);
        stateToggle=(ToggleButton)findViewById(PatientResources.IdRes2.tb_state);
        phraseSelector=(LinearLayout)findViewById(PatientResources.IdRes2.select_phrase);
        phrasebookView=findViewById(PatientResources.IdRes2.llPhrasebook);
        arrowImage=(ImageView)findViewById(PatientResources.IdRes2.showarrow);
        contentEdit=(EditText)findViewById(PatientResources.IdRes2.edtcontent);
        // The flag is written straight into the settings and the screen is redrawn, so the visible
        // state always follows isOpen.
        stateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    response.isOpen=1;
                }else{
                    response.isOpen=0;
                }
                refreshView();
            }
        });
        // The no-double-click listener drops rapid repeat taps, so one quick double tap does not
        // open and immediately close the panel. The keyboard is hidden before the panel is shown,
        // so the panel takes its place.
        phraseSelector.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                phrasebookShown=!phrasebookShown;
                if(phrasebookShown){
                    hideSoftKeyBoard(contentEdit);
                    phrasebookView.setVisibility(View.VISIBLE);
                    arrowImage.setBackground(mContext.getResources().getDrawable(PatientResources.DrawableRes2.phrase_up));
                }else{
                    phrasebookView.setVisibility(View.GONE);
                    arrowImage.setBackground(mContext.getResources().getDrawable(PatientResources.DrawableRes2.phrase_down));
                }
            }
        });
        // The first draw; if no settings were passed in, this starts the load instead of drawing.
        refreshView();
    }

    /**
     * With no settings there is nothing to send, so the screen just closes. When the reply is on,
     * the current text is copied in and an empty text stops the save with a hint. When it is off,
     * words keeps its previous value. On error the dialog is dismissed and the screen stays open,
     * so the user can try again.
     */
    private void saveSettings() {
        if(response==null){
            finish();
            return;
        }
        if(response.isOpen==1){
            response.words=contentEdit.getText().toString();
            if(StringUtils.isEmpty(response.words)){
                ToastUtil.show("请输入回复语内容，若您不想自动发送回复语，可将开关关闭", Toast.LENGTH_SHORT);
                return;
            }
        }
        LoadingDialog.show(this);
        // Binding to DESTROY stops the callbacks from touching a screen that has already been
        // destroyed.
        HttpClient.getInstance().create(PatientHttpApi.class).updateAutoreply(response).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object t) {
                onSaved((String) t);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

            public void onSaved(String result) {
                LoadingDialog.dismiss();
                AutoResponseSettingsActivity.this.finish();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

            }
        });
    }

    /**
     * Two modes: with no settings it fetches them and returns; with settings it sets every view
     * from isOpen.
     */
    private void refreshView(){
        if(response==null){
            LoadingDialog.show(this);
            // `onLoaded` stores the result and calls `refreshView` again, which now takes the
            // drawing branch. On error the settings stay null and nothing is drawn.
            HttpClient.getInstance().create(PatientHttpApi.class).findByDoctorId(AppSession.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                @Override
                public void onNext(Object t) {
                    onLoaded((FindByDoctorIdResponse) t);
                }

                @Override
                public void onError(Throwable e) {
                    LoadingDialog.dismiss();
                }

                public void onLoaded(FindByDoctorIdResponse loaded) {
                    LoadingDialog.dismiss();
                    response=loaded;
                    refreshView();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

                }
            });
            return;
        }
        // The session's doctor id replaces whatever the object carried, so the upload is tied to
        // the signed-in doctor. A non-numeric id would throw NumberFormatException here.
        response.doctorId=Integer.parseInt(AppSession.doctorId);
        if(response.isOpen==1){
            findViewById(PatientResources.IdRes2.select_phrase).setVisibility(View.VISIBLE);
            // setChecked only notifies the listener when the state actually changes. On the first
            // draw after loading, that nested call sets isOpen to 1 again and redraws once; in the
            // nested pass the toggle is already checked, so it stops there.
            stateToggle.setChecked(true);
            stateToggle.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_kai);
            stateText.setText("已开启");
            tipsText.setText("若您在10分钟内未回复患者在会话随访中的留言，将自动发送您预留的回复语，每个患者每天仅会自动发送1次。");
            findViewById(PatientResources.IdRes2.tv_responsetips).setVisibility(View.VISIBLE);
            findViewById(PatientResources.IdRes2.ll_content).setVisibility(View.VISIBLE);
            // An empty saved reply is replaced by a default greeting, so an enabled reply always
            // starts with text.
            contentEdit.setText(StringUtils.isEmpty(response.words)?"你好！若有检查报告、病历本信息，请及时上传，如有疾病相关的问题，可留言，我看到后会尽快回复。":response.words);
            // The caret is moved to the end so typing continues the existing text.
            contentEdit.setSelection(contentEdit.length());
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The counter shows the current length, for example 37 characters gives
                    // "37/100". At exactly 100 the number is drawn in orange.
                    if(contentEdit.getText().toString().length()==100){
                        numberText.setText(Html.fromHtml("<font color='#ff950c'>100</font> <font color='#cccccc'>/100</font>"));
                    }else{
                        numberText.setText(contentEdit.getText().toString().length()+"/100");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            String content=contentEdit.getText().toString()+"/100";
            numberText.setText(content);
            if(contentEdit.getText().toString().length()==100){
                numberText.setText(Html.fromHtml("<font color='#ff950c'>100</font> <font color='#818181'>/100</font>"));
            }else{
                numberText.setText(contentEdit.getText().toString().length()+"/100");
            }
        }else{
            findViewById(PatientResources.IdRes2.select_phrase).setVisibility(View.GONE);
            // Turning the reply off also hides the phrase panel, along with the text area.
            phrasebookView.setVisibility(View.GONE);
            stateToggle.setChecked(false);
            stateToggle.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_guan);
            stateText.setText("未开启");
            tipsText.setText("建议您开启自动发送回复语，开启后将在会话随访中自动回复患者的留言，可以有效提高复诊率。");
            findViewById(PatientResources.IdRes2.tv_responsetips).setVisibility(View.GONE);
            findViewById(PatientResources.IdRes2.ll_content).setVisibility(View.GONE);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Reads the object stored by `start`. If the screen was opened without it, this is null
        // and `refreshView` loads the settings instead.
        response=(FindByDoctorIdResponse)intent.getSerializableExtra("findbydoctoridresponse");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts a save and is consumed here. The screen closes once the save succeeds.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            saveSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A phrase returned under request code 4 is inserted at the caret and cut to the space
        // left. For example, with 90 characters in the box and a 15-character phrase, the phrase
        // is cut to 10 and the box reaches 100.
        if(resultCode==RESULT_OK&&requestCode==4){
            String phrase=data.getStringExtra("phrase");
            if(!StringUtils.isEmpty(phrase)){
                String strStart=contentEdit.getText().toString();
                int index=contentEdit.getSelectionStart();
                if(phrase.length()>=100-contentEdit.length()){
                    phrase=phrase.substring(0,100-contentEdit.length());
                }
                // The caret goes right after the inserted phrase, at index plus the phrase length.
                String textUpToPhrase=strStart.substring(0,index)+phrase;
                int currentStart=textUpToPhrase.length();
                String newText=strStart.substring(0,index)+phrase+strStart.substring(index,contentEdit.length());
                contentEdit.setText(newText);
                contentEdit.setSelection(currentStart);
            }
        }
    }

    /**
     * Phrases picked on the panel arrive through EventBus on the main thread. They are appended at
     * the end of the text, not at the caret, and the caret then moves to the end.
     */
    public void onEventMainThread(EaseChatPhrasebookView.PhrasebookBean bean){
        contentEdit.setText(contentEdit.getText().toString()+bean.phrase);
        contentEdit.setSelection(contentEdit.getText().toString().length());
    }

    @Override
    public void hideSoftKeyBoard(EditText edittext) {
        // The keyboard is closed using the window token of the given field.
        InputMethodManager inputMethodManager = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    /**
     * These base-class hooks do nothing on this screen; clicks are handled by the listeners set in
     * `initViews`.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void handle(View v, Object t) {

    }

    @Override
    public Object getInstanceParam(Object t) {
        return null;
    }
}
