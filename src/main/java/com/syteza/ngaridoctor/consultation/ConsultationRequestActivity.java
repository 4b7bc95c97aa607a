/*
 * Builds and sends a consultation request from pieces collected on other screens. The patient, the
 * type and purpose choices, and edits to the invitation list come back as EventBus posts to the
 * onEventMainThread methods. Single doctors picked on the list and search pages arrive through the
 * AppEventBus DoctorSelectListener and go through addDoctor's checks. On submit, the patient and
 * the logged-in doctor fill a MeetClinic, and each invited doctor becomes one target in the
 * ConsultationApi call. On success the page posts a refresh event and finishes, first opening the
 * new consultation's detail page unless it was opened from the SDK.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.bean.ClinicPurposeBean;
import com.syteza.ngaridoctor.consultation.bean.ClinicTypeBean;
import com.syteza.ngaridoctor.consultation.doctor.DoctorHolder;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.RequestMeetClinicRequestBean;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicRequestForResponse;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.res.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.base.Doctor;
import eh.entity.bus.BusReasonBean;
import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起会诊：就诊人、会诊类型、会诊目的、初步诊断和病情摘要，以及邀请的会诊医生。
 * requestType 1 为点名会诊，2 为会诊中心，3 为远程查房。
 */
@Route(path = "/consult/request")
public class ConsultationRequestActivity extends SysFragmentActivity {
    /**
     * Holds -1 when the Intent carries no meetclinicId extra.
     */
    private int meetClinicId;
    /**
     * Copied into the request mode on submit; defaults to 1 when the extra is absent.
     */
    private int requestType;
    /**
     * When true, a successful submit closes the page without opening the consultation detail.
     */
    private boolean isFromSdk;
    private Patient patient;
    /**
     * Invited doctors in invitation order; final and edited in place, so the listeners, the label
     * and the submit loop all share one list.
     */
    private final ArrayList<Doctor> selectedDoctors = new ArrayList<>();
    /**
     * Full option list from the type picker, where isChecked marks the chosen rows; replaced on
     * each ClinicTypeBean event and handed back to the picker on the next open.
     */
    private ArrayList<BusReasonBean> clinicTypes = new ArrayList<>();
    /**
     * Same as clinicTypes, for the purpose picker and ClinicPurposeBean events.
     */
    private ArrayList<BusReasonBean> clinicPurposes = new ArrayList<>();
    private TextView patientNameText;
    private TextView typeText;
    private TextView purposeText;
    private TextView doctorsText;
    private EditText diagnosisEdit;
    private EditText conditionEdit;

    /**
     * Opens a named-doctor request, which is requestType 1.
     */
    public static void launch(Context context, int meetClinicId, Patient patient) {
        launchWithType(context, meetClinicId, patient, 1);
    }

    public static void launchWithType(Context context, int meetClinicId, Patient patient, int requestType) {
        context.startActivity(intent(context, meetClinicId, patient, requestType));
    }

    /**
     * Same Intent as launchWithType, with the isFromSdk flag added so a successful submit skips
     * the detail page.
     */
    public static void launchFromSdk(Activity activity, int meetClinicId, Patient patient, int requestType, boolean fromSdk) {
        Intent intent = intent(activity, meetClinicId, patient, requestType);
        intent.putExtra("isFromSdk", fromSdk);
        activity.startActivity(intent);
    }

    /**
     * Shared by every launcher, so all three write the same extra keys that resloveIntent reads.
     */
    private static Intent intent(Context context, int meetClinicId, Patient patient, int requestType) {
        Intent intent = new Intent(context, ConsultationRequestActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        intent.putExtra("patient", patient);
        intent.putExtra("requestType", requestType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the login check fails, the method returns before any view lookup or subscription
        // happens.
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_request, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        patientNameText = (TextView) findViewById(AppResources.id.tv_patientName);
        typeText = (TextView) findViewById(AppResources.id.tv_clinic_type);
        purposeText = (TextView) findViewById(AppResources.id.tv_clinic_purpose);
        doctorsText = (TextView) findViewById(AppResources.id.tv_invite_doctors);
        diagnosisEdit = (EditText) findViewById(AppResources.id.chubuzhenduan);
        conditionEdit = (EditText) findViewById(AppResources.id.bingqingzhaiyao);
        // Clicks on these views are dispatched to onClick.
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.ll_choosePatient, R.id.ll_clinic_type,
                R.id.ll_clinic_purpose, R.id.ll_invite_doctors, AppResources.id.btn_submit});
        // Lets this page receive the Patient, ClinicTypeBean, ClinicPurposeBean and DoctorHolder
        // posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Bound to DESTROY, so doctors picked elsewhere stop reaching this page once it is gone.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                addDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // Shows the patient and any doctor already taken from the Intent.
        showPatient();
        showDoctors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Falls back to -1, 1 and false when the extras are missing.
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        patient = (Patient) intent.getSerializableExtra("patient");
        requestType = intent.getIntExtra("requestType", 1);
        isFromSdk = intent.getBooleanExtra("isFromSdk", false);
        // a doctor the request is opened with (智能辅诊's rows) is the first invited
        Doctor doctor = (Doctor) intent.getSerializableExtra("doctor");
        // The list stays empty when no doctor extra is present.
        if (doctor != null) {
            selectedDoctors.add(doctor);
        }
    }

