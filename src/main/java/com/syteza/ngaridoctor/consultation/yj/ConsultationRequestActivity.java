/*
 * Collects and submits a consultation request: the user picks a patient and invites doctors, fills
 * in the diagnosis, condition, ward/bed, meeting place and phone, and optionally sets an expected
 * time, departments and title, then attaches documents. Results from other screens come back
 * through the EventBus onEventMainThread overloads (Patient, Doctor, DicBean, DicItem, ProTitle,
 * List<Otherdoc>, CancelEvent) and through onActivityResult for the diagnosis. The selectedDoctors
 * list backs the doctor RecyclerView adapter directly. The needsPatientLoad flag decides whether a
 * Patient event is applied, and hasChanges decides whether leaving asks for confirmation.
 * Submission goes straight to submitRequest, or goes through a picture upload and then a
 * List<Otherdoc> event.
 */
package com.syteza.ngaridoctor.consultation.yj;

import com.alibaba.android.arouter.launcher.ARouter;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.component.timepicker.TimePickerDialogHelper;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.AddDocListFragment;
import com.syteza.ngaridoctor.consultation.ConsultationCalendarFragment;
import com.syteza.ngaridoctor.consultation.ConsultationExpectDicListActivity;
import com.syteza.ngaridoctor.consultation.DoctorListForConsultationCenterActivity;
import com.syteza.ngaridoctor.consultation.bean.DicBean;
import com.syteza.ngaridoctor.consultation.data.DoctorListAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.RequestYjMeetClinicRequestBean;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicRequestForYjResponse;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.ProTitle;
import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Routed screen for a consultation request. It implements the calendar fragment's
 * DateDialogCallback, so confirming a day there opens the hour/minute picker through onConfirm.
 */
@Route(path = "/consult/request_yj")
public class ConsultationRequestActivity extends SysFragmentActivity implements ConsultationCalendarFragment.DateDialogCallback {
    //就诊人卡片
    private LinearLayout patientInfoLayout;
    private LinearLayout patientSexLayout;
    private LinearLayout choosePatientLayout;
    private RelativeLayout patientChooseLayout;
    private TagFlowLayout patientTagLayout;
    private RelativeLayout inviteDoctorLayout;
    private ImageView choosePatientArrow;
    private ImageView patientImage;
    private ImageView sexImage;
    private TextView patientNameText;
    private TextView patientTypeText;
    private TextView ageText;
    /**
     * Attachment list fragment. It is capped at 100 entries in onCreate, and its list size decides
     * whether submission uploads pictures first.
     */
    private AddDocListFragment docListFragment;

    //专家远程会诊特殊
    private TextView expectTimeText;
    private TextView expectDepartmentText;
    private TextView doctorTitleText;
    private RelativeLayout expectTimeLayout;
    private RelativeLayout expectDepartmentLayout;
    private RelativeLayout doctorTitleLayout;
    /**
     * Departments last chosen in the dictionary picker. The list is replaced by each DicBean
     * event, cleared whenever a doctor is removed, and handed back to the picker so it can show
     * the current choice.
     */
    private ArrayList<DicBean> expectDepartments = new ArrayList<>();
    /**
     * Wraps the same list object as selectedDoctors, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    private DoctorListAdapter<Doctor> doctorAdapter;
    private FullyLinearLayoutManager layoutManager;
    /**
     * Pattern "yyyy-MM-dd HH:mm", used both to format a picked expected time and to parse the
     * displayed one back into a Calendar.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Invited doctors, at most five (at most one when requestType is 2), kept in invitation order;
     * element 0 sets the organ for the department picker.
     */
    private List<Doctor> selectedDoctors;
    /**
     * Stays null until a Patient event passes the needsPatientLoad gate; the confirm button
     * refuses to submit while it is null.
     */
    private Patient patient;
    private Patient intentPatient;
    private Doctor intentDoctor;
    private TextView initialDiagnosisText;
    private SysEditText conditionEdit;

    //      输入框：
    private SysEditText patientBedEdit;
    //会诊地点
    private SysEditText clinicPlaceEdit;
    //申请手机号码
    private SysEditText applyPhoneEdit;


    // 请求类型，3为远程查房
    private int requestType;
    // 是否从SDK发起
    private boolean isFromSdk;
    /**
     * Defaults to -1 when the extra is missing. A positive value means an existing consultation is
     * being supplemented: its detail is loaded and changing the patient is blocked.
     */
    private int meetClinicId;

    /**
     * Display values copied from the loaded detail in fillFromDetail; the type text starts from
     * the ordinary-consultation string set in initDisplay.
     */
    private String meetClinicTypeText;
    private String leaveMessage;
    private Patient detailPatient;
    private MeetClinicDetailResponse detailResponse;
    private Doctor currentDoctor;
    private String diagnosisName;
    private String patientCondition;

