/*
 * Lets a doctor write a new progress note for a patient, or edit an existing one, and then save it
 * or submit it. initData relies on the views bound in initView. It reads the patient and model ids
 * from the extras and loads the patient's name for the title bar. In edit mode it loads the
 * existing model; otherwise it creates a new one and picks a default note type. The picker screens
 * report back through onActivityResult with request codes 100, 101 and 102. Each result updates
 * the shared fields notesType, checkroomDoctor and signDoctorId, which buildSubmitParams later
 * checks and packs for both the save and the submit endpoints.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.CheckroomDoctor;
import com.tortalix.business.patientinfo.model.EMRNewModel;
import com.tortalix.business.patientinfo.model.EMRRecordNotesType;
import com.tortalix.business.patientinfo.widget.emr.emr_entry.RecognizeVoiceListener;
import com.tortalix.business.patientinfo.widget.emr.emr_entry.CheckroomNotesView;
import com.tortalix.business.patientinfo.widget.emr.emr_entry.FileDateSelectView;
import com.tortalix.business.patientinfo.widget.emr.emr_entry.NotesTypeSelectView;
import com.tortalix.business.patientinfo.widget.emr.emr_entry.SelectCheckroomDoctorView;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.base.PermissionCompactActivity;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.doctor.util.SpeechInitHelper;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.model.LoginUser;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.JSON;
import com.tortalix.lib.speech.Speech;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Registered under this router path, so it can be opened by path as well as by an explicit Intent,
 * as EditNotesClickListener does.
 */
@Route(path = "/patientinfo/activity/emr/emr_entry/AddProgressNotesActivity")
public class AddProgressNotesActivity extends PermissionCompactActivity {

    NotesTypeSelectView notesTypeSelectView; // 记录类型
    SelectCheckroomDoctorView checkroomDoctorView; // 查房医生
    FileDateSelectView fileDateView; // 病程记录的时间
    CheckroomNotesView checkroomNotesView;

    TitleBar titleBar;
    AppCompatEditText titleEditText;
    private ImageView titleArrow;

    /**
     * notesType and checkroomDoctor stay null until a server response or a picker result fills
     * them. buildSubmitParams turns null into an empty code and rejects it.
     */
    EMRRecordNotesType notesType; // 选中的记录类型

    CheckroomDoctor checkroomDoctor; // 当前的查房医生

    EMRNewModel model;

    private String patId;// 当前患者的patid
    private String modelId;// 当前编辑记录的modelid
    private String categoryId;

    /**
     * Mirrors the expanded state last reported by checkroomNotesView. onClick reads it to decide
     * whether the arrow collapses or expands the editor.
     */
    private boolean contentExpanded = false;

    /**
     * Starts as the logged-in user's id in initData and is replaced only by a request-102 result.
     * It is sent as qmysdm.
     */
    private String signDoctorId;