    /**
     * Replaces the patient with the one chosen on the patient page.
     */
    public void onEventMainThread(Patient patient) {
        this.patient = patient;
        showPatient();
    }

    /**
     * The label shows only the titles of checked rows, but the whole list is kept so the picker
     * receives it again.
     */
    public void onEventMainThread(ClinicTypeBean bean) {
        clinicTypes = bean.result;
        typeText.setText(titles(clinicTypes));
    }

    public void onEventMainThread(ClinicPurposeBean bean) {
        clinicPurposes = bean.result;
        purposeText.setText(titles(clinicPurposes));
    }

    /**
     * Replaces the whole invitation list with the list edited on the expected-doctor page, so
     * removals made there take effect; the list is taken as given.
     */
    public void onEventMainThread(DoctorHolder holder) {
        selectedDoctors.clear();
        selectedDoctors.addAll(holder.doctors);
        showDoctors();
    }

    /**
     * 同一医生不重复邀请，也不能邀请自己
     */
    public void addDoctor(Doctor doctor) {
        // A null doctor and the logged-in doctor's own id get the same toast, and the list is left
        // unchanged.
        if (doctor == null || doctor.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
            ToastUtil.show(AppResources.string.ngr_consult_consultation_butongyishengshenqing, Config.shortDelay);
            return;
        }
        // Linear scan by doctor id. For example, with ids 12 and 30 already invited, adding 30
        // shows the already-invited toast and returns.
        for (Doctor d : selectedDoctors) {
            if (d.getDoctorId().equals(doctor.getDoctorId())) {
                ToastUtil.show(AppResources.string.ngr_consult_consultation_yijingyaoqingtishi, Config.shortDelay);
                return;
            }
        }
        selectedDoctors.add(doctor);
        showDoctors();
    }

    /**
     * Shows an empty name when no patient is set.
     */
    private void showPatient() {
        patientNameText.setText(patient == null ? "" : patient.getPatientName());
    }

    /**
     * Inserts a comma only before the second and later names, so doctors A and B give "A,B"; an
     * empty list clears the text.
     */
    private void showDoctors() {
        StringBuilder names = new StringBuilder();
        for (Doctor d : selectedDoctors) {
            names.append(names.length() == 0 ? "" : ",").append(d.getName());
        }
        doctorsText.setText(names.toString());
    }

    /**
     * 选中项的标题以逗号相连；其它原因用填写的内容
     */
    private static String titles(List<BusReasonBean> reasons) {
        // A null list gives "". For example, a checked row titled X and a checked other-reason row
        // with content Y give "X,Y".
        StringBuilder s = new StringBuilder();
        if (reasons != null) {
            for (BusReasonBean r : reasons) {
                if (r.isChecked) {
                    s.append(s.length() == 0 ? "" : ",").append(r.isOtherReason ? r.reasonContent : r.reasonTitle);
                }
            }
        }
        return s.toString();
    }

