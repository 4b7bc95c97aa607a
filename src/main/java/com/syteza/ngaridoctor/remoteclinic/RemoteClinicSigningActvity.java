/*
 * Activity for the signing screen of an appointment. It shows the chosen admission doctor's number
 * source and the selected patient, and submits the booking. For remote (cloud) sources it also
 * shows a receiving doctor and a visit address, both of which the user can change. onCreate reads
 * the AppointSourceEvent and an optional Patient from the intent and switches the layout on
 * sourceEvent.isCloud. It then fetches target-doctor info, which drives an optional patient-type
 * picker. Picker results come back through EventBus onEventMainThread handlers and AppEventBus
 * listeners, which rewrite sourceEvent.inDoctor and sourceEvent.inDoctorSource. Submission
 * validates, builds one AppointRecord (local) or two (cloud), posts them through
 * addCloudClinicOrderPay and then opens the order page.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.PriceUtils;
import com.android.sys.utils.ResourceUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.AddAddressEvent;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.DeletClinicAddressEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.request.GetTargetDoctorInfo;
import com.syteza.ngaridoctor.http.request.GetUnEmptyEmployment;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.BodyBean;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList.AddressListEntity;
import com.syteza.ngaridoctor.http.response.FindEmploymentListResponse;
import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.events.listener.DoctorEventListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PatientValidator;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.remoteclinic.dialog.PatientTypeDialog;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * Opened through ARouter by this path. The caller must put an AppointSourceEvent under
 * "KEY_DATA_SERIALIZABLE", because readIntentData reads sourceEvent.isAllAppointSource without a
 * null check.
 */
@Route(path = "/remoteclinic/remoteclinicsubmit")
public class RemoteClinicSigningActvity extends SysFragmentActivity {
    /**
     * Null until a patient comes from the intent or from a Patient event. The submit path refuses
     * to continue while it is null.
     */
    public Patient patient;
    View patientInfoLayout;
    /**
     * Turns true once the user opens any picker (receiving doctor, patient or visit address).
     * After that, back and the navigation icon ask for confirmation instead of finishing at once.
     */
    private boolean needConfirmBack;
    /**
     * Receiving doctor picked from another doctor's employment list, kept together with
     * selectedAddressList. handleDoctorEvent clears both when the logged-in doctor picks
     * themselves.
     */
    private Doctor selectedDoctor;
    /**
     * Employment address list belonging to selectedDoctor. Its first entry is reapplied whenever
     * the cloud section is rebuilt for that doctor.
     */
    private EmploymentAddressList selectedAddressList;
    private LinearLayout mRootView;
    private LinearLayout selectPatientLayout, admissionHospitalLayout;
    private TextView addrText, admissionProfessionText, admissionDoctorText, submitText, admissionHospitalText;
    ImageView patientPhoto;
    TextView patientNameText, patientTypeDisplayText, remainingDaysText, patientSexAgeText, patientSignText, selectedTypeText;
    TagFlowLayout labelsContainer;
    private TextView doctorNameText, priceText, typeText, dateText, departmentHospitalText;
    private TextView proTitleText, doctorNameValueText;
    private TextView diagnosisPriceText;
    private RelativeLayout admissionDoctorLayout, visitAddressLayout, diagnosisPriceLayout;

    private LinearLayout admissionProfessionLayout, admissionProfessionItemLayout;
    private View visitAddrDividLine, admissionProfessionDivider, admissionDoctorDivider, admissionProfessionSeperateLine, admissionProfessionTopDivider, diagnsisDivider;

    private ImageButton expandCollapseButton;
    private LinearLayout noticeLayout;
    private TextView expandableText;
    private TextView priceHintText, commentText;

    /**
     * Copied into every submitted record as the transfer id; it replaces the 0 each record sets
     * just before it.
     */
    private int transferId;
    /**
     * Order id returned by addCloudClinicOrderPay, passed on to openAppointOrder.
     */
    private int appointOrderId;
    private ImageView doctorPhoto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in session the method returns before any content view is set, so
        // nothing below runs.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_appoint_signing);
        // Must run before bindViews, because bindViews picks which rows to show from
        // sourceEvent.isCloud and reads prices from sourceEvent.
        readIntentData();
        bindViews();