    /**
     * Set only after the chosen time passes the future-time check, and always in "yyyy-MM-dd
     * HH:mm" form; submitRequest converts it only when it is non-empty.
     */
    private String expectTime;
    /**
     * Comma-joined names and ids built by the DicBean handler, for example "A,B" and "3,7"; both
     * are reset to empty when a doctor is removed.
     */
    private String expectDepartNames;
    private String expectDepartIds;
    /**
     * Optional filters; submitRequest sends only their keys, and only when they are non-null.
     */
    private ProTitle expectProTitle;
    private DicItem expectProfession;
    /**
     * Two-digit hour and minute strings built by showTimePicker, so 9:05 becomes "09" and "05".
     */
    private String hourText;
    private String minuteText;
    // 标记下一次收到的就诊人事件需要刷新界面
    private boolean needsPatientLoad = false;
    // 是否改变过，改变过后返回时要提示退出
    private boolean hasChanges = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class inflates the consultation layout and hosts the top bar in the
        // topbar_fragment container.
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_apply_yj, R.id.topbar_fragment, -1);
        // Without a login session it stops here, before any view, adapter or event registration is
        // set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        expectTimeLayout = (RelativeLayout) findViewById(R.id.layout_expect_time);
        expectDepartmentLayout = (RelativeLayout) findViewById(R.id.layout_expect_department);
        doctorTitleLayout = (RelativeLayout) findViewById(R.id.layout_doctor_title);
        expectTimeText = (TextView) findViewById(R.id.tv_expect_time);
        expectDepartmentText = (TextView) findViewById(R.id.tv_expect_department);
        doctorTitleText = (TextView) findViewById(R.id.tv_doctor_title);

        choosePatientLayout = (LinearLayout) findViewById(R.id.ll_choosePatient);
        patientInfoLayout = (LinearLayout) findViewById(R.id.llPatientInfo);
        patientChooseLayout = (RelativeLayout) findViewById(R.id.llchoose);
        patientNameText = (TextView) findViewById(R.id.tv_patientName);
        patientTypeText = (TextView) findViewById(R.id.tv_patientType);
        patientImage = (ImageView) findViewById(R.id.patientImg);
        patientTagLayout = (TagFlowLayout) findViewById(R.id.patienttag);
        ageText = (TextView) findViewById(R.id.lblage);
        sexImage = (ImageView) findViewById(R.id.imgsex);
        patientSexLayout = (LinearLayout) findViewById(R.id.llPatientSex);
        inviteDoctorLayout = (RelativeLayout) findViewById(R.id.layout_yaoqingyisheng);
        initialDiagnosisText = (TextView) findViewById(R.id.chubuzhenduan);
        conditionEdit = (SysEditText) findViewById(R.id.bingqingzhaiyao);
        choosePatientArrow = (ImageView) findViewById(R.id.iv_choose_patient_arrow);

        //      输入框：
        patientBedEdit = (SysEditText) findViewById(R.id.et_patient_bed);
        //会诊地点
        clinicPlaceEdit = (SysEditText) findViewById(R.id.et_clinic_place);
        //申请手机号码
        applyPhoneEdit = (SysEditText) findViewById(R.id.et_apply_phone);
        //补充就诊人信息
        addPatientHintText = (TextView) findViewById(R.id.tv_add_patient_hint);

        // Any focus change, gained or lost, on the condition field counts as a change for the exit
        // prompt.
        conditionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hasChanges = true;
            }
        });

        // The attachment fragment is declared in the layout, so it is looked up rather than
        // created.
        docListFragment = (AddDocListFragment) mFragmentManager.findFragmentById(R.id.doc_fragment);
        //批次上传数量上限为100
        docListFragment.setMaxDocCount(100);
        // Opening the attachment picker counts as a change for the exit prompt.
        docListFragment.setPickerCallback(new AddDocListFragment.PickerCallback() {
            @Override
            public void onPickerOpen() {
                hasChanges = true;
            }
        });

        // Clicks on these views are sent to onClick by id.
        setClickableItems(new int[]{R.id.ll_choosePatient, R.id.layout_yaoqingyisheng, R.id.layout_chubuzhenduan,
                R.id.confirm_button, R.id.layout_expect_time, R.id.layout_expect_department, R.id.layout_doctor_title});
        // Must be created before initDoctorList wraps it in the adapter and before initDisplay,
        // which may add the intent doctor.
        selectedDoctors = new ArrayList<Doctor>();
        // The logged-in doctor is the requester. Their id number is used to reject
        // self-invitations and a patient who is the requester.
        currentDoctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initDoctorList(selectedDoctors);
        initDisplay();
        // Sticky registration also delivers the latest sticky event of each handled type straight
        // away; Patient events are ignored until needsPatientLoad is armed.
        EventBus.getDefault().registerSticky(this);
        // Counts only a fresh start, not a recreation from saved state.
        if (savedInstanceState == null) {
            Analytics.onEvent(this, "NRD_Consultation_start");
        }
        // Doctor choices published on AppEventBus are sent to the same handler as EventBus Doctor
        // events; the subscription ends at DESTROY.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                ConsultationRequestActivity.this.onEventMainThread(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    // 选择邀请医生的结果
    public void onEventMainThread(Doctor doctor) {
        // The picker screen is closed before the null and validation checks, so it closes even
        // when the chosen doctor is then rejected.
        if (requestType == 2) {
            ActivityNavigator.finishActivity(DoctorListForConsultationCenterActivity.class);
        } else {
            clearThisTopActivity();
        }
        if (doctor == null) {
            return;
        }
        // An invited doctor whose id number equals the patient's certificate is rejected.
        if (patient != null && patient.certificate != null && patient.certificate.equals(doctor.getIdNumber())) {
            ToastUtil.show(this, R.string.ngr_consult_consultation_butongrenshenqing, Config.shortDelay);
            return;
        }
        // Inviting the logged-in doctor is rejected when their id number is known.
        if (currentDoctor != null && !StringUtils.isEmpty(currentDoctor.getIdNumber()) && currentDoctor.getIdNumber().equals(doctor.getIdNumber())) {
            ToastUtil.show(this, R.string.ngr_consult_consultation_butongyishengshenqing, Config.shortDelay);
            return;
        }
        int size = selectedDoctors.size();
        // 该类型只允许邀请一位医生
        if (requestType == 2 && CollectionUtils.isNotEmpty(selectedDoctors) && selectedDoctors.size() != 0) {
            ToastUtil.show(this, R.string.ngr_consult_consultation_one_doctor_allowed, Config.shortDelay);
            return;
        }
        // Duplicates are detected by doctorId. Team entries and doctors without an id skip the
        // check and can be added more than once.
        boolean alreadyInvited = false;
        if (!doctor.teams && doctor.getDoctorId() != null) {
            for (int i = 0; i < size; i++) {
                if (doctor.getDoctorId().equals(selectedDoctors.get(i).getDoctorId())) {
                    alreadyInvited = true;
                    break;
                }
            }
        }
        if (alreadyInvited) {
            ToastUtil.show(this, R.string.ngr_consult_consultation_yijingyaoqingtishi, Config.shortDelay);
            return;
        }
        boolean sameDoctor = false;
        if (!doctor.teams && doctor.getDoctorId() != null) {
            for (int i = 0; i < size; i++) {
                if (doctor.getDoctorId().equals(selectedDoctors.get(i).getDoctorId())) {
                    sameDoctor = true;
                    break;
                }
            }
        }
        if (sameDoctor) {
            ToastUtil.show(this, R.string.ngr_consult_consultation_yijingyaoqingtishi2, Config.shortDelay);
            return;
        }
        // At the cap of five, the pick is dropped without a message; the invite row is normally
        // hidden by then anyway.
        if (selectedDoctors.size() < 5) {
            selectedDoctors.add(doctor);
            doctorAdapter.notifyDataSetChanged();
        }
        // The invite row is hidden once five doctors are listed and shown again below that.
        if (selectedDoctors.size() >= 5) {
            inviteDoctorLayout.setVisibility(View.GONE);
        } else {
            inviteDoctorLayout.setVisibility(View.VISIBLE);
        }
        // For type 2, one doctor already hides the invite row, overriding the visibility set just
        // above.
        if (requestType == 2 && selectedDoctors.size() >= 1) {
            inviteDoctorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerSticky in onCreate; the AppEventBus subscription is released
        // separately by its lifecycle binding.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Applies the intent values read in resloveIntent, so it must run after those fields are set.
     */
    private void initDisplay() {
        if (isFromSdk) {
            // 从SDK过来的不能增加就诊人，固名字那里不要点击
            choosePatientLayout.setEnabled(false);
        }
        // Default type text; a loaded detail replaces it in fillFromDetail.
        meetClinicTypeText = getText(R.string.ngr_consult_consultation_putonghuizhen).toString();
        // In supplement mode the existing consultation is fetched for the logged-in doctor. The
        // loading dialog is dismissed on both success and error, and success fills the form
        // through fillFromDetail.
        if (meetClinicId > 0) {
            //补充就诊人
            choosePatientArrow.setVisibility(View.GONE);
            LoadingDialog.show(this);
            HttpClient.getInstance().create(ConsultationApi.class)
                    .getConsultationDetail(meetClinicId, AppSession.doctor.getDoctorId().intValue(), 0, 0)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<MeetClinicDetailResponse>() {
                        @Override
                        public void onNext(MeetClinicDetailResponse meetClinicDetailResponse) {
                            LoadingDialog.dismiss();
                            detailResponse = meetClinicDetailResponse;
                            fillFromDetail();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                            ToastUtil.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumDelay);
                        }
                    });
        }
        // The intent patient goes through the same handler as picker results, so display and
        // identity checks are shared.
        if (intentPatient != null) {
            // 允许下面的就诊人事件刷新界面
            needsPatientLoad = true;
            onEventMainThread(intentPatient);
        }
        // Uses addDoctor instead of the Doctor event handler, so no picker screen is closed.
        if (intentDoctor != null) {
            addDoctor(intentDoctor);
        }
        // Type 2 shows the title and department rows, types 1 and 3 hide them, and any other value
        // keeps the layout's defaults.
        if (requestType == 2) {
            doctorTitleLayout.setVisibility(View.VISIBLE);
            expectDepartmentLayout.setVisibility(View.VISIBLE);
        } else if (requestType == 1 || requestType == 3) {
            doctorTitleLayout.setVisibility(View.GONE);
            expectDepartmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Arms the patient gate and pushes the detail patient through the normal handler, then copies
     * the diagnosis and condition into the form. Each stored document is wrapped as a
     * DocTransferBean with no local path and plusFlag false, then appended to the attachment
     * fragment.
     */
    private void fillFromDetail() {
        needsPatientLoad = true;
        onEventMainThread(detailResponse.patient);
        initialDiagnosisText.setText(detailResponse.meetClinic.getDiagianName());
        conditionEdit.setText(detailResponse.meetClinic.getPatientCondition());

        detailPatient = detailResponse.patient;
        meetClinicTypeText = detailResponse.meetClinic.meetClinicTypeText;
        leaveMessage = detailResponse.meetClinic.getLeaveMess();
        diagnosisName = detailResponse.meetClinic.getDiagianName();
        patientCondition = detailResponse.meetClinic.getPatientCondition();
        List<DocTransferBean> docList = new ArrayList<DocTransferBean>();
        for (int i = 0, size = detailResponse.cdrOtherdocs.size(); i < size; i++) {
            DocTransferBean bean = new DocTransferBean();
            bean.otherDoc = detailResponse.cdrOtherdocs.get(i);
            bean.picPath = null;
            bean.plusFlag = false;
            docList.add(bean);
        }
        docListFragment.appendDocs(docList);

    }

    @Override
    public void resloveIntent(Intent intent) {
        intentPatient = (Patient) intent.getSerializableExtra("patient");
        intentDoctor = (Doctor) intent.getSerializableExtra("doctor");
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        requestType = intent.getIntExtra("requestType", 1);
        isFromSdk = intent.getBooleanExtra("isFromSdk", false);
        // Only the default type 1 can be replaced by the organ rule; an explicit type 3 is kept.
        if (requestType == 1) {
            //该机构强制设置requestType为2
            if (AppSession.doctor.getOrgan() == 1001794) {
                requestType = 2;
            }
        }
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        SysFragment.SysFragmentParam o = null;
        if (fragment.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            o = topbarParam;
            topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            // requestType must already be set here, because type 3 gets the remote-rounds title
            // and every other type gets the consultation-request title.
            if (requestType == 3) {
                topbarParam.setText(this.getResources().getText(R.string.ngr_consult_remote_rounds).toString());
            } else {
                topbarParam.setText(this.getResources().getText(R.string.ngr_consult_consultation_huizhenshenqing).toString());
            }
            // In landscape the title text size comes from the textsize_48 dimension.
            if (OrientationUtils.isLandscape(this)) {
                topbarParam.setTitleTextSize(getResources().getDimensionPixelOffset(R.dimen.textsize_48));
            }
        } else if (fragment.getClass() == AddDocListFragment.class) {
            AddDocListFragment.TransferDocListParam param = new AddDocListFragment.TransferDocListParam();
            param.setLayoutId(R.layout.ngr_consult_fragment_transfer_doc_list);
            param.setDoctor(null);
            o = param;
        }
        return o;
    }

    @Override
    public void handle(View view, Object object) {
        if (view != null && view.getId() == R.id.left) {
            confirmExit();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The patient screen gets the current patient, if there is one, so it can be edited.
        // Arming needsPatientLoad lets the next Patient event replace the card.
        if (id == R.id.ll_choosePatient) {
            //补充就诊人点击修改患者无效
            if (meetClinicId > 0) {
                return;
            }
            if (patient == null) {
                ARouter.getInstance().build("/consult/addpatient_yj").navigation(this);
            } else {
                ARouter.getInstance().build("/consult/addpatient_yj").withSerializable("patient", patient).navigation(this);
            }
            // 返回后由onEventMainThread刷新就诊人
            needsPatientLoad = true;
            hasChanges = true;
        } else if (id == R.id.layout_yaoqingyisheng) {
            hasChanges = true;
            if (requestType == 1 || requestType == 3) {
                ARouter.getInstance().build(
                        "/select/departlist_yj").withInt("organId",
                        AppSession.doctor.organ.intValue()).withInt(
                        "KEY_DATA_INTEGER", Integer.valueOf(2)).navigation(getActivity());
            } else if (requestType == 2) {
                DoctorListForConsultationCenterActivity.start(this, 2);
            }
        } else if (id == R.id.layout_chubuzhenduan) {
            hasChanges = true;
            // Opened with request code 1; the chosen diagnosis comes back in onActivityResult.
            ARouter.getInstance().build("/transfer/firststepdiagnosis").withBoolean("isClinic", true).navigation(this, 1);
        } else if (id == R.id.confirm_button) {
            // With no patient, the dialog offers to open the add-patient screen and arms the
            // patient gate only when accepted.
            if (patient == null) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setMessage(R.string.ngr_consult_consultation_xuanzehuizhenhuanzhe);
                builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ARouter.getInstance().build("/consult/addpatient_yj").navigation(ConsultationRequestActivity.this.getActivity());
                                needsPatientLoad = true;
                            }
                        })
                        .setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            }
            // With no invited doctor, the dialog offers the same doctor pickers as the invite row.
            if (selectedDoctors.size() == 0) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setMessage(R.string.ngr_consult_consultation_yaoqingyishengqueren);
                builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (requestType == 1 || requestType == 3) {
                                    ARouter.getInstance().build("/select/departlist_yj").withInt("organId", AppSession.doctor.organ.intValue()).withInt("KEY_DATA_INTEGER", Integer.valueOf(2)).navigation(ConsultationRequestActivity.this.getActivity());
                                } else if (requestType == 2) {
                                    DoctorListForConsultationCenterActivity.start(ConsultationRequestActivity.this, 2);
                                }
                            }
                        })
                        .setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            }

            if (StringUtils.isEmpty(initialDiagnosisText.getText().toString())) {
                ToastUtil.show(this, R.string.ngr_consult_consultation_chubuzhenduankong, Config.shortDelay);
                initialDiagnosisText.requestFocus();
                return;
            }

            if (StringUtils.isEmpty(conditionEdit.getText().toString())) {
                ToastUtil.show(this, R.string.ngr_consult_consultation_bingqingzhaiyaokong, Config.shortDelay);
                conditionEdit.requestFocus();
                return;
            }
            // Repeats the patient/doctor identity check at submit time, since either side may have
            // changed after the other was chosen.
            boolean sameidentity = false;
            for (int i = 0, size = selectedDoctors.size(); i < size; i++) {
                if (patient.certificate != null && patient.certificate.equals(selectedDoctors.get(i).getIdNumber())) {
                    sameidentity = true;
                    break;
                }
            }
            if (sameidentity) {
                ToastUtil.show(this, R.string.ngr_consult_consultation_butongrenshenqing2, Config.shortDelay);
                return;
            }
            // These three text fields are required; each missing one gets a dialog instead of a
            // toast.
            if (StringUtils.isEmpty(patientBedEdit.getText().toString())) {
                showMessageDialog("请填写患者病区，病房");
                return;
            }
            if (StringUtils.isEmpty(clinicPlaceEdit.getText().toString())) {
                showMessageDialog("请填写会诊地点");
                return;
            }

            if (StringUtils.isEmpty(applyPhoneEdit.getText().toString())) {
                showMessageDialog("请填写申请手机号");
                return;
            }

            List<Otherdoc> otherDocList = new ArrayList<>();
            if (patient.certificate != null && patient.certificate.equals(currentDoctor.getIdNumber())) {
                ToastUtil.show(this, R.string.ngr_consult_consultation_butongrenshenqing, Config.shortDelay);
                return;
            }
            // With zero or one attachment entry, the request is sent with an empty document list
            // and nothing is uploaded. With more, pictures are uploaded under the requester's id,
            // and submission waits for a List<Otherdoc> event.
            if (docListFragment.getDocList().size() <= 1) {
                submitRequest(otherDocList);
            } else {
                PublicTagHelper.uploadPictures(docListFragment.getDocList(), this, currentDoctor.getDoctorId().intValue());
            }
        } else if (id == R.id.layout_expect_time) {
            hasChanges = true;
            showExpectTimePicker();
        } else if (id == R.id.layout_expect_department) {
            // A doctor must be invited first, because the department dictionary is scoped to the
            // first invited doctor's organ.
            if (!CollectionUtils.isNotEmpty(selectedDoctors)) {
                ToastUtil.show("请先邀请会诊医生");
                return;
            }
            hasChanges = true;
            ConsultationExpectDicListActivity.start(this, expectDepartments, selectedDoctors.get(0).getOrgan());
        } else if (id == R.id.layout_doctor_title) {
            hasChanges = true;
            // Opens the title picker with the current choice; the result returns as a ProTitle
            // event.
            ARouter.getInstance().build("/select/protitle").withSerializable("proTitle", expectProTitle).withBoolean("fromConsulationCenter", true).navigation(getActivity());
        }
    }

    /**
     * 显示期望就诊时间选择控件
     */
    private void showExpectTimePicker() {

        // The earliest selectable moment is one hour from now (3600 × 1000 ms), used as the
        // picker's lower bound with no upper bound.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(System.currentTimeMillis() + 3600 * 1000L);

        new com.bigkoo.pickerview.TimePickerView.Builder(getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picker's lower bound was fixed when it opened, so the chosen time is checked
                // against the clock again; any time not strictly in the future is refused with a
                // notice.
                if (date.getTime() - System.currentTimeMillis() <= 0) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setNegativeButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }

                // Only a time that passes the check is stored and shown, formatted to minutes.
                expectTime = dateFormat.format(date);
                expectTimeText.setText(expectTime);
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setDate(getExpectTimeCalendar()).setRangDate(selectedDate, null).build().show();
    }

    /**
     * With nothing chosen yet the picker starts at now; otherwise it starts at the displayed time.
     */
    private Calendar getExpectTimeCalendar() {
        if (StringUtils.isEmpty(expectTimeText.getText().toString())) {
            return Calendar.getInstance();
        }

        return parseExpectTime(expectTimeText.getText().toString());
    }

    /**
     * If parsing fails, the Calendar keeps its initial value of now, so callers always get a
     * usable Calendar.
     */
    private Calendar parseExpectTime(String expectTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(expectTime);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * Called from onConfirm with the day picked in the calendar fragment. It combines that day
     * with the chosen hour and minute into "yyyy-MM-dd HH:mm", padding each part to two digits.
     */
    private void showTimePicker(final Date calendarDate) {
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(calendarDate);
        final TimePickerDialogHelper dialog = new TimePickerDialogHelper(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                hourText = hourOfDay >= 10 ? "" + hourOfDay : "0" + hourOfDay;
                minuteText = minute >= 10 ? "" + minute : "0" + minute;

                // Calendar.MONTH is zero-based, so 1 is added: month index 2 gives "03" and index
                // 10 gives "11".
                String monthText = calendar.get(Calendar.MONTH) + 1 >= 10 ? String.valueOf(calendar.get(Calendar.MONTH) + 1) : "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String dayText = calendar.get(Calendar.DATE) >= 10 ? String.valueOf(calendar.get(Calendar.DATE)) : "0" + String.valueOf(calendar.get(Calendar.DATE));

                String time = calendar.get(Calendar.YEAR) + "-" + monthText + "-" + dayText + " " + hourText + ":" + minuteText;

                // Only a combined time strictly after now is accepted; past or current times show
                // the notice and keep the previous value.
                if (DateUtils.toMillis(time) - System.currentTimeMillis() <= 0) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setNegativeButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }
                expectTime = time;
                expectTimeText.setText(expectTime);
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        // The title shows the chosen day as year, month and day in the localized unit strings,
        // followed by the weekday.
        dialog.setTitle((calendar.get(Calendar.YEAR)) + getString(R.string.ngr_consult_year) + (calendar.get(Calendar.MONTH) + 1) + getString(R.string.ngr_consult_month) + calendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.ngr_consult_day) +
                DateUtils.getWeekDay(calendar.get(Calendar.DAY_OF_WEEK)));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
    }

    /**
     * Sets up the invited-doctor RecyclerView. The adapter wraps the passed list itself, so
     * callers mutate that list and then notify. A long press asks before deleting, and a tap opens
     * the doctor's profile.
     */
    private void initDoctorList(final List<Doctor> doctorList) {
        RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new FullyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, getResources().getColor(R.color.horizontalDivider)));
        doctorAdapter = new DoctorListAdapter<Doctor>(doctorList, R.layout.ngr_consult_view_doctor_card);
        recyclerView.setAdapter(doctorAdapter);
        doctorAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<Doctor>() {
            @Override
            public void onLongClick(View view, int position, Doctor doctor) {
                showDeleteDialog(view, position, doctor);
            }

            private void showDeleteDialog(View view, final int position, Doctor doctor) {
                String confirmMsg = getString(R.string.ngr_consult_quedingshanchu);
                String cancelTxt = getString(R.string.ngr_consult_cancel);
                String deleteTxt = getString(R.string.ngr_consult_ok);
                // The first listener answers the cancel button and does nothing; the second
                // performs the delete.
                CustomDialog.showConfirmDialog(getActivity(), confirmMsg, cancelTxt, deleteTxt, new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                    }
                }, new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        // Any removal resets the expected departments, because they were chosen
                        // for the first doctor's organ, which may now change.
                        expectDepartIds = "";
                        expectDepartNames = "";
                        expectDepartments.clear();
                        expectDepartmentText.setText("");
                        selectedDoctors.remove(position);
                        doctorAdapter.notifyDataSetChanged();
                        // After a removal at most four doctors remain, so this always shows the
                        // invite row again, including for type 2.
                        if (selectedDoctors.size() >= 5) {
                            inviteDoctorLayout.setVisibility(View.GONE);

                        } else {
                            inviteDoctorLayout.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, final int position, Doctor doctor) {
                onDoctorClick(view, position, doctor);
            }

            private void onDoctorClick(View view, int position, Doctor doctor) {
                // Opens the default doctor profile screen by doctorId.
                DoctorUiHelper.startDoctorInfoDefault(ConsultationRequestActivity.this, doctor.getDoctorId().intValue());
            }
        });
    }


    /**
     * A null or empty document list is ignored; otherwise the request is submitted with these
     * documents.
     */
    public void onEventMainThread(List<Otherdoc> otherdocs) {
        if (otherdocs == null || (otherdocs != null && otherdocs.size() == 0)) {
            return;
        }
        submitRequest(otherdocs);
    }

    /**
     * Builds the consultation from the patient, the login doctor's department, organ and id, the
     * form fields and the optional expected filters. It adds one target per invited doctor and
     * posts everything with the documents. Callers must already have a patient and a login doctor.
     */
    private void submitRequest(List<Otherdoc> otherdocs) {
        LoadingDialog.show(this);
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid(patient.getMpiId());
        meetClinic.setRequestDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
        meetClinic.setRequestOrgan(currentDoctor.getOrgan());
        meetClinic.setRequestDoctor(currentDoctor.getDoctorId());
        // The diagnosis code is always sent as "1"; the readable diagnosis is the displayed text.
        meetClinic.setDiagianCode("1");
        meetClinic.setDiagianName(initialDiagnosisText.getText().toString());
        meetClinic.setPatientCondition(conditionEdit.getText().toString());
        // The patient's mobile number is sent as the answer phone, separately from the applicant
        // phone entered in the form.
        meetClinic.setAnswerTel(patient.getMobile());

        meetClinic.expectDepartIds = expectDepartIds;
        meetClinic.expectDepartNames = expectDepartNames;
        if (!StringUtils.isEmpty(expectTime)) {
            meetClinic.setExpectTime(DateUtils.parse(expectTime));
        }

        if (expectProfession != null) {
            meetClinic.setExpectProfession(expectProfession.getKey());
        }

        if (expectProTitle != null) {
            meetClinic.setExpectProtitle(expectProTitle.getKey());
        }

        //请求类型
        meetClinic.setRequestMode(requestType);
        meetClinic.setPayflag(0);

        //      填写的字段
        meetClinic.patientBedNum = patientBedEdit.getText().toString();
        meetClinic.meetPlace = clinicPlaceEdit.getText().toString();
        meetClinic.requestMobile = applyPhoneEdit.getText().toString();


        List<RequestYjMeetClinicRequestBean> targetList = new ArrayList<>();
        for (int i = 0, size = selectedDoctors.size(); i < size; i++) {
            RequestYjMeetClinicRequestBean requestBean = new RequestYjMeetClinicRequestBean();
            // The target department is set only when the doctor has one; organ and doctor id are
            // always set.
            if (selectedDoctors.get(i).getDepartment() != null) {
                requestBean.targetDepart = selectedDoctors.get(i).getDepartment();
            }
            requestBean.targetDoctor = selectedDoctors.get(i).getDoctorId();
            requestBean.targetOrgan = selectedDoctors.get(i).getOrgan();
            targetList.add(requestBean);
        }
        HttpClient.getInstance().create(ConsultationApi.class)
                .requestYjConsultationWithOtherDocs(meetClinic, targetList, otherdocs)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<MeetClinicRequestForYjResponse>() {
                    @Override
                    public void onNext(MeetClinicRequestForYjResponse meetClinicRequestResponse) {
                        // On success it notifies listeners through InformRefreshEvent, opens the
                        // new consultation's detail by the returned id, and closes this screen.
                        LoadingDialog.dismiss();
                        Analytics.onEvent(ConsultationRequestActivity.this, "NRD_Consultation_success");
                        EventBus.getDefault().post(new InformRefreshEvent());
                        ToastUtil.show(ConsultationRequestActivity.this, R.string.ngr_consult_consulation_apply_success, Config.shortDelay);
                        ARouter.getInstance().build("/consult/detail_yj").withInt("meetclinicId", meetClinicRequestResponse.meetClinicId).withBoolean("passFromEaseUI", false).navigation();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Error code 609 shows the server's message in a dialog that can't be
                        // cancelled; any other error shows its message in a toast.
                        if ((e instanceof ExceptionHandle.ResponeThrowable) && ((ExceptionHandle.ResponeThrowable) e).code == 609) {
                            ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                            CustomDialog.AlertDialogBuilder d = new CustomDialog.AlertDialogBuilder(getActivity());
                            d.setMessage(throwable.getMessage());
                            d.setCancelable(false)
                                    .setNegativeButton(R.string.ngr_consult_haode, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            ToastUtil.show(e.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            //初步诊断结果
            String displayString = data.getStringExtra("zhenduan");
            String code = data.getStringExtra("classCode");
            initialDiagnosisText.setText(displayString);
            initialDiagnosisText.setTag(code);
        }
    }

    // 就诊人选择结果
    public void onEventMainThread(Patient patient) {
        if (!needsPatientLoad || patient == null) {
            return;
        }
        needsPatientLoad = false;

        this.patient = patient;
        boolean sameidentity = false;
        // A patient whose certificate matches any invited doctor's id number is refused.
        for (int i = 0, size = selectedDoctors.size(); i < size; i++) {
            if (patient.certificate != null && patient.certificate.equals(selectedDoctors.get(i).getIdNumber())) {
                sameidentity = true;
                break;
            } else {
                sameidentity = false;
            }
        }
        if (sameidentity) {
            ToastUtil.show(this, R.string.ngr_consult_consultation_butongrenshenqing2, Config.shortDelay);
            return;
        }

        patient.getPhoto();
        patientChooseLayout.setVisibility(View.GONE);
        patientInfoLayout.setVisibility(View.VISIBLE);
        patientNameText.setText(patient.getPatientName());
        patientTypeText.setText(patient.getPatientTypeString());
        // The birthday is parsed as "yyyy-MM-dd"; if it can't be parsed, the previous age text
        // stays.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String fomattime = DateUtils.getAgeText(sf.parse(patient.getBirthday()));
            ageText.setText(fomattime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PublicTagHelper.showStringTags(patientTagLayout, this.patient.getLabelNames());
        PatientAvatarLoader.loadPatientAvatar(this, this.patient, patientImage);
        // Sex "1" gets the male icon and background; any other value, including null, gets the
        // female ones.
        if ("1".equals(patient.getPatientSex())) {
            sexImage.setBackgroundResource(R.drawable.ngr_consult_genderboy);
            patientSexLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ngr_consult_tagbackgrosex));
        } else {
            sexImage.setBackgroundResource(R.drawable.ngr_consult_gendergirl);
            patientSexLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ngr_consult_tagbackgrofemale));
        }
    }

    /**
     * Adds a doctor without closing a picker. It checks only self-invitation and the five-doctor
     * cap, and leaves the invite row's visibility unchanged.
     */
    public void addDoctor(Doctor doctor) {
        boolean sameidentity = false;
        if (currentDoctor != null && !StringUtils.isEmpty(currentDoctor.getIdNumber()) && currentDoctor.getIdNumber().equals(doctor.getIdNumber())) {
            sameidentity = true;
        }
        if (sameidentity) {
            ToastUtil.show(this, R.string.ngr_consult_consultation_butongyishengshenqing, Config.shortDelay);
            return;
        }

        if (selectedDoctors.size() < 5) {
            selectedDoctors.add(doctor);
            doctorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when the loading dialog is cancelled.
     */
    public void onEventMainThread(LoadingDialog.CancelEvent cancel) {
        //取消图片上传
        LogUtils.w("dialog cancel");
        PublicTagHelper.cancelUploads();
    }

    /**
     * Bound in onCreate to the supplement-patient hint view.
     */
    private TextView addPatientHintText;

    /**
     * Rebuilds the comma-joined names and ids from the picked departments and drops the trailing
     * comma: items (A,3) and (B,7) give "A,B" and "3,7". An empty selection leaves both empty and
     * clears the row.
     */
    public void onEventMainThread(DicBean dicBean) {
        expectDepartNames = "";
        expectDepartIds = "";
        expectDepartments = dicBean.datas;
        if (CollectionUtils.isNotEmpty(expectDepartments)) {
            for (DicBean dic : expectDepartments) {
                expectDepartNames += dic.name + ",";
                expectDepartIds += dic.id + ",";
            }
            expectDepartNames = expectDepartNames.substring(0, expectDepartNames.length() - 1);
            expectDepartIds = expectDepartIds.substring(0, expectDepartIds.length() - 1);
        }
        if (StringUtils.isEmpty(expectDepartNames)) {
            expectDepartmentText.setText("");
        } else {
            expectDepartmentText.setText(expectDepartNames);
        }
    }

    /**
     * A profession item with empty text is ignored. Otherwise its text goes into the department
     * row and it is kept as the expected profession.
     */
    public void onEventMainThread(DicItem dicItem) {
        if (!StringUtils.isEmpty(dicItem.getText())) {
            expectDepartmentText.setText(dicItem.getText());
            expectProfession = dicItem;
        }
    }

    /**
     * Stores the chosen title for submission and shows its text.
     */
    public void onEventMainThread(ProTitle dicItem) {
        expectProTitle = dicItem;
        doctorTitleText.setText(dicItem.getText());
    }

    @Override
    public void onCancel(AlertDialog alertDialog) {
        alertDialog.dismiss();
    }

    @Override
    public void onConfirm(AlertDialog alertDialog, Bundle bundle) {
        Date calendarDate = (Date) bundle.getSerializable("RecordDate");
        alertDialog.dismiss();
        showTimePicker(calendarDate);
    }

    /**
     * 按 app 确认退出时判断有无改变，若无变化，不做提示
     */
    private void confirmExit() {
        if (hasChanges) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ConsultationRequestActivity.this);
            builder.setMessage(R.string.ngr_consult_followup_shouldback);
            builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_quit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final CustomDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Button colors are set in the show listener, after the dialog has been shown.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ConsultationRequestActivity.this, R.color.ngr_textColorPrimary));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ConsultationRequestActivity.this, R.color.red));
                }
            });
            alertDialog.show();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Shows a required-field message in a dialog whose two buttons both just dismiss it.
     */
    private void showMessageDialog(String message) {
        new CustomDialog.AlertDialogBuilder(getActivity()).setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
