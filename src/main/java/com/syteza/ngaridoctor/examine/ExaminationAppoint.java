/*
 * Presents the form a doctor fills in to book an examination for a patient, then submits it as a
 * CheckRequest. Starting data comes from intent extras, and also from CheckRequest or Patient
 * objects delivered as sticky EventBus events; both paths end in the same onEventMainThread
 * handlers, which fill the form. Unless requestType is 2, the chosen check source is locked on the
 * server as soon as the intent data is loaded. onClick validates the form. Depending on
 * AppKey.isZlys(), submitCheck runs either directly or through a bottom popup that shows the
 * check's notice. A successful submit closes the earlier booking screens and can open the new
 * record's detail screen.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.text.TextStyleHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ResourceUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.CheckSourcesAndCount;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.request.SubmitRequestCheck;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PatientValidator;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Diseas;
import eh.entity.bus.SessionInfo;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.Date;

public class ExaminationAppoint extends SysFragmentActivity {

    /**
     * The booked time slot, taken from the "sourcesAndCount" extra. It stays null when the
     * activity is started through startWithRequestType, so every use either checks for null or is
     * skipped when requestType is 2.
     */
    CheckSourcesAndCount sourcesAndCount;
    /**
     * The patient shown on the form; null until one arrives from the intent or from an EventBus
     * event, and submit refuses to proceed while it is null.
     */
    Patient patient;

    private LinearLayout timeContainer, priceContainer;
    private TextView priceText;

    /**
     * The check item being booked (organ, item, body part, address, price, memo). loadIntentData
     * dereferences it without a null check, so the first intent must carry a "checkRequest" extra.
     */
    CheckRequest checkRequest;

    // 确定诊断
    Diseas diagnosis;

    private TextView patientNameText, checkItemNameText, bodyPartNameText, addressText, dateText;

    private LinearLayout selectPatientLayout;
    private ImageView patientPhoto;

    private TextView patientTypeText;

    private TextView remainingDaysText;
    private TextView sexAndAgeText;
    private TextView signText;
    private TagFlowLayout labelsLayout;

    private LinearLayout patientInfoLayout;

    private TextView diagnosisText;

    private LinearLayout tentativeDiagnosisLayout;

    private SysEditText summaryEdit, complainEdit, historyEdit, processingMethodEdit;

    private TextView submitText;
    /**
     * 1 means a booking against a time slot, which is also the default when the extra is absent; 2
     * hides the time row and skips locking a slot. Read by resloveIntent and used in initViews, so
     * it has to be set before the views are built.
     */
    private int requestType = 1;
    /**
     * Kept so onBackPressed can close the popup instead of leaving the screen, and so the popup's
     * accept handler can dismiss it after submitting.
     */
    private SubmitPopupWindow mSubmitPopup;

    /**
     * Set by any tap handled in onClick or by a focus change on the summary field. Once true,
     * leaving the screen asks for confirmation first.
     */
    private boolean changed;

    /**
     * Launches a slot-based booking (requestType 1) carrying the slot, patient and check item as
     * Serializable extras.
     */
    public static void startWithSourcesAndCount(Context context, CheckRequest checkRequest, Patient patient, CheckSourcesAndCount sourcesAndCount) {
        Intent intent = new Intent(context, ExaminationAppoint.class);
        intent.putExtra("sourcesAndCount", sourcesAndCount);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", checkRequest);
        intent.putExtra("requestType", 1);
        context.startActivity(intent);
    }

    /**
     * Launches without a time slot. With requestType 2 no slot is locked or shown; any other value
     * still runs loadCheckSources, which needs a slot that this starter never supplies.
     */
    public static void startWithRequestType(Context context, CheckRequest checkRequest, Patient patient, int requestType) {
        Intent intent = new Intent(context, ExaminationAppoint.class);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", checkRequest);
        intent.putExtra("requestType", requestType);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // A missing extra falls back to 1, which matches the field's initial value.
        requestType = intent.getIntExtra("requestType", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Registered only after initViews, because a sticky event is delivered on registration and
        // its handlers write into views that must already be found.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets loadIntentData, which reads getIntent(), see
        // the new extras.
        this.setIntent(intent);
        loadIntentData();
    }

    private void initViews() {
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_examinationappoint);

        priceContainer = (LinearLayout) findViewById(R.id.ll_price);
        priceText = (TextView) findViewById(R.id.tv_price);

        timeContainer = (LinearLayout) findViewById(R.id.ll_time_container);

        complainEdit = (SysEditText) findViewById(R.id.ed_zhushu);
        historyEdit = (SysEditText) findViewById(R.id.ed_dis_history);
        processingMethodEdit = (SysEditText) findViewById(R.id.ed_handle_method);

        // Slot-free bookings (requestType 2) have no time to display.
        if (requestType == 2) {
            timeContainer.setVisibility(View.GONE);
        } else {
            timeContainer.setVisibility(View.VISIBLE);
        }

        submitText = (TextView) findViewById(R.id.tv_submit);
        summaryEdit = (SysEditText) findViewById(R.id.tv_summary);
        diagnosisText = (TextView) findViewById(R.id.tv_diagnosis);

        patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patientInfo);
        labelsLayout = (TagFlowLayout) findViewById(R.id.layout_labels_containner);
        signText = (TextView) findViewById(R.id.tv_patinetsign);
        sexAndAgeText = (TextView) findViewById(R.id.tv_patientsexandage);
        remainingDaysText = (TextView) findViewById(R.id.tv_remaining_days);
        patientTypeText = (TextView) findViewById(R.id.tv_Patient_medical_type);
        patientNameText = (TextView) findViewById(R.id.tv_Patient_name);
        patientPhoto = (ImageView) findViewById(R.id.iv_patient_photo);
        selectPatientLayout = (LinearLayout) findViewById(R.id.ll_select_patient);
        dateText = (TextView) findViewById(R.id.tv_date);
        addressText = (TextView) findViewById(R.id.tv_address);
        bodyPartNameText = (TextView) findViewById(R.id.tv_Checkpoint);
        checkItemNameText = (TextView) findViewById(R.id.tv_name);
        tentativeDiagnosisLayout = (LinearLayout) findViewById(R.id.ll_to_tentative_diagnosis);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_examine_examin_appointment));
        // These ids and views are handed to the base class as clickable; their taps are handled by
        // id in onClick below.
        setClickableItems(new int[]{R.id.ll_to_tentative_diagnosis, R.id.ll_select_patient});
        setClickableItems(new View[]{patientInfoLayout, submitText});

        // Runs after every findViewById above, because it fills those views immediately.
        this.loadIntentData();

        // Any focus change on the summary field, even just tapping in and out, counts as an edit
        // for confirmExit.
        summaryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changed = true;
            }
        });

        // The action bar's back arrow follows the same confirm-before-exit rule as the system back
        // key.
        mHintView.getActionBar().getNavigationView().setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                confirmExit();
            }
        });

    }

    private void loadCheckSources() {
        // Slot-free bookings have nothing to lock.
        if (requestType == 2) return;
        // Sends the slot id and the logged-in doctor id, parsed from AppSession.doctorId as an
        // int, to lock the slot. This requires sourcesAndCount to be non-null, and a doctorId that
        // is not numeric throws before the request is made.
        HttpClient.getInstance().create(ExamService.class)
                .lockCheckSource(sourcesAndCount.getChkSourceId(), Integer.valueOf(AppSession.doctorId).intValue())
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                handleResult((String) o);
            }

            public void handleResult(@NonNull String result) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open submit popup takes the back press first, so the first back closes it and a
        // second back reaches confirmExit.
        if (mSubmitPopup != null && mSubmitPopup.isShowing()) {
            mSubmitPopup.dismiss();
        } else {
            confirmExit();
        }
    }

    private void confirmExit() {
        // With no edits the screen finishes at once; otherwise the dialog's first button keeps the
        // user on the form and the second finishes the activity.
        if (changed) {
            CustomDialog.showConfirmDialog(getActivity(), getString(R.string.ngr_back_shouldback), "取消", "退出", new ConfirmListener() {
                @Override
                public void confirminterface() {

                }
            }, new ConfirmListener() {
                @Override
                public void confirminterface() {
                    finish();
                }
            });

        } else {
            finish();
        }
    }

    private void loadIntentData() {
        // An extra that is missing, as can happen on onNewIntent, keeps the previously loaded slot
        // rather than clearing it.
        CheckSourcesAndCount data = (CheckSourcesAndCount) this.getIntent().getSerializableExtra("sourcesAndCount");
        if (data != null) {
            sourcesAndCount = data;
        }
        CheckRequest checkRequest2 = (CheckRequest) this.getIntent().getSerializableExtra("checkRequest");
        if (checkRequest2 != null) {
            checkRequest = checkRequest2;
            // Calls the event handler directly, so intent data and sticky-event data fill the form
            // through the same code.
            onEventMainThread(checkRequest);
        }
        if (sourcesAndCount != null) {
            dateText.setText(DateUtils.formatDate(sourcesAndCount.getStartTime()));
        }

        // From here on checkRequest must be non-null; after an onNewIntent without the extra, the
        // one loaded earlier is used.
        addressText.setText(checkRequest.checkAddr);
        checkItemNameText.setText(checkRequest.getCheckItemName());
        bodyPartNameText.setText(checkRequest.getBodyPartName());

        //费用
        if (!StringUtils.isEmpty(checkRequest.price)) {
            priceContainer.setVisibility(View.VISIBLE);
            priceText.setText(checkRequest.price);
        }

        Patient p = (Patient) this.getIntent().getSerializableExtra("patient");
        // A patient passed in the intent is fixed for this booking: the selection arrow is hidden
        // and the patient card stops reacting to taps.
        if (p != null) {
            findViewById(R.id.iv_patient_selected_arrow).setVisibility(View.GONE);
            patientInfoLayout.setClickable(false);
            patient = p;
            onEventMainThread(patient);
        }
        // Runs on every intent load, so a new intent carrying a new slot locks that slot as well.
        loadCheckSources();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerSticky in onCreate so this finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        LogUtils.e("-------------------------------------onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onEventMainThread(CheckRequest res) {
        // A diagnosis is built only when both the ICD-10 code and the disease name are present;
        // otherwise any diagnosis chosen earlier is kept.
        if (!TextUtils.isEmpty(res.diseaseCode) && !TextUtils.isEmpty(res.getDisease())) {
            diagnosis = new Diseas();
            diagnosis.setIcd10(res.diseaseCode);
            diagnosis.setDiseasName(res.getDisease());
            diagnosisText.setText(diagnosis.getDiseasName());
        }
        // Removing the sticky copy stops the same CheckRequest from being delivered again the next
        // time this class registers.
        EventBus.getDefault().removeStickyEvent(CheckRequest.class);

        //检查目的
        summaryEdit.setText(res.getPurpose());
        //其他
        processingMethodEdit.setText(res.processingMethod);
        //病史
        historyEdit.setText(res.getDiseasesHistory());
        //主诉
        complainEdit.setText(res.complain);

    }

    public void onEventMainThread(final Patient res) {
        // Cleared first so a later registration does not re-deliver this patient.
        EventBus.getDefault().removeStickyEvent(Patient.class);
        patient = res;
        // Without a certificate number the form cannot carry an id, so the full record is fetched
        // by mpiId and only its certificate is copied over. The copy happens asynchronously, after
        // the rest of this method has already drawn the card, and a failed fetch leaves the
        // certificate empty.
        if (StringUtils.isEmpty(this.patient.certificate)) {//证件号码
            PatientService_GetPatientByMpiId service_getPatientByMpiId = new PatientService_GetPatientByMpiId();
            service_getPatientByMpiId.mpiid = this.patient.getMpiId();
            RequestHelper.request(service_getPatientByMpiId, new RequestHelper.ObjectSuccessCallback() {//获取用户的证件号
                @Override
                public void onSuccess(Serializable result) {
                    try {
                        Patient patient2 = (Patient) result;
                        // res is the same object stored in patient, so writing here updates the
                        // patient that submitCheck later reads.
                        res.certificate = patient2.certificate;
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int status, String error) {
                }
            });
        }
        // Once a patient is known, the patient card replaces the "select patient" row.
        patientInfoLayout.setVisibility(View.VISIBLE);

        TextStyleHelper.setStyledText(patientNameText, patient.getPatientName() + "  ", patient.getPatientTypeString(), R.style.styleText1Big, R.style.styleText2Small);
        patientTypeText.setText(StringUtils.isEmpty(patient.getPatientTypeString()) ? "" : patient.getPatientTypeString());
        selectPatientLayout.setVisibility(View.GONE);

        if (patient.getSignFlag()) {
            signText.setVisibility(View.VISIBLE);
        } else {
            signText.setVisibility(View.GONE);
        }

        // Birthdays are expected as yyyy-MM-dd text; if parsing or age calculation throws, the age
        // text is left as it was.
        Date birthDay = DateUtils.parse(patient.getBirthday(), "yyyy-MM-dd");
        try {
            sexAndAgeText.setText(DateUtils.getAgeText(birthDay));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the value "1" gets the male icon and background; every other value, including null,
        // gets the female style.
        if ("1".equals(patient.getPatientSex())) {
            Drawable drawable2 = ResourceUtils.getDrawable(R.drawable.ngr_examine_genderboy);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            sexAndAgeText.setCompoundDrawables(drawable2, null, null, null);
            sexAndAgeText.setBackgroundResource(R.drawable.ngr_examine_tagbackgrosex);
        } else {
            Drawable drawable2 = ResourceUtils.getDrawable(R.drawable.ngr_examine_gendergirl);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            sexAndAgeText.setCompoundDrawables(drawable2, null, null, null);
            sexAndAgeText.setBackgroundResource(R.drawable.ngr_examine_tagbackgrofemale);
        }
        PatientAvatarLoader.loadPatientAvatar(this, patient, patientPhoto);
        // Relation labels take priority over plain label names; with neither, old tags from a
        // previously shown patient are cleared.
        if (CollectionUtils.isNotEmpty(patient.getLabels())) {
            PublicTagHelper.showRelationLabels(labelsLayout, patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
            PublicTagHelper.showStringTags(labelsLayout, patient.getLabelNames());
        } else {
            labelsLayout.removeAllViews();
        }
        // The remaining-days text is shown only for signed patients. Text containing 月 (month)
        // uses the secondary colour and any other text uses orange, so for example "5天" shows in
        // orange.
        if (patient.getSignFlag() && !TextUtils.isEmpty(patient.getRemainDates())) {
            remainingDaysText.setText(patient.getRemainDates());
            if (patient.getRemainDates().contains("月")) {
                remainingDaysText.setTextColor(ContextCompat.getColor(this, R.color.ngr_textColorSecondary));
            } else {
                remainingDaysText.setTextColor(ContextCompat.getColor(this, R.color.textColorOrange));
            }
        } else {
            remainingDaysText.setText("");
        }
        if (CollectionUtils.isNotEmpty(patient.getLabels())) {
            PublicTagHelper.showRelationLabels(labelsLayout, patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
            PublicTagHelper.showStringTags(labelsLayout, patient.getLabelNames());
        } else {
            labelsLayout.removeAllViews();
        }
    }

    /**
     * Builds a new CheckRequest from three sources: the form fields, the selected patient, and the
     * stored check item and slot. It posts that request with a loading indicator that both
     * callbacks hide. Callers must have validated the form, because patient, diagnosis and
     * checkRequest are dereferenced without checks.
     */
    private void submitCheck() {
        mHintView.showLoading();
        CheckRequest req = new CheckRequest();
        req.price = checkRequest.price;
        // The current session info is attached to the request being sent.
        req.sessionInfo = SessionInfo.sSessionInfo;
        SubmitRequestCheck requestCheck = new SubmitRequestCheck();
        requestCheck.add(req);

        req.setDiseasesHistory(historyEdit.getText().toString());
        req.complain = complainEdit.getText().toString();

        req.processingMethod = processingMethodEdit.getText().toString();

        req.setMpiid(patient.getMpiId());
        req.setPatientName(patient.getPatientName());
        req.setPatientSex(patient.getPatientSex());
        req.setPatientType(patient.getPatientType());
        req.setCertId(patient.certificate);//证件号码
        req.setMobile(patient.getMobile());

        req.setDisease(diagnosisText.getText().toString());
        req.setPurpose(" ");

        req.setPurpose(summaryEdit.getText().toString());
        req.setOrganId(checkRequest.getOrganId());
        req.setCheckType(checkRequest.getCheckType());
        req.setExaminationTypeName(checkRequest.getExaminationTypeName());
        req.organItemId = checkRequest.organItemId;
        req.setCheckItemName(checkRequest.getCheckItemName());
        req.setCheckBody(checkRequest.bodyCode);
        req.setBodyPartName(checkRequest.getBodyPartName());

        // Slot fields are sent only for slot-based bookings. The slot start time serves as both
        // the start date and the check date.
        if (sourcesAndCount != null) {
            req.setCheckAppointId(sourcesAndCount.getCheckAppointId());
            req.setChkSourceId(sourcesAndCount.getChkSourceId());
            req.setWorkType(sourcesAndCount.getWorkType());
            req.setStartDate(sourcesAndCount.getStartTime());
            req.setCheckDate(sourcesAndCount.getStartTime());
            req.setEndDate(sourcesAndCount.getEndTime());
            req.setOrderNum(sourcesAndCount.getOrderNum());
        }
        AppSession.getInstance();
        // The requesting organ, department and doctor come from the logged-in session. These lines
        // throw if the login info or doctor is missing.
        req.setRequestOrgan(AppSession.doctor.getOrgan());
        req.setRequestDepartId(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
        req.setRequestDoctorId(Integer.valueOf(AppSession.doctorId));
        // Safe to dereference only because onClick refuses to submit while diagnosis is null.
        req.diseaseCode = diagnosis.getIcd10();

        RequestHelper.request(requestCheck, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String operateCode) {
                Analytics.onEvent(ExaminationAppoint.this, "NRD_Check_success");
                mHintView.hideLoading();
                EventBus.getDefault().post(new RefreshEvent());

                // Any open detail screen is finished before a new one may be opened below, so the
                // freshly opened detail is not the one closed.
                ActivityNavigator.finishActivity(ExaminationDetailActivity.class);
                ActivityNavigator.finishActivities(SelectExaminationType.class, SelectExaminationSource.class);
                // A blank or non-numeric reply, for example "", skips opening the detail screen;
                // the flow screens still close and this activity finishes.
                if (!StringUtils.isEmpty(operateCode) && StringUtils.isNumeric(operateCode)) {
                    openCheckDetail(Integer.parseInt(operateCode));
                }
                ActivityNavigator.finishActivities(SelectHospistalExaminationActivity.class);
                finish();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int status, String error) {
                mHintView.hideLoading();
                // Only statuses of 600 and above show the server's message in a non-cancelable
                // alert; lower statuses just stop the loading indicator with no message.
                if (status >= 600) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ExaminationAppoint.this);

                    builder.setMessage(error);

                    builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

    }

    /**
     * The new record's id is passed under "checkRequestId".
     */
    private void openCheckDetail(int operateCode) {
        Intent intent = new Intent(ExaminationAppoint.this, ExaminationDetailActivity.class);
        intent.putExtra("checkRequestId", operateCode);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the one used when opening TentativeDiagnosisActivity from onClick. The
        // "zhenduan" extra is cast to Diseas and replaces the current diagnosis.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            Log.e("chubuzhenduan", "-----onActivityResult");
            diagnosis = (Diseas) intent.getExtras().get("zhenduan");
            diagnosisText.setText(diagnosis.getDiseasName());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * A new popup is created on every call, so it always shows the current checkRequest.memo.
     * Accepting submits and then dismisses it.
     */
    private void showSubmitPopup() {
        mSubmitPopup = new SubmitPopupWindow(this, new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                submitCheck();
                mSubmitPopup.dismiss();
            }
        });
        mSubmitPopup.setNotice(checkRequest.memo);
        mSubmitPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mSubmitPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Any click here, valid or not, marks the form as changed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        changed = true;
        if (id == R.id.tv_submit) {
            if (patient == null) {
                ToastUtil.show(getString(R.string.ngr_examine_examin_toast_choose_patient));
            } else if (PatientValidator.hasIdCard(patient, getActivity())) {
                if (TextUtils.isEmpty(complainEdit.getText())) {
                    ToastUtil.show("请输入主诉");
                } else if (TextUtils.isEmpty(historyEdit.getText())) {
                    ToastUtil.show("请输入病史");
                } else if (TextUtils.isEmpty(diagnosisText.getText()) || diagnosis == null) {
                    ToastUtil.show(getString(R.string.ngr_examine_examin_toast_input_diagnoses));
                } else {
                    // In the isZlys build the memo (notice) must not be empty and the request is
                    // sent without the popup; other builds show the memo in the popup for
                    // confirmation.
                    if (AppKey.isZlys()) {
                        if (StringUtils.isEmpty(checkRequest.memo)) {
                            ToastUtil.show("请维护注意事项");
                            return;
                        } else {
                            submitCheck();
                        }
                    } else {
                        showSubmitPopup();
                    }
                }
            }
        }
        //我的诊断
        else if (id == R.id.ll_to_tentative_diagnosis) {
            // The organ id is passed so the diagnosis picker can work per organ; its result
            // returns through onActivityResult with request code 1.
            Intent intent = new Intent(this, TentativeDiagnosisActivity.class);
            intent.putExtra("organId", checkRequest.getOrganId());
            startActivityForResult(intent, 1);
        } else if (id == R.id.ll_select_patient || id == R.id.ll_patientInfo) {
            // Switching patients clears the summary field before the patient picker opens.
            summaryEdit.setText("");
            ARouter.getInstance().build("/transfer/selectpatient").navigation(this);
        }
    }

    /**
     * 将 <br> 替换回来
     */
    private String convertLineBreaks(String str) {
        // Null and empty input both give "". Otherwise each "<br>" becomes a newline, so "a<br>b"
        // becomes "a" and "b" on two lines.
        if (StringUtils.isEmpty(str)) {
            return "";
        }

        return str.replace("<br>", "\n");
    }

    /**
     * Inner (non-static) class, because setNotice uses the enclosing activity's convertLineBreaks.
     */
    public class SubmitPopupWindow extends PopupWindow {

        private TextView noticeText;
        private TextView acceptText;
        private View cancelButton;
        private View popupView;
        private View outSpace;

        /**
         * Inflates the popup layout and wires cancel and the outer space to dismiss. Tapping
         * accept runs the caller's listener, which owns submitting and dismissing.
         */
        public SubmitPopupWindow(Activity activity, InternalClickListener onSubmitClick) {
            super(activity);


            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.ngr_examine_view_submit_popwindow, null);
            acceptText = (TextView) popupView.findViewById(R.id.accpet_submit);
            noticeText = (TextView) popupView.findViewById(R.id.notice);
            cancelButton = (View) popupView.findViewById(R.id.cancel);
            outSpace = (View) popupView.findViewById(R.id.out_space);
            cancelButton.setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    dismiss();
                }
            });
            outSpace.setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    dismiss();
                }
            });
            acceptText.setOnClickListener(onSubmitClick);

            // Full screen width and content height; the popup is anchored at the bottom by
            // showSubmitPopup.
            setContentView(popupView);
            //设置pop宽高
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Focusable so the popup receives key events, including back, while it is shown.
            setFocusable(true);
            //设置动画效果
            setAnimationStyle(R.style.popupAnimationFromBottom);
            //定义Pop的背景
            setBackgroundDrawable(new ColorDrawable(0x60000000));


            // 消费弹窗内的全部触摸事件
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    popupView.findViewById(R.id.pop_layout).getTop();
                    event.getY();
                    event.getAction();
                    return true;
                }
            });

        }


        /**
         * Server text may contain "<br>" markers, which are turned into real line breaks before
         * display.
         */
        public void setNotice(String notice) {
            this.noticeText.setText(convertLineBreaks(notice));

        }


    }


}