        // Registers the on* handlers for Patient, address-added, address-deleted and
        // AddressListEntity events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setupActionBar();
        // A patient passed in the intent is rendered by the same handler that receives picker
        // results, which also drops any sticky Patient event.
        if (patient != null) {
            onEventMainThread(patient);
        }
        // Asynchronous; until it answers, targetDoctorInfo is null and taps on the patient-type
        // row do nothing.
        loadTargetDoctorInfo();
        // Both subscriptions are bound to ActivityEvent.DESTROY, so they end with this screen.
        registerEvents();
    }

    /**
     * Guards loadClinicAddress against overlapping requests; it is cleared again on both success
     * and failure.
     */
    boolean loadingEmployment;

    /**
     * Null until loadTargetDoctorInfo succeeds. It supplies the trigger list for the picker, the
     * tip text and the default trigger used by applyTrigger.
     */
    GetTargetDoctorInfoResponse targetDoctorInfo;

    private void loadTargetDoctorInfo() {
        GetTargetDoctorInfo request = new GetTargetDoctorInfo();
        // The admission doctor's numeric id is sent as a decimal string.
        request.doctrerId = sourceEvent.admissionDoctor.getDoctorId() + "";
        // The trigger type is chosen by whether the source is a cloud appointment.
        request.triggerType = sourceEvent.isCloud ? "remoteDoctorAppoint" : "doctorAppoint";
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable mPayload) {
                targetDoctorInfo = (GetTargetDoctorInfoResponse) mPayload;
                // The patient-type row is shown only when both disPlay and isOpen are true.
                // submitAppointment requires a picked trigger under exactly the same condition.
                if (targetDoctorInfo.disPlay && targetDoctorInfo.isOpen) {
                    findViewById(R.id.layout_select_patientType).setVisibility(View.VISIBLE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            // Failure is ignored: targetDoctorInfo stays null, so no picker opens and applyTrigger
            // sets no trigger id.
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });

    }

    /**
     * State shared by most of this class. Receiving-doctor and address choices overwrite its
     * inDoctor and inDoctorSource fields, and the submit builders read them back.
     */
    AppointSourceEvent sourceEvent;

    /**
     * Written as the appoint road of every record this screen submits.
     */
    private final int appointRoad = 5;

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through handleBack so the confirmation rule applies; returning true
        // consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readIntentData() {
        // Cast straight from the intent. Everything below and in bindViews treats the result as
        // non-null.
        sourceEvent = (AppointSourceEvent) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");

        // Optional. When present, the patient is rendered later in onCreate through
        // onEventMainThread(Patient).
        Patient p = (Patient) getIntent().getSerializableExtra("patient");
        if (p != null) {
            this.patient = p;
            // With no certificate on the passed patient, the full record is fetched by mpiId,
            // because submitAppointment compares the certificate with the doctor's id number. The
            // fetch is asynchronous, so the certificate can still be empty if the user submits
            // before it answers.
            if (StringUtils.isEmpty(patient.certificate)) {
                PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
                request.mpiid = patient.getMpiId();
                RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable mPayload) {
                        try {
                            Patient patient = (Patient) mPayload;
                            // Only the certificate is copied onto the patient held in the field;
                            // every other field of that object is left as it came from the intent.
                            RemoteClinicSigningActvity.this.patient.certificate = patient.certificate;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                    }
                });
            }
        }
        // For an all-appoint source, a doctor already held in selectedDoctor becomes inDoctor.
        // Otherwise the selection pair is cleared, so setupFixedDoctor starts from the intent's
        // inDoctorSource address.
        if (sourceEvent.isAllAppointSource) {
            if (selectedDoctor != null) {
                sourceEvent.inDoctor = selectedDoctor;
            }
        } else {
            selectedDoctor = null;
            selectedAddressList = null;
        }

    }

    private void setupActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_remoteclinic_appoint_sign));
        // The action-bar navigation icon shares handleBack with the hardware back key.
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    private void handleBack() {
        // Confirmation is asked only after the user has opened a picker. An untouched screen
        // finishes at once.
        if (needConfirmBack) {
            final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setMessage(getString(R.string.ngr_remoteclinic_followup_shouldback));
            builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Quit finishes the activity; the dialog is dismissed as well.
                    finish();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final CustomDialog dialog = builder.create();
            // Button colours are set in the show listener, once the dialog is showing and its
            // buttons can be fetched.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog1) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(RemoteClinicSigningActvity.this, R.color.ngr_textColorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(RemoteClinicSigningActvity.this, R.color.red));

                }
            });
            dialog.show();
        } else {
            finish();
        }
    }


    /**
     * Looks up every view, then switches rows on the cloud flag. It must run after readIntentData
     * and before any event handler touches the views.
     */
    private void bindViews() {
        selectedTypeText = findViewById(R.id.tv_selected_type);
        submitText = findViewById(R.id.mTvSubmit);
        mRootView = findViewById(R.id.mRoot_view);
        selectPatientLayout = findViewById(R.id.mLayout_SelectPatient);
        visitAddrDividLine = findViewById(R.id.mDivider_visit_addr);
        visitAddressLayout = findViewById(R.id.mLayout_visit_addr);
        addrText = findViewById(R.id.mTv_visit_addr);

        admissionProfessionSeperateLine = findViewById(R.id.mDividert_Adimisson_Profession);
        admissionProfessionLayout = findViewById(R.id.mLayout_Adimisson_Profession);
        admissionProfessionText = findViewById(R.id.mTv_Adimission_Profession);

        admissionDoctorDivider = findViewById(R.id.mDivider_Adimisson_Doctor);
        admissionDoctorLayout = findViewById(R.id.mLayout_Adimisson_Doctor);
        proTitleText = findViewById(R.id.mTv_Protitle);
        doctorNameValueText = findViewById(R.id.mTv_doctorname);
        priceText = findViewById(R.id.mTv_price);
        typeText = findViewById(R.id.mTv_type);


        admissionProfessionTopDivider = findViewById(R.id.mDivider_adimiss_Profession);
        admissionProfessionItemLayout = findViewById(R.id.mLyout_adimiss_Profession);
        admissionDoctorText = findViewById(R.id.tv_adimission_profession);

        dateText = (TextView) findViewById(R.id.mTv_date);
        departmentHospitalText = (TextView) findViewById(R.id.tv_department_hospital);
        doctorNameText = (TextView) findViewById(R.id.tv_name);
        doctorPhoto = (ImageView) findViewById(R.id.iv_photo);
        expandableText =  findViewById(R.id.expandable_text);
        expandCollapseButton = (ImageButton) findViewById(R.id.expand_collapse);
        noticeLayout = findViewById(R.id.tv_Notice);

        admissionHospitalLayout = findViewById(R.id.mLayout_Adimisson_Hospotial);
        admissionHospitalText = findViewById(R.id.mTv_Adimission_Hospotial);
        diagnosisPriceLayout = findViewById(R.id.rl_diagnosis_price);
        diagnosisPriceText = findViewById(R.id.mTv_diagnosis_price);
        diagnsisDivider = findViewById(R.id.mDivider_diagnosis);

        // Local (non-cloud) source: hides the visit-address and receiving-doctor rows, shows the
        // department and hospital rows, hides the diagnosis price, and may load a hospital notice.
        // A null sourceEvent falls into the cloud branch, which dereferences it.
        if (sourceEvent != null && !sourceEvent.isCloud) {
            visitAddressLayout.setVisibility(View.GONE);
            visitAddrDividLine.setVisibility(View.GONE);
            admissionDoctorLayout.setVisibility(View.GONE);
            admissionDoctorDivider.setVisibility(View.GONE);
            admissionProfessionLayout.setVisibility(View.VISIBLE);
            admissionProfessionSeperateLine.setVisibility(View.VISIBLE);
            admissionHospitalLayout.setVisibility(View.VISIBLE);
            diagnsisDivider.setVisibility(View.GONE);
            diagnosisPriceLayout.setVisibility(View.GONE);
            loadAdvertisement();
        } else {
            visitAddressLayout.setVisibility(View.VISIBLE);
            visitAddrDividLine.setVisibility(View.VISIBLE);
            admissionDoctorLayout.setVisibility(View.VISIBLE);
            admissionDoctorDivider.setVisibility(View.VISIBLE);
            admissionProfessionLayout.setVisibility(View.GONE);
            admissionProfessionSeperateLine.setVisibility(View.GONE);
            // Cloud source: the notice layout is always hidden, so openHospitalTip never opens the
            // full text here.
            noticeLayout.setVisibility(View.GONE);
            admissionHospitalLayout.setVisibility(View.GONE);
            diagnsisDivider.setVisibility(View.VISIBLE);
            diagnosisPriceLayout.setVisibility(View.VISIBLE);
            // For cloud sources the price appears in the diagnosis row rather than in priceText,
            // formatted by PriceUtils with the yuan string appended.
            priceText.setVisibility(View.GONE);
            diagnosisPriceText.setText(PriceUtils.format(sourceEvent.admissionNumSource.getPrice()) + getString(R.string.yuan));
            LogUtils.e("mExpandParentLayoutgone");
        }
        patientInfoLayout = findViewById(R.id.layout_patientInfo);
        patientPhoto = (ImageView) findViewById(R.id.iv_patient_photo);
        labelsContainer = (TagFlowLayout) findViewById(R.id.layout_labels_containner);
        patientNameText = (TextView) findViewById(R.id.tv_Patient_name);
        patientTypeDisplayText = (TextView) findViewById(R.id.tv_Patient_medical_type);
        remainingDaysText = (TextView) findViewById(R.id.tv_remaining_days);
        patientSexAgeText = (TextView) findViewById(R.id.tv_patientsexandage);
        patientSignText = (TextView) findViewById(R.id.tv_patinetsign);
        priceHintText = (TextView) findViewById(R.id.tv_price_hint);
        commentText = (TextView) findViewById(R.id.comment_content);
        // Views passed directly here, and ids registered on the next line, are routed to onClick.
        setClickableItems(patientInfoLayout, selectPatientLayout, visitAddressLayout, findViewById(R.id.mTvSubmit), findViewById(R.id.mChangePatient));
        setClickableItems(R.id.tv_Notice, R.id.layout_select_patientType, R.id.iv_patient_photo, R.id.ll_patient_info);
        // Runs last, because it fills views looked up above.
        bindAppointInfo();
    }

    // Reads the cached hospital notice for the admission organ and shows it when present
    private void loadAdvertisement() {
        // The query below needs the admission number source's organ id, so it returns without a
        // source or a number source.
        if (sourceEvent == null)
            return;
        if (sourceEvent != null && sourceEvent.admissionNumSource == null) {
            return;
        }
        // The database read runs on a plain background thread. Views are touched only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Opens the app database described by Config.dbConfig.
                final DbUtils db = DbUtils.create(Config.dbConfig);
                db.configAllowTransaction(true);
                try {
                    // Loads cached BodyBean rows whose organId matches the admission organ and
                    // whose busType is 1.
                    final List<BodyBean> cacheBodyBeans = db.findAll(Selector.from(BodyBean.class)
                            .where("organId", "=", sourceEvent.admissionNumSource.getOrganId())
                            .and("busType", "=", 1));
                    if (cacheBodyBeans != null && cacheBodyBeans.size() > 0) {
                        // Only the first row is used, and the notice is shown only when its
                        // advertisement text is non-empty.
                        if (cacheBodyBeans.get(0) != null && !StringUtils.isEmpty(cacheBodyBeans.get(0).getAdvertisement())) {
                            LogUtils.e(cacheBodyBeans.get(0).getAdvertisement() + "111111111111");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noticeLayout.setVisibility(View.VISIBLE);
                                    expandableText.setText(cacheBodyBeans.get(0).getAdvertisement());
                                }
                            });
                        }
                    }

                    db.close();
                } catch (DbException e) {
                    // On a database error the exception is only logged and no notice is shown.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void registerEvents() {
        // A doctor chosen here opens the appoint-source selector, carrying the current patient,
        // the doctor and the integer 4.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                ARouter.getInstance().build("/select/appointsource").withSerializable("patient", patient).withSerializable("KEY_DATA_SERIALIZABLE",
                        doctor).withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        AppEventBus.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {

            @Override
            public void onDoctorEvent(DoctorEvent event) {
                // A doctor chosen in the department or receiving-doctor picker goes through
                // handleDoctorEvent, which decides between loading employments and taking the
                // doctor directly.
                handleDoctorEvent(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    private void bindAppointInfo() {
        // Does nothing without a source or once the activity is no longer active.
        if (sourceEvent == null || !isActive()) {
            return;
        }
        DoctorUiHelper.loadDoctorAvatar(sourceEvent.admissionDoctor, doctorPhoto);
        doctorNameText.setText(sourceEvent.admissionDoctor.getName() + "  " + sourceEvent.admissionDoctor.getProTitleText());
        // The text is the name, two spaces, then the title. The span runs from the name's length
        // to the end, so the spaces and title are drawn at 14 dip. With name "Wang" and title
        // "Chief", the text "Wang  Chief" has length 11, so the span covers indices 4 to 11.
        SpannableString str = new SpannableString(doctorNameText.getText());
        str.setSpan(new AbsoluteSizeSpan(14, true), sourceEvent.admissionDoctor.getName().length(), doctorNameText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        doctorNameText.setText(str);
        departmentHospitalText.setText(sourceEvent.admissionDoctor.organProfessionText + "  " + sourceEvent.admissionDoctor.organText);
        // The price is prefixed with the currency sign, while the diagnosis row uses a suffix
        // instead.
        priceText.setText("¥" + PriceUtils.format(sourceEvent.admissionNumSource.getPrice()));
        // The date line is built from the admission source's start and end times.
        String dateStr = DateUtils.formatPeriod(sourceEvent.admissionNumSource.getStartTime(), sourceEvent.admissionNumSource.getEndTime());
        dateText.setText(dateStr);
        // Cloud sources build the receiving-doctor and address rows and use a fixed type label.
        // Local sources fill the department and hospital rows and label the type with the source
        // level text.
        if (sourceEvent.isCloud) {
            setupCloudAppoint();
            typeText.setText("远程联合门诊");
        } else {
            bindDepartmentInfo();
            typeText.setText(sourceEvent.admissionNumSource.getSourceLevelText());
        }
        // The price hint appears only when the source carries a non-empty price description.
        if (StringUtils.isEmpty(sourceEvent.priceDesc)) {
            priceHintText.setVisibility(View.GONE);
        } else {
            priceHintText.setVisibility(View.VISIBLE);
            priceHintText.setText(sourceEvent.priceDesc);
        }
    }

    private void bindDepartmentInfo() {
        // Null department or hospital names are shown as empty text rather than as "null".
        String str = sourceEvent.admissionNumSource.getAppointDepartName();
        admissionProfessionText.setText(str == null ? "" : str);
        str = sourceEvent.admissionNumSource.getOrganIdText();
        admissionHospitalText.setText(str == null ? "" : str);
    }

    /**
     * All-appoint-source mode. It shows the change arrows, makes the receiving-doctor and
     * visit-address rows clickable, and fetches the virtual doctor of the logged-in doctor's
     * organ.
     */
    private void setupAllAppointSource() {
        findViewById(R.id.iv_changeAddr_click).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_changeAdimisson_Docto).setVisibility(View.VISIBLE);
        admissionDoctorLayout.setOnClickListener(getOnClick());
        findViewById(R.id.mLayout_visit_addr).setOnClickListener(getOnClick());

        HttpClient.getInstance().create(CloudClinicApi.class)
                .getVirtualDoctorByOrganId(AppSession.doctor.getOrgan().intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResponseWraper<Doctor>>() {
                    @Override
                    public void onNext(@NonNull ResponseWraper<Doctor> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(@NonNull ResponseWraper<Doctor> response) {
                        if (response.body != null) {
                            // Only the first response with a body and no chosen doctor makes the
                            // virtual doctor inDoctor and loads its employments. Clearing
                            // firstDoctorLoad matters because loadDoctorEmployment calls
                            // setupCloudAppoint again on success, which repeats this request; the
                            // repeat then skips this block instead of looping.
                            if (selectedDoctor == null && firstDoctorLoad) {
                                sourceEvent.inDoctor = response.body;
                                if (firstDoctorLoad) {
                                    loadDoctorEmployment(sourceEvent.inDoctor);
                                }
                                firstDoctorLoad = false;
                            }
                        }
                        // When the receiving doctor is the logged-in doctor, the cached clinic
                        // address is reused, or loaded without opening the selector if nothing is
                        // cached. For another doctor, the address stored with selectedDoctor is
                        // reapplied.
                        if (sourceEvent.inDoctor.getDoctorId().toString().equals(AppSession.doctorId)) {
                            if (clinicAddressList == null) {
                                loadClinicAddress(false);
                            } else {
                                applyEmploymentAddress(clinicAddressList);
                            }
                        } else {
                            if (selectedDoctor != null && selectedAddressList != null) {
                                applyEmploymentAddress(selectedAddressList);
                            }
                        }
                        // Refreshed on every response, because inDoctor may have just changed.
                        bindInDoctorName();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Request errors are shown as a toast of the exception message.
                        ToastUtil.show(e.getMessage());
                    }
                });

    }

    /**
     * True until the first virtual-doctor response has been consumed by setupAllAppointSource.
     */
    private boolean firstDoctorLoad = true;

    private void setupFixedDoctor() {
        // A fixed source starts with the organ and clinic address carried in inDoctorSource, shown
        // as "organ  address".
        addrText.setText(sourceEvent.inDoctorSource.getOrganIdText() + "  " + sourceEvent.inDoctorSource.getClinicAddr());
        // A doctor and address picked later replace the intent's address.
        if (selectedDoctor != null && selectedAddressList != null) {
            applyEmploymentAddress(selectedAddressList);
        }
        findViewById(R.id.iv_changeAdimisson_Docto).setVisibility(View.VISIBLE);
        admissionDoctorLayout.setOnClickListener(getOnClick());
        findViewById(R.id.mLayout_visit_addr).setOnClickListener(getOnClick());
        findViewById(R.id.iv_changeAddr_click).setVisibility(View.VISIBLE);
        bindInDoctorName();
    }

    private void setupCloudAppoint() {
        // Called from bindAppointInfo and again after every change of receiving doctor, so both
        // branches have to be safe to repeat.
        if (sourceEvent.isAllAppointSource) {
            setupAllAppointSource();
        } else {
            setupFixedDoctor();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Kept so that repeated submit taps reuse the open workplace dialog instead of stacking new
     * ones.
     */
    Dialog workplaceDialog;

    /**
     * Returns true for a cloud source whose visit address is empty, showing the dialog unless it
     * is already up. Callers stop on true. It returns false for local sources and whenever an
     * address is present.
     */
    private boolean checkWorkplaceMissing() {
        if (sourceEvent.isCloud && TextUtils.isEmpty(addrText.getText())) {
            if (workplaceDialog != null && workplaceDialog.isShowing()) {
                return true;
            }
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setTitle(getResources().getString(R.string.ngr_remoteclinic_patientdescribe_dialogtitle));
            builder.setMessage(getResources().getString(R.string.ngr_remoteclinic_appoint_noworkplace_hint));
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The positive button dismisses the dialog and opens the workplace settings
                    // screen, where the user can add an address.
                    ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
                }
            });
            workplaceDialog = builder.create();
            workplaceDialog.show();
            return true;
        }
        return false;
    }

    private void showOtherDoctorNoWorkplace(Doctor doctor) {
        // Toast of the doctor's name followed by the no-workplace hint resource.
        ToastUtil.show(doctor.name + getResources().getString(R.string.ngr_remoteclinic_otherdoctor_noworkplace_hint));
    }

    /**
     * Asks for the given doctor's employments inside the logged-in doctor's organ. On a non-empty
     * parsed list, the doctor becomes inDoctor and selectedDoctor, and the first entry's parent
     * list becomes selectedAddressList; then the cloud rows are rebuilt. An empty list only shows
     * a toast and leaves the current doctor in place.
     */
    private void loadDoctorEmployment(final Doctor doctor) {
        FindEmploymentListByOther request = new FindEmploymentListByOther();
        request.oganId = AppSession.getInstance().doctor.organ;
        request.doctorId = doctor.doctorId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable mPayload) {
                // parseEmploymentList drops incomplete employments and addresses without a room,
                // so "empty" here also covers a doctor whose addresses all lack a clinic room.
                ArrayList<EmploymentAddressList.AddressListEntity> list = parseEmploymentList(mPayload);
                if (CollectionUtils.isNotEmpty(list)) {
                    sourceEvent.inDoctor = doctor;
                    selectedAddressList = list.get(0).employmentAddressList;
                    selectedDoctor = doctor;
                    setupCloudAppoint();
                    clearThisTopActivity();
                } else {
                    showOtherDoctorNoWorkplace(doctor);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Cached employment addresses of the logged-in doctor. It is null before loading, after an
     * empty result and after its first address is deleted.
     */
    EmploymentAddressList clinicAddressList;

    /**
     * Loads the logged-in receiving doctor's non-empty employments. openSelectorOnLoad is true
     * only for a tap on an empty address row: on success it opens the address selector, on an
     * empty result it shows the workplace dialog.
     */
    private void loadClinicAddress(final boolean openSelectorOnLoad) {

        GetUnEmptyEmployment request = new GetUnEmptyEmployment();
        request.doctorId = sourceEvent.inDoctor.getDoctorId() + "";
        // A call made while a request is in flight is dropped, including its openSelectorOnLoad
        // wish.
        if (!loadingEmployment) {
            loadingEmployment = true;
            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable mPayload) {
                    loadingEmployment = false;
                    EmploymentAddressList addressList = (EmploymentAddressList) mPayload;
                    // A non-empty result is cached and its first address applied.
                    if (mPayload != null && CollectionUtils.isNotEmpty(addressList.getAddressList())) {
                        clinicAddressList = addressList;
                        applyEmploymentAddress(clinicAddressList);
                        if (openSelectorOnLoad) {
                            ARouter.getInstance().build("/select/clinicaddress").navigation(getActivity());
                        }
                    } else {
                        // An empty or null result clears both the shown address and
                        // inDoctorSource's clinic address. The workplace check then sees an empty
                        // address for cloud sources.
                        addrText.setText("");
                        sourceEvent.inDoctorSource.setClinicAddr("");
                        clinicAddressList = null;
                        if (openSelectorOnLoad) {
                            checkWorkplaceMissing();
                        }
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    loadingEmployment = false;
                }
            });
        }

    }

    /**
     * Applies the first address of a list by routing it through the same handler used for picker
     * results. An empty list changes nothing.
     */
    private void applyEmploymentAddress(EmploymentAddressList addressList) {
        if (CollectionUtils.isNotEmpty(addressList.getAddressList())) {
            sourceEvent.inDoctorSource.setPrice(addressList.getAddressList().get(0).getPrice());
            EmploymentAddressList.AddressListEntity entity = addressList.getAddressList().get(0);
            // Links the entry back to its list, because onEventMainThread(AddressListEntity) reads
            // the organ id and organ text from that parent.
            entity.employmentAddressList = addressList;
            onEventMainThread(entity);
        }
    }

    /**
     * When the current receiving doctor is virtual, or the chosen doctor is someone else, the
     * choice goes through loadDoctorEmployment, which switches doctors only if a usable address
     * exists. When the logged-in doctor picks themselves over a non-virtual doctor, they are taken
     * directly, and their own cached or loaded address is used.
     */
    public void handleDoctorEvent(DoctorEvent event) {
        // A null cloudInVirtual counts as not virtual.
        if ((sourceEvent.inDoctor.cloudInVirtual != null && sourceEvent.inDoctor.cloudInVirtual) || !isSelfDoctor(event.mDoctor.doctorId)) {
            loadDoctorEmployment(event.mDoctor);
        } else {
            selectedDoctor = null;
            selectedAddressList = null;
            sourceEvent.inDoctor = event.mDoctor;
            setupCloudAppoint();
            clearThisTopActivity();
        }
    }

    private boolean isSelfDoctor(int doctorId) {
        // Compares the decimal string of the id with the session's doctor id string, for example
        // 1024 becomes "1024".
        return String.valueOf(doctorId).equals(AppSession.doctorId);
    }


    private void openDepartmentSelect() {
        // Opens the department picker for the logged-in doctor's organ and profession code, with
        // the integer 4. A pick returns through the DoctorEventListener subscription.
        ARouter.getInstance().build("/select/departforreceive").withSerializable("organId", AppSession.doctor.getOrgan())
                .withSerializable("professionCode", AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().organProfession)
                .withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());
    }

    /**
     * Clears the address only when the deleted entry equals the first entry of the cached list,
     * the one applied on screen. Deleting any other entry, or having no cache, changes nothing.
     */
    public void onEventMainThread(DeletClinicAddressEvent event) {
        if (clinicAddressList != null) {
            EmploymentAddressList.AddressListEntity addressEntity = clinicAddressList.getAddressList().get(0);
            if (event.entity.equals(addressEntity)) {
                sourceEvent.inDoctorSource.setClinicAddr("");
                addrText.setText("");
                clinicAddressList = null;
            }

        }
    }

    public void onEventMainThread(AddAddressEvent event) {
        // The cache is replaced by the new list even when it is empty; applyEmploymentAddress then
        // leaves the shown address as it was.
        clinicAddressList = event.mAddressList;
        applyEmploymentAddress(clinicAddressList);
        clearThisTopActivity();
    }

    /**
     * Shows "organ  room" and copies price, room address, organ id, organ text, department code
     * (as a string) and department name into inDoctorSource. submitCloudAppoint later reads these
     * fields. The entry's employmentAddressList must be set, as applyEmploymentAddress and
     * parseEmploymentList do.
     */
    public void onEventMainThread(EmploymentAddressList.AddressListEntity event) {
        addrText.setText(event.employmentAddressList.getOrganText() + "  " + event.getClinicRoomAddr());

        sourceEvent.inDoctorSource.setPrice(event.getPrice());

        sourceEvent.inDoctorSource.setClinicAddr(event.getClinicRoomAddr());
        sourceEvent.inDoctorSource.setOrganId(event.employmentAddressList.getOrganId());
        sourceEvent.inDoctorSource.setOrganIdText(event.employmentAddressList.getOrganText());
        sourceEvent.inDoctorSource.setAppointDepartCode(event.getAppointDepartCode() + "");
        sourceEvent.inDoctorSource.setAppointDepartName(event.getAppointDepartName());

    }

    public void onEventMainThread(Patient patient) {
        // Removing the sticky Patient event keeps a later registration from receiving this patient
        // again.
        EventBus.getDefault().removeStickyEvent(Patient.class);
        this.patient = patient;
        // The patient card replaces the "select patient" row, and the change-patient control
        // becomes visible.
        patientInfoLayout.setVisibility(View.VISIBLE);
        patientNameText.setText(this.patient.getPatientName());
        patientTypeDisplayText.setText(this.patient.getPatientTypeString());
        findViewById(R.id.mChangePatient).setVisibility(View.VISIBLE);
        selectPatientLayout.setVisibility(View.GONE);
        if (this.patient.getSignFlag()) {
            patientSignText.setVisibility(View.VISIBLE);
        } else {
            patientSignText.setVisibility(View.GONE);
        }
        // The birthday is parsed as yyyy-MM-dd. Failures while building the age text are only
        // logged, leaving the previous age text in place.
        Date birth = DateUtils.parse(this.patient.getBirthday(), "yyyy-MM-dd");
        try {
            String bir = DateUtils.getAgeText(birth);
            patientSexAgeText.setText(bir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable icon;
        // Sex "1" gets the boy icon and background; any other value, null included, gets the girl
        // ones. setBounds is required because setCompoundDrawables draws a drawable at its own
        // bounds.
        if ("1".equals(this.patient.getPatientSex())) {
            icon = ResourceUtils.getDrawable(R.drawable.ngr_remoteclinic_genderboy);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            patientSexAgeText.setCompoundDrawables(icon, null, null, null);
            patientSexAgeText.setBackgroundResource(R.drawable.ngr_remoteclinic_tagbackgrosex);
        } else {
            icon = ResourceUtils.getDrawable(R.drawable.ngr_remoteclinic_gendergirl);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            patientSexAgeText.setCompoundDrawables(icon, null, null, null);
            patientSexAgeText.setBackgroundResource(R.drawable.ngr_remoteclinic_tagbackgrofemale);
        }
        // Remaining days show only for signed patients with non-empty text. Text containing the
        // month string is drawn in the secondary colour, anything else in orange.
        if (this.patient.getSignFlag() && !TextUtils.isEmpty(this.patient.getRemainDates())) {
            remainingDaysText.setText(this.patient.getRemainDates());
            if (this.patient.getRemainDates().contains(getResources().getString(R.string.month)))
                remainingDaysText.setTextColor(ContextCompat.getColor(this, R.color.ngr_textColorSecondary));
            else
                remainingDaysText.setTextColor(ContextCompat.getColor(this, R.color.textColorOrange));
        } else {
            remainingDaysText.setText("");
        }
        // Relation labels win over plain label names. When both are empty, the tag container is
        // left untouched.
        if (CollectionUtils.isNotEmpty(this.patient.getLabels())) {
            PublicTagHelper.showRelationLabels(labelsContainer, this.patient.getLabels());
        } else {
            if (CollectionUtils.isNotEmpty(this.patient.getLabelNames())) {
                PublicTagHelper.showStringTags(labelsContainer, this.patient.getLabelNames());
            }
        }
        PatientAvatarLoader.loadPatientAvatar(this, this.patient, patientPhoto);
    }

    /**
     * Gates every patient-picker tap.
     */
    private boolean patientSwitchEnabled = true;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_Notice) {
            openHospitalTip();
        }
        else if (v.getId() == R.id.iv_patient_photo) {
            // Opens the patient detail page for the current patient's mpiId.
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), false);
        }
        else if (v.getId() == R.id.mLayout_Adimisson_Doctor) {
            // Tapping the receiving-doctor row marks the screen as edited and opens the department
            // picker.
            needConfirmBack = true;
            openDepartmentSelect();
        }
        else if (v.getId() == R.id.mChangePatient || v.getId() == R.id.mLayout_SelectPatient || v.getId() == R.id.ll_patient_info) {
            if (patientSwitchEnabled) {
                needConfirmBack = true;
                // Opens the patient picker with business type 4. The chosen patient arrives
                // through onEventMainThread(Patient).
                ARouter.getInstance().build("/transfer/selectpatient").withInt("bussType", 4).navigation(getActivity());
            }
        }
        else if (v.getId() == R.id.mLayout_visit_addr) {
            needConfirmBack = true;
            // For the logged-in receiving doctor, an empty address first loads employments and
            // opens the selector only when some exist. A non-empty address opens the selector
            // directly. For another doctor, the selector gets that doctor's id.
            if (sourceEvent.inDoctor.getDoctorId().toString().equals(AppSession.doctorId)) {
                if (TextUtils.isEmpty(addrText.getText())) {
                    loadClinicAddress(true);
                } else {
                    ARouter.getInstance().build("/select/clinicaddress").navigation(getActivity());
                }
            } else {
                ARouter.getInstance().build("/select/clinicaddress").withSerializable("KEY_DATA_INTEGER", sourceEvent.inDoctor.doctorId).navigation(getActivity());
            }
        }
        else if (v.getId() == R.id.mTvSubmit) {
            // Checks run in order: workplace address (cloud only), patient chosen, patient id
            // card, and only then the trigger and duplicate-person checks inside
            // submitAppointment.
            if (checkWorkplaceMissing()) {
                return;
            }
            if (sourceEvent.isCloud && TextUtils.isEmpty(addrText.getText())) {
                ToastUtil.show(getResources().getString(R.string.ngr_remoteclinic_hint_selectworkplace));
                return;
            }
            if (patient == null) {
                ToastUtil.show(getString(R.string.ngr_remoteclinic_hint_select_patient));
                return;
            }
            // When the validator returns false, submission stops; any prompt is left to the
            // validator.
            if (!PatientValidator.hasIdCard(patient, getActivity())) {
                return;
            }
            submitAppointment();
        }
        else if (v.getId() == R.id.layout_select_patientType) {
            // Does nothing until target-doctor info has loaded.
            if (targetDoctorInfo == null)
                return;
            // Rule names are built once from the trigger list and then reused on later taps. An
            // empty trigger list leaves ruleNames null, so no dialog opens.
            if (ruleNames == null && CollectionUtils.isNotEmpty(targetDoctorInfo.triggerList)) {
                ruleNames = new ArrayList<>();
                for (int i = 0, size = targetDoctorInfo.triggerList.size(); i < size; i++) {
                    GetTargetDoctorInfoResponse.TriggerListEntity entity = targetDoctorInfo.triggerList.get(i);
                    ruleNames.add(entity.getRuleString());
                }
            }
            if (ruleNames != null) {
                showPatientTypePicker(ruleNames);
            }
        }
    }


    /**
     * Index-aligned with targetDoctorInfo.triggerList, so a position picked in the dialog maps
     * straight back to its trigger.
     */
    ArrayList<String> ruleNames;
    private void showPatientTypePicker(ArrayList<String> ruleNames) {
        // The dialog shows the tip text above the rule names.
        patientTypeDialog = new PatientTypeDialog().create(targetDoctorInfo.tipText, getActivity(), ruleNames,
                new BaseRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        patientTypeDialog.dismiss();
                        // The picked position selects the trigger at the same index, and its rule
                        // string is shown in the row.
                        selectedTrigger = targetDoctorInfo.triggerList.get(position);
                        selectedTypeText.setText(selectedTrigger.getRuleString());
                    }
                });
        patientTypeDialog.show();
    }

    Dialog patientTypeDialog;

    /**
     * Null until the user picks a patient type; applyTrigger falls back to the default trigger
     * while it is null.
     */
    GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger;

    private void openHospitalTip() {
        Layout layout = expandableText.getLayout();
        // Acts only when the notice is visible and already laid out, because getLayout is null
        // before the first layout pass.
        if (noticeLayout.getVisibility() == View.VISIBLE && layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Checks if the last line of text is ellipsized
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                // The full-text page opens only when the last line is cut off. For example, with 3
                // lines and 15 ellipsized characters on line index 2 it opens; with 0 the whole
                // notice already fits and the tap does nothing.
                if (ellipsisCount > 0) {
                    ARouter.getInstance().build("/appoint/hospitaltip").withString("text", expandableText.getText().toString()).navigation(getActivity());
                }
            }
        }
    }

    private void submitAppointment() {

        // A patient type is required when the target doctor's rule is both open and displayed,
        // matching the condition that shows the row.
        if (targetDoctorInfo != null && targetDoctorInfo.isOpen && targetDoctorInfo.disPlay && selectedTrigger == null) {
            ToastUtil.show("请选择符合患者的情况");
            return;
        }

        // Stops when the patient's certificate equals the logged-in doctor's id number. A null
        // certificate never matches.
        if (AppSession.doctor.idNumber.equals(patient.certificate)) {
            new CustomDialog.AlertDialogBuilder(getActivity())
                    .setMessage("患者和申请医生不能为同一人")
                    .setNeutralButton(R.string.haode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return;
        }

        if (sourceEvent.isCloud) {

            // For cloud sources, the receiving and admission doctors must differ; the ids are
            // compared as Integer objects with equals.
            if (sourceEvent.inDoctor.getDoctorId().equals(sourceEvent.admissionDoctor.getDoctorId())) {
                ToastUtil.show("接诊医生和出诊医生不能为同一个人");
                return;
            }
            // The loading dialog is dismissed in both the result and the error path below.
            LoadingDialog.show(this);
            // Asks whether the receiving doctor is free in the admission slot, sending that
            // doctor's organ and id with the slot's start and end time.
            HttpClient.getInstance().create(CloudClinicApi.class)
                    .hasAppointForRecDoc(sourceEvent.inDoctor.organ, sourceEvent.inDoctor.doctorId, sourceEvent.admissionNumSource.getStartTime(), sourceEvent.admissionNumSource.getEndTime())
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<ResponseWraper<Boolean>>() {
                        @Override
                        public void onNext(@NonNull ResponseWraper<Boolean> response) {
                            handleResponse(response);
                        }

                        public void handleResponse(@NonNull ResponseWraper<Boolean> response) {
                            LoadingDialog.dismiss();
                            // True submits straight away. False shows a conflict prompt whose OK
                            // button submits anyway and whose cancel button drops the submission.
                            if (response.body) {
                                submitCloudAppoint();
                            } else {
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                                builder.setMessage(getString(R.string.ngr_remoteclinic_signing_receive_conflict_full_hint));
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        submitCloudAppoint();
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            LoadingDialog.dismiss();
                            // Error code 609 shows the time-conflict dialog and submits nothing;
                            // any other error is shown as a toast.
                            if (e instanceof ExceptionHandle.ResponeThrowable && ((ExceptionHandle.ResponeThrowable) e).code == 609) {
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                                builder.setMessage(getString(R.string.ngr_remoteclinic_apply_time_conflict_hint));
                                builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            } else {
                                ToastUtil.show(e.getMessage());
                            }
                        }
                    });


        } else {
            // Local sources submit a single record without the availability check.
            submitLocalRecord();
        }
    }

    /**
     * Builds the one record of a local appointment from the admission number source, the chosen
     * patient and the logged-in doctor as the booking user.
     */
    private void submitLocalRecord() {
        ArrayList<AppointRecord> records = new ArrayList<>();
        AppointRecord record = new AppointRecord();
        record.appointPath = 2;
        record.ifCreateFollowPlan = true;

        // The trigger id is set independently of the other fields, so this can run before them.
        applyTrigger(record, targetDoctorInfo, selectedTrigger);

        record.setOrderNum(sourceEvent.admissionNumSource.getOrderNum());//订单流水号
        record.setMpiid(patient.getMpiId());//患者mpi
        record.setPatientName(patient.getPatientName());//姓名
        record.setCertId(patient.certificate);//身份证
        // The 0 here is overwritten two lines down by the transferId field.
        record.setTransferId(0);
        record.setLinkTel(patient.getMobile());
        record.setTransferId(transferId);
        record.setAppointSourceId(sourceEvent.admissionNumSource.getAppointSourceId());//预约号源
        record.setOrganAppointId(sourceEvent.admissionNumSource.getOrganSourceId() + "");
        record.setOrganId(sourceEvent.admissionNumSource.getOrganId());//机构id
        record.setAppointDepartId(sourceEvent.admissionNumSource.getAppointDepartCode() + "");//预约科室
        record.setAppointDepartName(sourceEvent.admissionNumSource.getAppointDepartName());//预约科室名
        record.setDoctorId(sourceEvent.admissionNumSource.getDoctorId());
        record.setWorkDate(sourceEvent.admissionNumSource.getWorkDate());//出诊日期
        record.setWorkType(sourceEvent.admissionNumSource.getWorkType());//出诊类型
        record.setSourceType(sourceEvent.admissionNumSource.getSourceType());//预约号源类型
        record.setStartTime(sourceEvent.admissionNumSource.getStartTime());//预约开始时间
        record.setEndTime(sourceEvent.admissionNumSource.getEndTime());//预约结束时间
        record.setOrderNum(sourceEvent.admissionNumSource.getOrderNum());//预约流水号
        record.setAppointRoad(appointRoad);//预约途径
        record.setSourceLevel(sourceEvent.admissionNumSource.getSourceLevel());//预约号类型
        record.setClinicPrice(sourceEvent.admissionNumSource.getPrice());//就诊费用
        record.setAppointStatus(0);
        // The appointment time is the device's current time formatted as yyyy-MM-dd HH:mm:ss.
        record.setAppointDate(DateUtils.now("yyyy-MM-dd HH:mm:ss"));//预约时间
        record.setAppointUser(AppSession.doctorId + "");//预约人
        record.setAppointName(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().name);//预约人姓名
        record.setAppointOragn(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrgan() + "");//预约机构
        records.add(record);
        postAppointRecords(records);
    }

    /**
     * Both branches first bring the activity named by the "clearTopAcitivity" intent extra back to
     * the top. The caller must supply that class name. The order page then opens with the order id
     * and true.
     */
    private void openAppointOrder(int orderId) {
        if (!sourceEvent.isCloud) {
            Intent intent = new Intent();
            intent.setClassName(this,getIntent().getStringExtra("clearTopAcitivity"));
            intent.putExtra("ngr_flag_clear_top", true);
            // CLEAR_TOP finishes every activity above the target, including this one, and
            // SINGLE_TOP hands the intent to the existing target instance instead of creating a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Local orders open the appoint order page, and the postcard is kept in
            // appointOrderPostcard.
            appointOrderPostcard = ARouter.getInstance().build("/appoint/appointorder").withInt("KEY_DATA_INTEGER", orderId)
                    .withBoolean("KEY_DATA_BOOLEN", true);
            appointOrderPostcard.navigation(getActivity());
        } else {
            Intent intent = new Intent();
            intent.setClassName(this,getIntent().getStringExtra("clearTopAcitivity"));
            intent.putExtra("ngr_flag_clear_top", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Cloud orders open the remote-clinic order page instead.
            ARouter.getInstance().build("/remoteclinic/appointorder").withInt("KEY_DATA_INTEGER", orderId)
                    .withBoolean("KEY_DATA_BOOLEN", true).navigation(getActivity());
        }

    }
    Postcard appointOrderPostcard;
    /**
     * Posts one record (local) or two (cloud) in a single call. The call is bound to DESTROY, so a
     * result arriving after the screen is gone is dropped.
     */
    public void postAppointRecords(ArrayList<AppointRecord> records) {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(CloudClinicApi.class).addCloudClinicOrderPay(records)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResponseWraper<Integer>>() {
                    @Override
                    public void onNext(ResponseWraper<Integer> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ResponseWraper<Integer> response) {
                        LoadingDialog.dismiss();
                        mHintView.hide();
                        ToastUtil.show(getResources().getString(R.string.ngr_remoteclinic_appoint_success));
                        // The order page opens only when the server returns an order id. The
                        // success toast, analytics event and refresh event are sent either way.
                        if (response.body != null) {
                            appointOrderId = response.body;
                            openAppointOrder(appointOrderId);
                        }

                        Analytics.onEvent(RemoteClinicSigningActvity.this, "NRD_Appoint_success");
                        // Lets appointment lists elsewhere reload after a successful booking.
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                    }
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable exception = (ExceptionHandle.ResponeThrowable) e;
                            // Codes of 600 or above show the server message in a confirm dialog
                            // at most once per key of this class name, otherwise as a toast, and
                            // skip the generic toast.
                            if (exception.code >= 600) {
                                if (AppUtils.shouldShowOnce(RemoteClinicSigningActvity.this, RemoteClinicSigningActvity
                                        .class.getName())) {
                                    CustomDialog.showConfirm(RemoteClinicSigningActvity.this.getActivity(), exception
                                            .getMessage(), new ConfirmListener() {
                                        @Override
                                        public void confirminterface() {

                                        }
                                    });
                                } else {
                                    ToastUtil.show(exception.getMessage());
                                }
                                return;
                            }
                        }
                        // Every error not handled above gets the generic server-error toast, with
                        // 1000 as its duration argument.
                        ToastUtil.show(getString(R.string.network_server_error_hint), 1000);
                        mHintView.hide();

                    }
                });
    }

    private void bindInDoctorName() {
        // A virtual receiving doctor is shown as "organ  name", and a real one as "name  title".
        if (sourceEvent.inDoctor.cloudInVirtual != null && sourceEvent.inDoctor.cloudInVirtual) {
            doctorNameValueText.setText( sourceEvent.inDoctor.organText + "  " + sourceEvent.inDoctor.name);
        } else {
            doctorNameValueText.setText(sourceEvent.inDoctor.getName() + "  " + sourceEvent.inDoctor.proTitleText);
        }
    }


    /**
     * Builds the two records of a cloud appointment. targetRecord carries the admission slot and
     * names the receiving doctor and inDoctorSource's department as its opposite side.
     * sourceRecord carries inDoctorSource with the receiving doctor's id and names the admission
     * organ, department and doctor as its opposite side. The two also differ in clinic object, 2
     * for the first and 1 for the second.
     */
    private void submitCloudAppoint() {
        AppointRecord targetRecord = new AppointRecord();
        targetRecord.appointPath = 2;
        //申请单备注
        targetRecord.patientDesc = commentText.getText().toString();
        // This order number is replaced further down by the admission slot's order number, which
        // is the value sent.
        targetRecord.setOrderNum(sourceEvent.inDoctorSource.getOrderNum());//订单流水号
        targetRecord.setMpiid(patient.getMpiId());//患者mpi
        targetRecord.setPatientName(patient.getPatientName());//姓名
        targetRecord.setCertId(patient.certificate);//身份证

        targetRecord.setTransferId(0);
        targetRecord.setLinkTel(patient.getMobile());
        targetRecord.setTransferId(transferId);
        // The empty organ appoint id is replaced two lines down by the admission slot's organ
        // source id.
        targetRecord.setOrganAppointId("");
        targetRecord.setAppointSourceId(sourceEvent.admissionNumSource.getAppointSourceId());//预约号源
        targetRecord.setOrganAppointId(sourceEvent.admissionNumSource.getOrganSourceId() + "");
        targetRecord.setOrganId(sourceEvent.admissionNumSource.getOrganId());//机构id
        targetRecord.setAppointDepartId(sourceEvent.admissionNumSource.getAppointDepartCode() + "");//预约科室
        targetRecord.setAppointDepartName(sourceEvent.admissionNumSource.getAppointDepartName());//预约科室名
        targetRecord.setDoctorId(sourceEvent.admissionNumSource.getDoctorId());
        targetRecord.setWorkDate(sourceEvent.admissionNumSource.getWorkDate());//出诊日期
        targetRecord.setWorkType(sourceEvent.admissionNumSource.getWorkType());//出诊类型
        targetRecord.setSourceType(sourceEvent.admissionNumSource.getSourceType());//预约号源类型
        targetRecord.setStartTime(sourceEvent.admissionNumSource.getStartTime());//预约开始时间
        targetRecord.setEndTime(sourceEvent.admissionNumSource.getEndTime());//预约结束时间
        targetRecord.setOrderNum(sourceEvent.admissionNumSource.getOrderNum());//预约流水号
        targetRecord.setClinicPrice(sourceEvent.admissionNumSource.getPrice());//就诊费用
        targetRecord.setTelClinicFlag(1);//远程联合门诊标志

        // This tel-clinic id is replaced further down by inDoctorSource's cloud clinic, which is
        // the value sent for targetRecord.
        targetRecord.setTelClinicId(sourceEvent.admissionNumSource.getCloudClinic() + "");

        targetRecord.setSourceLevel(sourceEvent.admissionNumSource.getSourceLevel());//预约号类型

        targetRecord.setAppointRoad(appointRoad);//预约途径
        targetRecord.setAppointStatus(0);
        targetRecord.setAppointDate(DateUtils.now("yyyy-MM-dd HH:mm:ss"));//预约时间
        targetRecord.setAppointUser(AppSession.doctorId + "");//预约人
        targetRecord.setAppointName(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().name);//预约人姓名
        targetRecord.setAppointOragn(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrgan() + "");//预约机构
        targetRecord.setClinicObject(2);
        targetRecord.setOppType(1);
        targetRecord.setOppOrgan(sourceEvent.inDoctor.getOrgan());
        targetRecord.setOppdepart(sourceEvent.inDoctorSource.getAppointDepartCode() + "");
        targetRecord.setOppdepartName(sourceEvent.inDoctorSource.getAppointDepartName());
        targetRecord.setOppdoctor(sourceEvent.inDoctor.getDoctorId());
        targetRecord.setClinicStatus(0);
        targetRecord.setTelClinicId(sourceEvent.inDoctorSource.getCloudClinic() + "");
        // Both records take the virtual flag, doctor and organ from inDoctor; a null
        // cloudInVirtual counts as false.
        if (sourceEvent.inDoctor.cloudInVirtual != null && sourceEvent.inDoctor.cloudInVirtual) {
            targetRecord.ifVirtual = true;
            targetRecord.virtualDoctor = sourceEvent.inDoctor.doctorId;
            targetRecord.virtualOrgan = sourceEvent.inDoctor.organ;
        } else {
            targetRecord.ifVirtual = false;
        }

        AppointRecord sourceRecord = new AppointRecord();
        sourceRecord.appointPath = 2;
        sourceRecord.setOrderNum(sourceEvent.admissionNumSource.getOrderNum());//订单流水号
        sourceRecord.setMpiid(patient.getMpiId());//患者mpi
        sourceRecord.setPatientName(patient.getPatientName());//姓名
        sourceRecord.setCertId(patient.certificate);//身份证

        sourceRecord.setTransferId(0);
        sourceRecord.setLinkTel(patient.getMobile());
        sourceRecord.setTransferId(transferId);
        sourceRecord.setAppointSourceId(sourceEvent.inDoctorSource.getAppointSourceId());//预约号源
        sourceRecord.setOrganAppointId(sourceEvent.inDoctorSource.getOrganSourceId() + "");
        sourceRecord.setOrganId(sourceEvent.inDoctorSource.getOrganId());//机构id
        sourceRecord.setAppointDepartId(sourceEvent.inDoctorSource.getAppointDepartCode() + "");//预约科室
        sourceRecord.setAppointDepartName(sourceEvent.inDoctorSource.getAppointDepartName());//预约科室名
        sourceRecord.setDoctorId(sourceEvent.inDoctor.getDoctorId());
        sourceRecord.setWorkDate(sourceEvent.inDoctorSource.getWorkDate());//出诊日期
        sourceRecord.setWorkType(sourceEvent.inDoctorSource.getWorkType());//出诊类型
        sourceRecord.setSourceType(sourceEvent.inDoctorSource.getSourceType());//预约号源类型
        sourceRecord.setStartTime(sourceEvent.inDoctorSource.getStartTime());//预约开始时间
        sourceRecord.setEndTime(sourceEvent.inDoctorSource.getEndTime());//预约结束时间
        sourceRecord.setOrderNum(sourceEvent.inDoctorSource.getOrderNum());//预约流水号
        sourceRecord.setClinicPrice(sourceEvent.inDoctorSource.getPrice());//就诊费用
        sourceRecord.setTelClinicFlag(1);//远程联合门诊标志
        sourceRecord.setTelClinicId(sourceEvent.admissionNumSource.getCloudClinic() + "");
        // sourceRecord takes its source level and tel-clinic id from the admission slot, although
        // its other slot fields come from inDoctorSource.
        sourceRecord.setSourceLevel(sourceEvent.admissionNumSource.getSourceLevel());//预约号类型
        sourceRecord.setAppointRoad(appointRoad);//预约途径
        sourceRecord.setAppointStatus(0);
        sourceRecord.setAppointDate(DateUtils.now("yyyy-MM-dd HH:mm:ss"));//预约时间
        sourceRecord.setAppointUser(AppSession.doctorId + "");//预约人
        sourceRecord.setAppointName(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().name);//预约人姓名
        sourceRecord.setAppointOragn(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrgan() + "");//预约机构
        sourceRecord.setClinicObject(1);
        sourceRecord.setOppType(1);
        sourceRecord.setOppOrgan(sourceEvent.admissionNumSource.getOrganId());
        sourceRecord.setOppdepart(sourceEvent.admissionNumSource.getAppointDepartCode() + "");
        sourceRecord.setOppdepartName(sourceEvent.admissionNumSource.getAppointDepartName());
        sourceRecord.setOppdoctor(sourceEvent.admissionDoctor.getDoctorId());
        sourceRecord.setClinicStatus(0);
        sourceRecord.setTelClinicId(sourceEvent.admissionNumSource.getCloudClinic() + "");

        if (sourceEvent.inDoctor.cloudInVirtual != null && sourceEvent.inDoctor.cloudInVirtual) {
            sourceRecord.ifVirtual = true;
            sourceRecord.virtualDoctor = sourceEvent.inDoctor.doctorId;
            sourceRecord.virtualOrgan = sourceEvent.inDoctor.organ;
        } else {
            sourceRecord.ifVirtual = false;
        }

        // targetRecord goes first in the list, then sourceRecord.
        ArrayList<AppointRecord> recordList = new ArrayList<>();
        recordList.add(targetRecord);
        recordList.add(sourceRecord);
        // Applying triggers after adding the records to the list works, because the list holds
        // these same objects.
        applyTrigger(targetRecord,targetDoctorInfo,selectedTrigger);
        applyTrigger(sourceRecord,targetDoctorInfo,selectedTrigger);
        targetRecord.ifCreateFollowPlan = true;
        sourceRecord.ifCreateFollowPlan = true;
        // Both records carry the same patient description taken from the comment box.
        sourceRecord.patientDesc = commentText.getText().toString();
        postAppointRecords(recordList);
    }

    @Override
    public InternalClickListener getOnClick() {
        // Exposed so that rows set up in setupAllAppointSource and setupFixedDoctor share the
        // listener that routes into onClick.
        return super.getOnClick();
    }

    // Collects the addresses of valid employments, dropping addresses without a clinic room
    public static ArrayList<AddressListEntity> parseEmploymentList(Serializable mPayload) {
        // The payload must be a FindEmploymentListResponse. Its address lists are edited in place,
        // so removed entries are gone from the caller's object too.
        FindEmploymentListResponse list = (FindEmploymentListResponse) mPayload;
        ArrayList<AddressListEntity> mlist = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (EmploymentAddressList addressList : list) {
                if (CollectionUtils.isNotEmpty(addressList.getAddressList())) {
                    // Employments with a department id or organ id of 0 or below are skipped
                    // whole.
                    if (addressList.getDepartId() <= 0 || addressList.getOrganId() <= 0) {
                        continue;
                    }
                    int total = addressList.getAddressList().size();
                    ListIterator<AddressListEntity> iteratorAddress = addressList.getAddressList().listIterator();
                    int count=0;
                    while (iteratorAddress.hasNext()){
                        // Entries whose clinic room address is empty are removed through the
                        // iterator, which is the safe way to delete while iterating.
                        if((TextUtils.isEmpty(iteratorAddress.next().getClinicRoomAddr()))) {
                            iteratorAddress.remove();
                            count++;
                        }
                    }
                    // An employment whose entries were all removed contributes nothing. For
                    // example, with 3 entries of which 1 has no room, count is 1 and total is 3,
                    // so the 2 remaining entries are added.
                    if(count==total)
                        continue;
                    else {
                        for (AddressListEntity entity : addressList.getAddressList()) {
                            mlist.add(entity);
                            // Each kept entry is linked back to its list, so handlers can read
                            // organ and department data from the parent.
                            entity.employmentAddressList = addressList;
                        }

                    }
                }
            }
        }
        return mlist;
    }
    /**
     * Sets triggerId only when target info exists and its rule is open. A missing pick, or a pick
     * with id 0, uses the default trigger when one exists. Otherwise a picked trigger's own id is
     * used, and a record with neither keeps its triggerId. For example, pick id 7 sends 7; no pick
     * with default 3 sends 3; pick id 0 with no default sends 0.
     */
    public static void applyTrigger(AppointRecord record,GetTargetDoctorInfoResponse targetDoctorInfo, GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger) {

        if (targetDoctorInfo != null && targetDoctorInfo.isOpen) {
            if ((selectedTrigger == null || selectedTrigger.getTriggerId() == 0) && targetDoctorInfo.haveDefaultTrigger) {
                record.triggerId = targetDoctorInfo.defaultTriggerId;
            } else {
                if (selectedTrigger != null) {
                    record.triggerId = selectedTrigger.getTriggerId();
                }
            }
        }
    }
}
