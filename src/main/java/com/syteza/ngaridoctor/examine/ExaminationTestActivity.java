/*
 * Lets a doctor fill in and submit a lab-test appointment for one patient. A CheckTestDetialBean
 * and an optional Patient arrive as intent extras, or as the same types sent through EventBus, and
 * the two onEventMainThread handlers copy their values into the form views. The doctor picks a
 * diagnosis in TentativeDiagnosisActivity (request code 1), a patient on the routed selection
 * screen and a date in a picker. onClick then checks the form and either submits at once or first
 * shows SubmitPopupWindow with the item's memo. submitRequest builds a new bean from the views,
 * the patient and session data, posts it through ExamService and, on success, moves on to the
 * detail screen.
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
import com.android.sys.component.text.SpanTextUtils;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ResourceUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PatientValidator;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The form's state lives in patient, checkTestDetail and diagnosis, and submitRequest reads all
 * three; onClick checks patient and diagnosis for null before any path to submitRequest.
 */
public class ExaminationTestActivity extends SysFragmentActivity {
    /**
     * Stores both objects as Serializable extras under "patient" and "checkRequest", the keys
     * refreshFromIntent reads back; a null patient leaves the patient row selectable on screen.
     */
    public static void start(Context context, CheckTestDetialBean requet, Patient patient) {
        Intent intent = new Intent(context, ExaminationTestActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", requet);
        context.startActivity(intent);
    }

    /**
     * Current patient, set from the intent extra or a Patient event; its certificate may be filled
     * in later by the lookup started in onEventMainThread.
     */
    Patient            patient;
    CheckTestDetialBean checkTestDetail;
    /**
     * Built from the bean's diseaseCode and disease only when both are non-empty, or replaced by
     * the TentativeDiagnosisActivity result; submitRequest sends its ICD-10 code.
     */
    Diseas             diagnosis;
    private TextView patientNameView;
    private TextView labNameView;
    private TextView addressView;
    private TextView dateView;
    private LinearLayout selectPatientLayout;
    private ImageView patientPhoto;
    private TextView medicalTypeView;
    private TextView remainingDaysView;
    private TextView sexAgeView;
    private TextView signView;
    private TagFlowLayout labelsLayout;
    private LinearLayout patientInfoLayout;
    private TextView diagnosisView;
    private LinearLayout tentativeDiagnosisLayout;
    private SysEditText summaryEdit;
    private TextView submitView;
    private SubmitPopupWindow submitPopup;
    /**
     * Set on any focus change of summaryEdit, gained or lost, and never reset; once true, leaving
     * the screen asks for confirmation.
     */
    private boolean contentEdited;
    private SysEditText complainEdit;
    private SysEditText historyEdit;
    private SysEditText processMethodEdit;
    private LinearLayout priceLayout;
    private TextView priceView;

    /**
     * Seeds the picker's starting day through parseCalendar, which reads it with the pattern
     * yyyy-MM-dd, and is rewritten on each picker selection.
     */
    private String             selectedDate          = DateUtils.getCurrentDate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Registered after initViews, so the onEventMainThread handlers always find their views
        // bound; onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    /**
     * When the activity is reused for a new launch, the new intent replaces the stored one so
     * refreshFromIntent reads the new extras, not the old ones.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        refreshFromIntent();
    }