    private SpeechInitHelper speechHelper;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_emr_add_progress_notes;
    }

    @Override
    protected void initView() {
        notesTypeSelectView = (NotesTypeSelectView) findViewById(R.id.v_notes_type);
        fileDateView = (FileDateSelectView) findViewById(R.id.v_date);
        titleArrow = (ImageView) findViewById(R.id.iv_title_arrow);
        titleBar = (TitleBar) findViewById(R.id.v_title_bar);
        // The title-bar action submits through send-model. buildSubmitParams has already shown a
        // toast and returned null when a field is missing, so no request is made in that case.
        titleBar.setActionListener(new TitleBar.ActionListenerImpl() {
            @Override
            public void rightClick() {
                RequestParams requestParams = buildSubmitParams();
                if (requestParams!=null){
                    HttpRequestManager.post(
                            AddProgressNotesActivity.this, GlobalCache.getHost(AddProgressNotesActivity.this)+"/api/data/cemr/send-model?"
                            , requestParams
                            , new DResponseHandler(AddProgressNotesActivity.this, true, "正在提交"){
                                @Override
                                protected void onSuccessContentParse(JSONObject obj) {
                                    showShortToast("提交成功");
                                    finish();
                                }
                            }
                    );
                }
            }
        });
        final LinearLayoutCompat contentLayout = (LinearLayoutCompat) findViewById(R.id.ll_content);
        checkroomDoctorView = (SelectCheckroomDoctorView) findViewById(R.id.v_checkroom_doc);
        checkroomNotesView = (CheckroomNotesView) findViewById(R.id.v_checkroom_notes);
        // While the notes editor is expanded, the other form fields are hidden so the editor fills
        // the screen, and the arrow icon points down.
        checkroomNotesView.setChangeListener(new CheckroomNotesView.FocusChangeListener() {
            @Override
            public void onFocusChanged(boolean expanded) {
                contentLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);
                contentExpanded = expanded;
                titleArrow.setImageResource(expanded ? R.drawable.patientinfo_ic_arrow_down_gray_10dp : R.drawable.patientinfo_ic_arrow_up_gray_10dp);
            }
        });

        // Save posts the same parameters as the title-bar submit, but to save-model instead of
        // send-model, and finishes the activity on success.
        checkroomNotesView.setItemClickAction(new CheckroomNotesView.ActionListener() {
            @Override
            public void onSaveClick() {
                RequestParams requestParams = buildSubmitParams();
                if (requestParams!=null){
                    HttpRequestManager.post(
                            AddProgressNotesActivity.this, GlobalCache.getHost(AddProgressNotesActivity.this)+"/api/data/cemr/save-model?"
                            , requestParams
                            , new DResponseHandler(AddProgressNotesActivity.this, true, "正在提交"){
                                @Override
                                protected void onSuccessContentParse(JSONObject obj) {
                                    showShortToast("保存成功");
                                    finish();
                                }
                            }
                    );
                }
            }

            @Override
            public void onDoctorSignClick() {
                // Opens the same doctor picker as the checkroom-doctor field, but code 102 makes
                // onActivityResult treat the result as the signing doctor.
                Intent intent = new Intent(activity, SelectCheckroomDoctorActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        titleEditText = (AppCompatEditText) findViewById(R.id.et_model_title);
        // The title stays read-only until initData applies the titleEditedAble extra.
        titleEditText.setEnabled(false);
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The input background is drawn only while the title has focus.
                titleEditText.setBackground(hasFocus ? getResources().getDrawable(R.drawable.patientinfo_bg_edit_emr_text_input) : null);
            }
        });

        // The helper asks for permissions through this activity. Permission results come back
        // through onRequestPermissionsCertaintyResult, and doInitSpeech routes recognized speech
        // into the notes view.
        speechHelper = new SpeechInitHelper(this, new SpeechInitHelper.Callback() {

            @Override
            public boolean requestPermissionsIfNeed(String title, int requestCode, String... permissions) {
                return AddProgressNotesActivity.this.requestPermissionsIfNeed(title, requestCode, permissions);
            }

            @Override
            public void doInitSpeech(String voiceName) {
                Speech.init(checkroomNotesView.getContext(), voiceName, new RecognizeVoiceListener(checkroomNotesView));
            }
        });
        speechHelper.init();

    }

    @SneakyThrows
    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras there is no patient or model id to work with, so the screen fails fast.
        if (bundle == null) {
            throw new IntentDataException();
        }
        patId = bundle.getString("patid");
        categoryId = bundle.getString("categoryId");
        modelId = bundle.getString("modelId");
        // A missing key reads as false, which keeps the title field disabled.
        boolean titleEditable = bundle.getBoolean("titleEditedAble");
        boolean editFlag = bundle.getBoolean("editFlag", false);// 是否编辑病历
        // modelId is required even when creating a note; it is sent as modelid on every later
        // submit.
        if (TextUtils.isEmpty(patId) || TextUtils.isEmpty(modelId)) {
            throw new IntentDataException();
        }
        LoginUser loginUser = GlobalCache.getLoginUser(this);
        // The signing doctor defaults to the logged-in user until one is picked through request
        // 102.
        signDoctorId = loginUser.getId();
        checkroomNotesView.setPatId(patId);
        titleEditText.setEnabled(titleEditable);

        // This response only sets the title bar text. For example, a patient in bed 12 produces
        // "<name>（12床）".
        String patientHost = GlobalCache.getHost(this) + "/api/data/cpatient/info?patid=" + patId;
        HttpRequestManager.get(this, patientHost, new DResponseHandler(this, true, "正在加载") {
            @Override
            protected void onSuccessContentParse(JSONObject obj) {
                PatientInfo patientInfo = JSON.parse(obj, "data", PatientInfo.class);
                titleBar.setTitleText(String.format("%s（%s床）", patientInfo.getName(), patientInfo.getBed()));
            }

        });

        // Edit mode loads the stored model and fills every field from it. New mode creates a model
        // and chooses the note type separately.
        if (editFlag) {// 编辑病历
            if (!TextUtils.isEmpty(modelId)) {
                String getNewEditedEmrModel = GlobalCache.getHost(this) + "/api/data/cemr/edit-model?";
                RequestParams params = new RequestParams();
                params.put("patid", patId);
                params.put("modelid", modelId);
                HttpRequestManager.post(this, getNewEditedEmrModel, params, new DResponseHandler(this, true, "正在加载") {
                    @Override
                    protected void onSuccessContentParse(JSONObject obj) {
                        L.d(activity, "getNewEditedEmrModel", obj.toString());
                        model = JSON.parse(obj, "data", EMRNewModel.class);
                        // 获取notesType的code和notesType
                        notesType = new EMRRecordNotesType(model.getType_name(), model.getType_code());
                        checkroomDoctor = new CheckroomDoctor(model.getWriter_id(), model.getWriter());
                        notesTypeSelectView.setSelectNotesType(notesType.getName());
                        checkroomDoctorView.setSelectDoctor(checkroomDoctor.getName());
                        // The title is rebuilt as the doctor name followed directly by the type
                        // name, with no separator. For example, "Dr" and "Rounds" give "DrRounds".
                        titleEditText.setText(TextUtils.concat(checkroomDoctor.getName(), notesType.getName()));
                        fileDateView.setSelectTime(model.getWrite_time());
                        checkroomNotesView.setContentText(model.getContent());

                    }
                });

            }

        } else {// 新建病历
            // create-model is called with the logged-in user as ysdm. Its response supplies the
            // checkroom doctor, the write time and the initial content.
            String getNewCreatedEmrModel = GlobalCache.getHost(this) + "/api/data/cemr/create-model?";
            RequestParams params = new RequestParams();
            params.put("patid", patId);
            params.put("ysdm", GlobalCache.getLoginUser(this).getId());
            HttpRequestManager.post(this, getNewCreatedEmrModel, params, new DResponseHandler(this, true, "正在加载") {
                @Override
                protected void onSuccessContentParse(JSONObject obj) {
                    model = JSON.parse(obj, "data", EMRNewModel.class);
                    checkroomDoctor = new CheckroomDoctor(model.getWriter_id(), model.getWriter());
                    checkroomDoctorView.setSelectDoctor(checkroomDoctor.getName());
                    fileDateView.setSelectTime(model.getWrite_time());
                    checkroomNotesView.setContentText(model.getContent());

                }
            });

            // A default note type is used only when both the name and the code extras are
            // non-empty. Otherwise the type list is fetched.
            String typeName = bundle.getString("bllxmc");
            String typeCode = bundle.getString("bllxdm");
            if (!TextUtils.isEmpty(typeName) && !TextUtils.isEmpty(typeCode)) { // 默认的notesType
                notesTypeSelectView.setSelectNotesType(typeName);
                notesType = new EMRRecordNotesType(typeName, typeCode);
                LoginUser user = GlobalCache.getLoginUser(this);
                // This title uses the logged-in user's name, not checkroomDoctor, because the
                // create-model response may not have arrived yet.
                titleEditText.setText(TextUtils.concat(user.getName(), typeName));
            } else {
                String getTypeAPI = GlobalCache.getHost(this) + "/api/data/cemr/doc-type?";
                // This request shows no progress indicator. It takes the first returned type, and
                // an empty list leaves notesType null, so submitting is refused until the user
                // picks a type.
                HttpRequestManager.get(this, getTypeAPI, new DResponseHandler() {
                    @Override
                    protected void onSuccessContentParse(JSONObject obj) {
                        List<EMRRecordNotesType> notesTypes = JSON.parseArray(obj, "data", EMRRecordNotesType.class);
                        if (notesTypes.size() > 0) {
                            notesType = notesTypes.get(0);
                            notesTypeSelectView.setSelectNotesType(notesType.getName());
                            titleEditText.setText(TextUtils.concat(GlobalCache.getLoginUser(activity).getName(), notesType.getName()));
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onRequestPermissionsCertaintyResult(int requestCode, boolean allGranted) {
        super.onRequestPermissionsCertaintyResult(requestCode, allGranted);
        // Forwarded so the speech helper can finish initializing once the permissions it requested
        // are granted.
        speechHelper.onRequestPermissionsCertaintyResult(requestCode, allGranted);
    }

    /**
     * Handles clicks on the note-type field, the checkroom-doctor field and the title arrow. The
     * two pickers are told apart by request codes 100 and 101.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.v_notes_type) {// 选择记录的类型
            Intent intent = new Intent(this, SelectNotesTypeActivity.class);
            startActivityForResult(intent, 100);
        } else if (id == R.id.v_checkroom_doc) {// 选取查房医生
            Intent intent = new Intent(this, SelectCheckroomDoctorActivity.class);
            startActivityForResult(intent, 101);
        } else if (id == R.id.iv_title_arrow) {
            // Collapsing clears the editor's focus and hides the soft keyboard. Expanding switches
            // the editor into its editable state.
            if (contentExpanded) {
                checkroomNotesView.clearFocus();
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(checkroomNotesView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                checkroomNotesView.setContentEditTextStatus(true);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data leave the current selections unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == 100) {// 选择notesType
            notesType = (EMRRecordNotesType) data.getSerializableExtra("selected_notes_type");
            if (notesType != null) {
                notesTypeSelectView.setSelectNotesType(notesType.getName());
                // The title is rebuilt only once both a doctor and a note type are known.
                if (checkroomDoctor != null) {
                    titleEditText.setText(TextUtils.concat(checkroomDoctor.getName(), notesType.getName()));
                }
            }
        } else if (requestCode == 101) {
            checkroomDoctor = (CheckroomDoctor) data.getSerializableExtra("selected_doctor");
            if (checkroomDoctor != null) {
                checkroomDoctorView.setSelectDoctor(checkroomDoctor.getName());
                if (notesType != null) {
                    titleEditText.setText(TextUtils.concat(checkroomDoctor.getName(), notesType.getName()));
                }
            }
        } else if (requestCode == 102) {
            // Only the signature changes; checkroomDoctor, sent as cfysdm, and the doctor field
            // view stay as they are.
            CheckroomDoctor signDoctor = (CheckroomDoctor) data.getSerializableExtra("selected_doctor");
            if (signDoctor != null) {
                checkroomNotesView.setDoctorSignText(signDoctor.getName());
                signDoctorId = signDoctor.getId();
            }
        }
    }

    private RequestParams buildSubmitParams() {
        String content = checkroomNotesView.getContent();
        // Null selections become empty strings so the checks below report them with a toast
        // instead of failing.
        String cfysdm = checkroomDoctor == null ? "" : checkroomDoctor.getId();
        String type = notesType == null ? "" : notesType.getCode();
        String date = fileDateView.getSelectTime();
        // The checks run in this order: content, checkroom doctor, note type, date. Only the first
        // missing field is reported, and null tells both callers to skip the request.
        if (TextUtils.isEmpty(content)) {
            showShortToast("您还没有输入内容");
            return null;
        }
        if (TextUtils.isEmpty(cfysdm)) {
            showShortToast("请选择查房医师");
            return null;
        }
        if (TextUtils.isEmpty(type)) {
            showShortToast("请选择记录类型");
            return null;
        }
        if (TextUtils.isEmpty(date)) {
            showShortToast("请选择处理时间");
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("patid", patId);
        requestParams.put("modelid", modelId);
        //模版分类ID
        requestParams.put("container", categoryId);
        // 查房医生的id
        requestParams.put("cfysdm", cfysdm);
        //申请医生ID
        requestParams.put("ysdm", GlobalCache.getLoginUser(this).getId());
        // 日期
        requestParams.put("date", date);
        // notesTypes的代码
        requestParams.put("type", type);
        // 内容
        requestParams.put("content", content);
        //标题
        Editable editable = titleEditText.getText();
        // A null title is sent as an empty string.
        requestParams.put("title", editable == null ? "" : editable.toString());
        //签名医生ID
        requestParams.put("qmysdm", signDoctorId);
        return requestParams;
    }

    /**
     * Requests microphone access with code 1123. The result also reaches speechHelper through
     * onRequestPermissionsCertaintyResult.
     */
    public boolean requestRecordAudioPermission() {
        return requestPermissionsIfNeed("请允许应用使用录音功能", 1123, Manifest.permission.RECORD_AUDIO);
    }

}