    /**
     * Walks the rows in the same way as titles but joins the ids of checked rows, so checked ids 3
     * and 7 give "3,7". The label and the ids sent on submit therefore come from the same rows.
     */
    private static String ids(List<BusReasonBean> reasons) {
        StringBuilder s = new StringBuilder();
        if (reasons != null) {
            for (BusReasonBean r : reasons) {
                if (r.isChecked) {
                    s.append(s.length() == 0 ? "" : ",").append(r.id);
                }
            }
        }
        return s.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.left) {
            finish();
        } else if (id == AppResources.id.ll_choosePatient) {
            // Hands the current patient to the patient page; the choice returns as a Patient
            // event.
            ARouter.getInstance().build("/consult/addpatient_yj").withSerializable("patient", patient).navigation(this);
        } else if (id == R.id.ll_clinic_type) {
            // Passes the current lists so the picker starts from the earlier choices.
            ConsultationTypeListActivity.start(this, clinicTypes);
        } else if (id == R.id.ll_clinic_purpose) {
            ConsultationPurposeActivity.start(this, clinicPurposes);
        } else if (id == R.id.ll_invite_doctors) {
            // Sends the current invitation list and the logged-in doctor's organ id; the edited
            // list returns as a DoctorHolder.
            ARouter.getInstance().build("/consult/expect_doctor")
                    .withSerializable("data", selectedDoctors)
                    .withInt("organId", AppSession.doctor.getOrgan().intValue())
                    .navigation(this);
        } else if (id == AppResources.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        // Checks run in order (patient, then doctors, then diagnosis), and the first one that
        // fails shows its toast and stops the submit.
        if (patient == null) {
            ToastUtil.show(AppResources.string.ngr_consult_consultation_select_patient, Config.shortDelay);
            return;
        }
        if (selectedDoctors.isEmpty()) {
            ToastUtil.show(AppResources.string.ngr_consult_consultation_select_docter, Config.shortDelay);
            return;
        }
        // Only the diagnosis is required; the condition summary may be left empty.
        if (StringUtils.isEmpty(diagnosisEdit.getText().toString())) {
            ToastUtil.show(AppResources.string.ngr_consult_consultation_input_diagnosis, Config.shortDelay);
            return;
        }
        // The requesting organ, department and doctor all come from the logged-in doctor.
        Doctor doctor = AppSession.doctor;
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid(patient.getMpiId());
        meetClinic.setRequestOrgan(doctor.getOrgan());
        meetClinic.setRequestDepart(doctor.getDepartment());
        meetClinic.setRequestDoctor(doctor.getDoctorId());
        // The diagnosis code is fixed to "1", while the name carries the typed text.
        meetClinic.setDiagianCode("1");
        meetClinic.setDiagianName(diagnosisEdit.getText().toString());
        meetClinic.setPatientCondition(conditionEdit.getText().toString());
        // The answer phone number is the patient's mobile.
        meetClinic.setAnswerTel(patient.getMobile());
        // requestType goes into the request mode unchanged.
        meetClinic.setRequestMode(requestType);
        meetClinic.setPayflag(0);
        meetClinic.meetclinicTypes = ids(clinicTypes);
        meetClinic.meetclinicAims = ids(clinicPurposes);
        // Builds one target per invited doctor, in invitation order.
        List<RequestMeetClinicRequestBean> targets = new ArrayList<>();
        for (Doctor d : selectedDoctors) {
            RequestMeetClinicRequestBean bean = new RequestMeetClinicRequestBean();
            bean.targetOrgan = d.getOrgan();
            // Leaves the target department unset when the doctor has none.
            if (d.getDepartment() != null) {
                bean.targetDepart = d.getDepartment();
            }
            bean.targetDoctor = d.getDoctorId();
            targets.add(bean);
        }
        // The dialog is dismissed on both success and error.
        LoadingDialog.show(this);
        // Sends an empty other-docs list; the call is bound to DESTROY, so a reply that arrives
        // after the page is gone is not delivered.
        HttpClient.getInstance().create(ConsultationApi.class)
                .requestConsultationWithOtherDocs(meetClinic, targets, new ArrayList<Otherdoc>())
                .compose(RxTransformers.<MeetClinicRequestForResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<MeetClinicRequestForResponse>() {
                    @Override
                    public void onNext(MeetClinicRequestForResponse response) {
                        LoadingDialog.dismiss();
                        // Posts InformRefreshEvent so any page listening for it can reload.
                        EventBus.getDefault().post(new InformRefreshEvent());
                        ToastUtil.show(AppResources.string.ngr_consult_consulation_apply_success, Config.shortDelay);
                        // Opens the detail page with the id the server returned, then finishes in
                        // both cases.
                        if (!isFromSdk) {
                            ConsultationDetailActivity.start(ConsultationRequestActivity.this, response.meetClinicId, null, false);
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Shows the error's message; the page stays open so the user can retry.
                        ToastUtil.show(e.getMessage());
                    }
                });
    }
}