    private void initViews() {
        // The layout has to be set before the lookups below, since findViewById searches the
        // content view.
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_examinationtest);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price);
        priceView = (TextView) findViewById(R.id.tv_price);
        complainEdit = (SysEditText) findViewById(R.id.ed_complain);
        historyEdit = (SysEditText) findViewById(R.id.ed_diseasehistory);
        processMethodEdit = (SysEditText) findViewById(R.id.ed_processmethod);
        submitView = (TextView) findViewById(R.id.tv_submit);
        summaryEdit = (SysEditText) findViewById(R.id.tv_summary);

        diagnosisView = (TextView) findViewById(R.id.tv_diagnosis);
        patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patientInfo);
        labelsLayout = (TagFlowLayout) findViewById(R.id.layout_labels_containner);
        signView = (TextView) findViewById(R.id.tv_patinetsign);
        sexAgeView = (TextView) findViewById(R.id.tv_patientsexandage);
        remainingDaysView = (TextView) findViewById(R.id.tv_remaining_days);
        medicalTypeView = (TextView) findViewById(R.id.tv_Patient_medical_type);
        patientNameView = (TextView) findViewById(R.id.tv_Patient_name);
        patientPhoto = (ImageView) findViewById(R.id.iv_patient_photo);
        selectPatientLayout = (LinearLayout) findViewById(R.id.ll_select_patient);
        dateView = (TextView) findViewById(R.id.tv_date);
        addressView = (TextView) findViewById(R.id.tv_address);
        labNameView = (TextView) findViewById(R.id.tv_name);
        tentativeDiagnosisLayout = (LinearLayout) findViewById(R.id.ll_to_tentative_diagnosis);

        mHintView.getActionBar().setTitle(getString(R.string.ngr_examine_examin_testappointment));

        // Clicks on these ids and views all go to onClick, which dispatches on the view id.
        setClickableItems(new int[]{R.id.ll_to_tentative_diagnosis, R.id.ll_select_patient, R.id.ll_select_time});
        setClickableItems(new View[]{patientInfoLayout, submitView});

        // Runs only after every view is bound, because it writes into them.
        refreshFromIntent();

        // The listener fires on both gaining and losing focus, so just tapping into the summary
        // marks the form as edited.
        summaryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contentEdited = true;

            }
        });
        // The toolbar's navigation button takes the same exit path as the back key.
        mHintView.getActionBar().getNavigationView().setOnClickListener(new InternalClickListener() {

            @Override
            public void onClickInternal(View v) {
                exitOrConfirm();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // An open submit popup is closed first; only a later back press reaches exitOrConfirm.
        if (submitPopup != null && submitPopup.isShowing()) {
            submitPopup.dismiss();
        } else {
            exitOrConfirm();

        }
    }

    private void exitOrConfirm() {
        // With edits, a two-button dialog is shown: the first listener does nothing so the doctor
        // stays, the second finishes the activity.
        if (contentEdited) {
            CustomDialog.showConfirmDialog(getActivity(), getString(R.string.ngr_back_shouldback), "取消", "退出", new ConfirmListener() {

                @Override
                public void confirminterface() {

                }
            }, new ConfirmListener() {

                @Override
                public void confirminterface() {
                    ExaminationTestActivity.this.finish();

                }
            });
        } else {
            ExaminationTestActivity.this.finish();
        }
    }

    /**
     * Copies the intent extras into fields and views, reusing the event handlers so both delivery
     * paths fill the form the same way. When a patient extra is present the patient row is locked
     * (arrow hidden, not clickable), so that patient can't be swapped here.
     */
    private void refreshFromIntent() {

        CheckTestDetialBean checkRequest = (CheckTestDetialBean) getIntent().getSerializableExtra("checkRequest");

        if (checkRequest != null) {
            this.checkTestDetail = checkRequest;
            onEventMainThread(checkTestDetail);
        }

        // The price row is only ever made visible here, never hidden, so an empty price leaves it
        // as the layout declares.
        if (!StringUtils.isEmpty(checkTestDetail.price)) {
            priceLayout.setVisibility(View.VISIBLE);
            priceView.setText(checkTestDetail.price);
        }

        addressView.setText(checkTestDetail.labAddress);
        // The sub-item name wins when present; with labSubItem empty, labItemName is shown.
        if (!StringUtils.isEmpty(checkTestDetail.labSubItem)) {
            labNameView.setText(checkTestDetail.labSubItem);
        } else {
            labNameView.setText(checkTestDetail.labItemName);
        }
        Patient patient = (Patient) getIntent().getSerializableExtra("patient");

        if (patient != null) {
            findViewById(R.id.iv_patient_selected_arrow).setVisibility(View.GONE);
            patientInfoLayout.setClickable(false);
            this.patient = patient;
            onEventMainThread(patient);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before super.onDestroy so no further event reaches the activity
        // while it is torn down.
        EventBus.getDefault().unregister(this);
        LogUtils.e("-------------------------------------onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    /**
     * Fills the form from a bean. The diagnosis is replaced only when both code and name are
     * non-empty; otherwise the earlier diagnosis and its text stay. The four text fields are
     * always overwritten with the bean's values.
     */
    public void onEventMainThread(CheckTestDetialBean checkRequest) {
        if (TextUtils.isEmpty(checkRequest.diseaseCode) || TextUtils.isEmpty(checkRequest.disease)) {
        } else {
            diagnosis = new Diseas();
            diagnosis.setIcd10(checkRequest.diseaseCode);
            diagnosis.setDiseasName(checkRequest.disease);
            diagnosisView.setText(diagnosis.getDiseasName());
        }
        // Clears any sticky CheckRequest event so it is not delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(CheckRequest.class);
        summaryEdit.setText(checkRequest.remark);
        complainEdit.setText(checkRequest.complain);
        processMethodEdit.setText(checkRequest.processingMethod);
        historyEdit.setText(checkRequest.diseasesHistory);
    }

    /**
     * Shows a patient from the intent or an event, first clearing any sticky Patient event so it
     * isn't delivered again.
     */
    public void onEventMainThread(Patient newPatient) {

        EventBus.getDefault().removeStickyEvent(Patient.class);
        patient = newPatient;
        if (StringUtils.isEmpty(patient.certificate)) {
            // the certificate is missing, so fetch the full patient record to fill it in
            PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
            request.mpiid = patient.getMpiId();
            // The lookup runs asynchronously: the views below are filled at once, and only the
            // certificate is patched on success, which submitRequest later sends as certId. On
            // failure nothing happens and the certificate stays empty.
            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {

                @Override
                public void onSuccess(Serializable obj) {
                    try {
                        // The cast sits inside the try, so a response of another type is only
                        // logged.
                        Patient newPatient = (Patient) obj;
                        ExaminationTestActivity.this.patient.certificate = newPatient.certificate;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
        patientInfoLayout.setVisibility(View.VISIBLE);
        // Name and patient type share one TextView with two text styles, separated by two spaces.
        SpanTextUtils.setStyledText(patientNameView, patient.getPatientName() + "  ", patient.getPatientTypeString(), R.style.styleText1Big, R.style.styleText2Small);
        medicalTypeView.setText(StringUtils.isEmpty(patient.getPatientTypeString()) ? "" : patient.getPatientTypeString());
        selectPatientLayout.setVisibility(View.GONE);
        if (patient.getSignFlag()) {
            signView.setVisibility(View.VISIBLE);
        } else {
            signView.setVisibility(View.GONE);
        }
        // The birthday is read as yyyy-MM-dd; age calculation is wrapped in try, so a failure
        // leaves the previous text in place.
        Date currentDate = DateUtils.parse(patient.getBirthday(), "yyyy-MM-dd");
        try {
            sexAgeView.setText(DateUtils.calculateAge(currentDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sex "1" gets the boy icon and background; any other value, null included, gets the girl
        // icon.
        if ("1".equals(patient.getPatientSex())) {
            Drawable drawable = ResourceUtils.getDrawable(R.drawable.ngr_examine_genderboy);
            // setCompoundDrawables does not size the drawable, so its bounds are set to the
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            sexAgeView.setCompoundDrawables(drawable, null, null, null);
            sexAgeView.setBackgroundResource(R.drawable.ngr_examine_tagbackgrosex);
        } else {
            Drawable drawable = ResourceUtils.getDrawable(R.drawable.ngr_examine_gendergirl);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            sexAgeView.setCompoundDrawables(drawable, null, null, null);
            sexAgeView.setBackgroundResource(R.drawable.ngr_examine_tagbackgrofemale);

        }
        PatientAvatarLoader.loadPatientAvatar(this, patient, patientPhoto);

        // Relation labels take precedence over plain label names; with neither, tags left from an
        // earlier patient are cleared.
        if (CollectionUtils.isNotEmpty(patient.getLabels())) {
            PublicTagHelper.showRelationLabels(labelsLayout, patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
            PublicTagHelper.showStringTags(labelsLayout, patient.getLabelNames());
        } else {
            labelsLayout.removeAllViews();
        }

        // Remaining days show only for signed patients with a non-empty value: text containing 月
        // gets the secondary colour, any other text orange; all other cases clear the text.
        if (patient.getSignFlag() && !TextUtils.isEmpty(patient.getRemainDates())) {
            remainingDaysView.setText(patient.getRemainDates());
            if (patient.getRemainDates().contains("月")) {
                remainingDaysView.setTextColor(ContextCompat.getColor(this, R.color.ngr_textColorSecondary));
            } else {
                remainingDaysView.setTextColor(ContextCompat.getColor(this, R.color.textColorOrange));
            }
        } else {
            remainingDaysView.setText("");
        }
        // Same label rendering as above, run after the remaining-days update.
        if (CollectionUtils.isNotEmpty(patient.getLabels())) {
            PublicTagHelper.showRelationLabels(labelsLayout, patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
            PublicTagHelper.showStringTags(labelsLayout, patient.getLabelNames());
        } else {
            labelsLayout.removeAllViews();
        }

    }

    /**
     * Builds a fresh bean from the current views and patient rather than editing checkTestDetail,
     * which supplies only price, organ and lab item ids. The loading view stays up until onNext or
     * onError hides it.
     */
    private void submitRequest() {
        mHintView.showLoading();
        Date date = null;
        // With no date picked, date stays null and checkDate is sent as null.
        if (!StringUtils.isEmpty(dateView.getText().toString())) {
            date = DateUtils.parse(dateView.getText().toString());
        }
        CheckTestDetialBean param = new CheckTestDetialBean();
        param.price = checkTestDetail.price;
        // Requester data comes from the session; Integer.valueOf throws NumberFormatException if
        // doctorId is not numeric.
        param.sessionInfo = SessionInfo.sSessionInfo;
        param.diseasesHistory = historyEdit.getText().toString();
        param.complain = complainEdit.getText().toString();
        param.processingMethod = processMethodEdit.getText().toString();
        param.mpiId = patient.getMpiId();
        param.patientName = patient.getPatientName();
        param.patientSex = patient.getPatientSex();
        param.patientType = patient.getPatientType();
        param.certId = patient.certificate;
        param.mobile = patient.getMobile();
        // The disease name is taken from the displayed text while the code comes from the
        // diagnosis object; the handlers above set both together.
        param.disease = diagnosisView.getText().toString();
        param.organId = checkTestDetail.organId;
        param.remark = summaryEdit.getText().toString();
        param.labItemId = checkTestDetail.labItemId;
        param.labItemName = checkTestDetail.labItemName;
        param.labClassId = checkTestDetail.labClassId;
        param.checkDate = date;
        param.requestOrgan = AppSession.getInstance().doctor.getOrgan();
        param.requestDoctorId = Integer.valueOf(AppSession.doctorId);
        param.requestDepartId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment();
        param.diseaseCode = diagnosis.getIcd10();

        HttpClient.getInstance().create(ExamService.class).submitLabRecord(param).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver<Integer>() {
            @Override
            public void onNext(@NonNull Integer integer) {
                mHintView.hideLoading();
                EventBus.getDefault().post(new RefreshEvent());
                ActivityNavigator.finishActivity(ExaminationTestDetailActivity.class);
                ActivityNavigator.finishActivity(SelectExaminationTypeTestActivity.class);
                if (integer != null)
                    openDetail(integer);
                ActivityNavigator.backTo(SelectHospistalExaminationTestActivity.class);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                mHintView.hideLoading();
                // Only a ResponeThrowable with code 600 or above shows a non-cancelable dialog
                // with the server message; e.g. code 601 shows it, 500 or any other error type
                // only hides the loading view.
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                    if (throwable.code >= 600) {
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ExaminationTestActivity.this);
                        builder.setMessage(throwable.getMessage());
                        builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).show();
                    }

                }

            }
        });
    }

    /**
     * The detail screen receives the new record id under "checkRequestId".
     */
    private void openDetail(int requestId) {
        Intent intent = new Intent(this, ExaminationTestDetailActivity.class);
        intent.putExtra("checkRequestId", requestId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult in onClick; the "zhenduan" extra is
        // read as a Diseas and shown by name.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("chubuzhenduan", "-----onActivityResult");
            diagnosis = (Diseas) data.getExtras().get("zhenduan");
            diagnosisView.setText(diagnosis.getDiseasName());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * A new popup is built on each call and kept in submitPopup so onBackPressed can close it.
     * Accept submits and then dismisses; the memo is shown with its line breaks restored, and the
     * popup sits at the bottom of R.id.main.
     */
    private void showSubmitPopup() {
        submitPopup = new SubmitPopupWindow(this, new InternalClickListener() {

            @Override
            public void onClickInternal(View v) {
                submitRequest();
                submitPopup.dismiss();
            }
        });
        submitPopup.setNotice(checkTestDetail.memo);
        // Adjust-resize lets the popup shrink with the soft keyboard instead of being covered by
        // it.
        submitPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        submitPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Submit checks run in order: patient chosen, ID card, complaint, history, then diagnosis text
     * and object. The first failed check shows a toast and returns.
     */
    @Override
    public void onClick(View view) {
        int responseId = view.getId();
        if (responseId == R.id.tv_submit) {
            if (patient == null) {
                ToastUtil.show(getString(R.string.ngr_examine_examin_toast_choose_patient));
                return;
            }
            // When hasIdCard returns false, the click ends here with no toast from this method.
            if (PatientValidator.hasIdCard(patient, getActivity())) {
                if (TextUtils.isEmpty(complainEdit.getText())) {
                    ToastUtil.show("请输入主诉");
                    return;

                }

                if (TextUtils.isEmpty(historyEdit.getText())) {
                    ToastUtil.show("请输入病史");
                    return;
                }
                if (TextUtils.isEmpty(diagnosisView.getText()) || diagnosis == null) {
                    ToastUtil.show(getString(R.string.ngr_examine_examin_toast_input_diagnoses));
                    return;
                }
                // In the isZlys branch a memo is required and the popup is never shown; otherwise
                // the popup appears only for a non-empty memo, e.g. an empty memo submits
                // directly.
                if (AppKey.isZlys()) {
                    if(StringUtils.isEmpty(checkTestDetail.memo)){
                        ToastUtil.show("请维护注意事项");
                        return;
                    }
                    submitRequest();
                } else {
                    if (StringUtils.isEmpty(checkTestDetail.memo)) {
                        submitRequest();
                    } else {
                        showSubmitPopup();
                    }
                }
            }

            return;
        }
        // Request code 1 ties this launch to onActivityResult; organId is passed on to the
        // diagnosis screen.
        if (responseId == R.id.ll_to_tentative_diagnosis) {
            Intent intent = new Intent(this, TentativeDiagnosisActivity.class);
            intent.putExtra("organId", checkTestDetail.organId);
            startActivityForResult(intent, 1);
            return;
        }
        // The summary is cleared before another patient is picked through the routed selection
        // screen.
        if (responseId == R.id.ll_select_patient || responseId == R.id.ll_patientInfo) {
            summaryEdit.setText("");
            ARouter.getInstance().build("/transfer/selectpatient").navigation(this);
            return;
        }
        if (responseId == R.id.ll_select_time) {
            showDatePicker();
            return;
        }

    }

    /**
     * Null or empty input gives ""; e.g. "a<br>b" becomes "a\nb". Only the exact lowercase "<br>"
     * tag is matched.
     */
    private String convertBrToNewline(String s) {
        if (StringUtils.isEmpty(s)) {
            return "";
        }
        return s.replace("<br>", "\n");
    }

    /**
     * The picker shows year, month and day only, starts at selectedDate, and allows days from now
     * onward with no upper limit; a pick updates selectedDate and dateView in yyyy-MM-dd.
     */
    private void showDatePicker() {

        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedDate = formatDate(date);
                dateView.setText(selectedDate);
            }
        }).setType(new boolean[] { true, true, true, false, false, false })
                .setDate(parseCalendar(selectedDate))
                .setRangDate(Calendar.getInstance(), null)
                .build();
        pvTime.show();

    }

    /**
     * A new SimpleDateFormat is made per call, so no formatter instance is shared between calls.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Parses yyyy-MM-dd into a Calendar for the picker's first shown day; a string made by
     * formatDate comes back as that day at local midnight.
     */
    public Calendar parseCalendar(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;

    }

    /**
     * Bottom sheet that confirms submission with a notice. As an inner class it reaches the
     * activity's convertBrToNewline; cancel and the outer space dismiss it, and accept runs the
     * caller's listener.
     */
    public class SubmitPopupWindow extends PopupWindow {
        private View       contentView;

        private TextView   acceptView;
        private TextView   noticeView;
        private View       cancelView;
        private View       outSpaceView;

        public SubmitPopupWindow(Activity context, InternalClickListener acceptListener) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.ngr_examine_view_submit_popwindow, null);
            acceptView = (TextView) contentView.findViewById(R.id.accpet_submit);
            noticeView = (TextView) contentView.findViewById(R.id.notice);
            cancelView = (contentView.findViewById(R.id.cancel));
            outSpaceView = (contentView.findViewById(R.id.out_space));
            cancelView.setOnClickListener(new InternalClickListener() {

                @Override
                public void onClickInternal(View v) {
                    dismiss();
                }
            });
            outSpaceView.setOnClickListener(new InternalClickListener() {

                @Override
                public void onClickInternal(View v) {
                    dismiss();
                }
            });
            acceptView.setOnClickListener(acceptListener);
            this.setContentView(contentView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable lets the popup take input focus and key events while it is shown.
            this.setFocusable(true);
            this.setAnimationStyle(R.style.popupAnimationFromBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x60000000);
            // Setting a background drawable lets PopupWindow handle outside touches on older
            // platform versions.
            this.setBackgroundDrawable(dw);
            // consumes every touch on the content view
            contentView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int height = contentView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                    }
                    return true;
                }
            });
        }

        /**
         * The notice text has each "<br>" turned into a line break before display.
         */
        public void setNotice(String notice) {
            noticeView.setText(convertBrToNewline(notice));

        }

    }

}
