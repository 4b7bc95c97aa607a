/*
 * Shows the detail page of one consultation to a doctor and drives the actions the doctor can take
 * on it. loadConsultDetail fetches the consult by the intent's id and stores consult, patient,
 * requestMode and consultStatus. It fills the patient, doctor, attachment, pre-check and question
 * views, then picks an options fragment from the status. The options and dialogs call back into
 * public methods here: agree, chat, reject, call back, end, recipe, appointment, check and
 * referral. Many of these reload the detail when they finish. The phone call-back flow shares
 * flags, a Timer and a phone state listener, and it stores per-consult markers in prefs keyed by
 * this class name and consultId.
 */
package com.syteza.ngaridoctor.inquire;

import com.alibaba.android.arouter.launcher.ARouter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.dialog.WaitingDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.AgreeConsultAction;
import com.syteza.ngaridoctor.action.CallRecordCountRequest;
import com.syteza.ngaridoctor.action.ConsultAcceptRequest;
import com.syteza.ngaridoctor.action.ConsultCheckRequest;
import com.syteza.ngaridoctor.action.FinishConsultAction;
import com.syteza.ngaridoctor.action.ReloadConsultAction;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.request.IgnoreTask;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.inquire.adapter.ConsultMessageAdapter;
import com.syteza.ngaridoctor.inquire.adapter.HosRecordAdapter;
import com.syteza.ngaridoctor.inquire.data.ConsultOtherdoc;
import com.syteza.ngaridoctor.inquire.http.ConsultApi;
import com.syteza.ngaridoctor.inquire.http.request.Callback_callBackPatientRequest;
import com.syteza.ngaridoctor.inquire.http.request.ConsultMessageService_addmessageForPhoneConsultResquest;
import com.syteza.ngaridoctor.inquire.http.request.ConsultMessageService_findMessageForPhoneConsultRequest;
import com.syteza.ngaridoctor.inquire.http.response.ConsultMessage;
import com.syteza.ngaridoctor.inquire.http.response.ConsultMessageService_findMessageForPhoneConsultResponse;
import com.syteza.ngaridoctor.inquire.http.response.HosRecordBean;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.AssessConclusionInfo;
import eh.entity.bus.AssessHisSimpleBean;
import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.bus.QuestionRecord;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//咨询详情
@Route(path = "/inquire/detail")
public class InquireDetailActivity extends SysFragmentActivity {

    /**
     * Fragments that fill the R.id.flOptions area. updateOptionsFragment chooses among them from
     * the consult status, so a field may stay null for the life of the page.
     */
    private PhoneFragment phoneFragment;
    private RejectFragment rejectFragment;
    private PerformingOptionsFragment performingFragment;
    private PerformingPhoneOptionsFragment performingPhoneFragment;
    private CompletedOptionsFragment completedFragment;
    private PhonePendFragment phonePendFragment;
    private TeamPendFragment teamPendFragment;
    private TeamHandFragment teamHandFragment;
    private LinearLayout llPatientInfo, llBack;//病人信息布局, 返回布局
    private LinearLayout llRefuseReason, llOutRefuseReason, llDisease, llReplyTime, llOutReplyTime, llOutAcceptDoctor, llAcceptDoctor;//拒绝原因布局, 病情描述布局, 回复时间布局, 接收医生布局
    private LinearLayout llLeaveMessage, llLeaveMessageInput;//留言布局, 留言输入布局
    private SysEditText editInput;//咨询留言输入框
    private Button confirmButton;//留言确定按钮
    private SysListView messageListView;//咨询留言列表

    /**
     * Read from the "ConsultId" intent extra, which defaults to 0 when absent. It is sent with
     * every request and used as the prefs key prefix: the bare id, id+"YunID" and id+"endCalling".
     */
    private int consultId;
    private String yunId;
    private Patient patient;
    private Doctor selectedDoctor;
    private LinearLayout buchongContainer, outerBuchongContainer, yujianLayout;
    private RecyclerView assessRecyclerView;//预检结果容器
    private LinearLayout recordLayout;//历史病历布局
    private TextView recordTimeText, recordDoctorText;//历史病历: 就诊时间, 科室医生
    private ListView medicationListView ;//用药信息
    private TextView typeText , diagnosisText;//类型, 诊断
    private QuestionRecord questionRecord;//问题清单
    private LinearLayout questionLayout, answerLayout;//问题清单布局, 答案布局
    private RecyclerView questionRecyclerView;//问题清单: 问题容器
    private TextView summaryText, hintText;//问题清单答案摘要, 留言提示
    /**
     * Holds the certificate of a freshly fetched patient from openAppoint, openCheck or
     * openReferral. onDoctorSelected later copies it onto patient, because the patient from the
     * detail load may lack it.
     */
    private String pendingCertificate;
    private HosRecordBean hosRecord;
    private TelephonyManager telephonyManager;
    private TextView refuseReasonText;//拒绝原因
    private ImageView acceptDoctorImage;//接收医生的头像
    private TextView acceptDoctorNameText, proTitleText, otherDoctorText;//接收医生的名字, 职称, 医院科室
    /**
     * The non-cancelable call animation dialog from showCallAnimationDialog. It is dismissed after
     * 5 seconds, or in onResume once a call has ended.
     */
    private AlertDialog dialog;
    /**
     * One list instance is reused across reloads (cleared, then refilled), so the adapter created
     * in refreshMessageList keeps seeing the current messages.
     */
    private ArrayList<ConsultMessage> messages;
    private ConsultMessageAdapter messageAdapter;
    private ConsultModel consultModel;
    private SysGridView otherdocGrid;
    private WaitingDialog loadingDialog;
    private ImageView topRightImage;
    private TextView sexText;
    private String consultStatusText;
    private int callStateCode;
    private Button rejectButton;
    public String replyOpinion;
    public Doctor exeDoctor;
    /**
     * Status of the loaded consult. updateOptionsFragment handles 0, 1, 2, 3, 9 and 10. Several
     * checks treat only 0 and 1 as still open, for example the countdown banner and the end-call
     * check.
     */
    public int consultStatus;
    /**
     * Starts from the "requestMode" intent extra and is overwritten by consult.getRequestMode() on
     * each successful load. By the titles set in loadConsultDetail, 1 is phone, 2 picture, 4
     * e-prescription and 5 professional consult.
     */
    public int requestMode;
    public Consult consult;
    public int entryMode;//0 预约，1 转诊
    private TextView lblCenterText, tuwenText, replyTimeText, patientNameText, leaveMessageText, ageText, signText, statusText, caseHintText;
    private View contentView;
    private TextInuqireFragment textInquireFragment;

    /**
     * callEnded is set by CallStateListener when a call finishes and is consumed once in onResume.
     * callInProgress stops the timer polls. callTimer is replaced, not reused, by startCallTimer.
     */
    public boolean callEnded = false;
    /**
     * Mirrors the prefs boolean stored under String.valueOf(consultId). It is re-read before each
     * decision, because other paths may have written it.
     */
    public boolean hasChatRecord = false;
    public boolean callInProgress = false;
    public Timer callTimer = new Timer();
    private boolean unusedFlag = false;
    private boolean isAnswering = false;
    /**
     * When true, agreeConsult's success handler checks the response code (609 or 200) instead of
     * just reloading.
     */
    public boolean needGroupReply = false;
    /**
     * Set after an event-driven reload or a finished consult. finishWithRefresh then tells an open
     * list page to refresh.
     */
    private boolean needRefresh = false;
    private ArrayList<Otherdoc> otherdocs = null;
    private boolean agreed = false;
    private boolean timerEnabled = true;
    /**
     * Set when the doctor taps the call icon while the consult is open (status 0 or 1).
     * callPatient then starts listening to phone state after a successful call request.
     */
    public boolean wantCallPatient = false;
    private boolean needButtonHide = false;
    public boolean isTeam = false;
    /**
     * Marks that checkEndCall was started from startCallFlow. With this flag, a zero call count
     * shows a notice instead of doing nothing.
     */
    private boolean fromCallEnd = false;
    /**
     * Set by agreeConsult before a reload. The next successful load opens the chat, and a failed
     * load clears it.
     */
    private boolean pendingChatOpen = false;
    public boolean pendingGroupReply = false;

    /**
     * Null until the first load succeeds. After that it wraps the same consult and patient objects
     * held by this activity.
     */
    public ConsultModel getConsultModel() {
        return consultModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound in initViews before refreshData. The request callbacks write
        // straight into those fields.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ngr_inquire_activity_inquiredetail);

        Analytics.onEvent(this, "NRD_Consult_DetailView");
        Intent intent = getIntent();
        // A missing extra gives id 0, which is still sent to the server. The failure path then
        // hides the content.
        consultId = intent.getIntExtra("ConsultId", 0);
        needButtonHide = intent.getBooleanExtra("needButtonHide", false);
        requestMode = intent.getIntExtra("requestMode", 0);
        // Registers onEventMainThread(InquireDetailNeedRefresh) with the greenrobot EventBus.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();

        refreshData();
        // Both AppEventBus subscriptions are tied to the DESTROY lifecycle event, so their
        // callbacks stop when the activity is destroyed. Doctor and appointment-source selections
        // made on later pages arrive here.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                InquireDetailActivity.this.onDoctorSelected(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent event) {
                InquireDetailActivity.this.onAppointSourceEvent(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

    }


    /**
     * Shows the history prescriptions link only when the logged-in doctor's organ equals one fixed
     * id and the consult is requestMode 2. Otherwise the view is hidden. It runs after every load,
     * because requestMode is only known from the consult. The click builds a page URL from the
     * configured certPath with the doctor's mobile, access token, organ id and the patient's mpiId
     * as query parameters, and opens it in WebViewActivity.
     */
    private void initHistoryButton() {
        AppSession.getInstance();
        if (AppSession.doctor.organ == 1001788 && requestMode == 2) {
            findViewById(R.id.tv_history).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_history).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Config.certPath + "recipeInfo.html?un=" + LoginManager.getInstance().getMobile() + "&accessToken=" + LoginManager.getInstance().getAccessToken2() + "&organId=" + AppSession.doctor.organ + "&mpiId=" + patient.getMpiId();
                    WebViewActivity.start(InquireDetailActivity.this.getActivity(), url, "历史处方");
                }
            });
        } else {
            findViewById(R.id.tv_history).setVisibility(View.GONE);
        }
    }

    /**
     * EventBus calls this on the main thread. It marks the page for a list refresh on exit and
     * reloads the detail without the group handling.
     */
    public void onEventMainThread(InquireDetailNeedRefresh event) {
        Log.e("---", "InquireDetailNeedRefresh");
        needRefresh = true;
        loadConsultDetail(false);
    }

    private void refreshData() {
        loadConsultDetail(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The session release runs only when the activity is actually finishing, not on every
        // pause such as opening a dialog activity.
        if (isFinishing()) {
            AppSession.getInstance().release(this);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the poll timer and stops phone state callbacks. Without this, checkEndCall and
        // callEnded updates would keep firing after the page is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (callTimer != null) {
            callTimer.cancel();
        }
        if (telephonyManager != null && callStateListener != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Handles a chosen appointment source by opening the appointment submit page. It passes the
     * event and patient, plus this class name so that page can clear back to here.
     */
    public void onAppointSourceEvent(AppointSourceEvent event) {
        Log.e("TAG", "------AppointSourceEvent");
        if (entryMode == 0) {
            //防止从appointConfirmActivity回来之后clear了selectDoctor的activity,此时再次pop此activity时crash
            if (!needButtonHide || ActivityNavigator.countActivities(InquireDetailActivity.class) == 1) {
                ARouter.getInstance().build("/appoint/appointsubmit").
                        withString("clearTopAcitivity", InquireDetailActivity.class.getName())
                        .withSerializable("KEY_DATA_SERIALIZABLE", event)
                        .withSerializable("patient", patient).navigation(InquireDetailActivity.this);
            }
        }
    }

    /**
     * Receives the doctor chosen on the selection pages. It first restores the certificate fetched
     * by openAppoint, openCheck or openReferral onto the cached patient, so the next page gets a
     * patient with a certificate.
     */
    public void onDoctorSelected(Doctor doctor) {
        if (!StringUtils.isEmpty(pendingCertificate)) {
            patient.certificate = pendingCertificate;
        }
        //防止从selectHospitalActivity或者selectDepartActivity回来之后clear了selectDoctor的activity,此时再次pop此activity时crash
        if (!needButtonHide || ActivityNavigator.countActivities(InquireDetailActivity.class) == 1) {
            selectedDoctor = doctor;
            // entryMode 0 opens appointment-source selection with KEY_DATA_INTEGER 4. Its result
            // comes back through onAppointSourceEvent. entryMode 1 opens the transfer date page.
            if (entryMode == 0) {
                ARouter.getInstance().build("/select/appointsource").withSerializable("patient", patient).withSerializable("KEY_DATA_SERIALIZABLE", doctor).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(InquireDetailActivity.this.getActivity());
            } else if (entryMode == 1) {
                ARouter.getInstance().build("/transfer/choosetransferdate")
                        .withSerializable("patient", patient)
                        .withSerializable("doctor", selectedDoctor)
                        .withString("clearTopClassName", InquireDetailActivity.class.getName())
                        .navigation(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag set by CallStateListener exactly once. For an open consult (status 0
        // or 1) it asks the server whether call records exist so the doctor can end the consult.
        if (callEnded) {
            callEnded = false;
            fromCallEnd = false;
            if (consult.getConsultStatus() == 0 || consult.getConsultStatus() == 1) {
                checkEndCall();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Fetches the consult, patient and related data, then rebuilds the page. isFromGroup enables
     * the team group-mode handling near the end: a dialog when another doctor already accepted, or
     * an automatic agree when still pending. Reloads triggered from dialogs and agree callbacks
     * pass false, so that handling runs only when a caller asks for it.
     */
    public void loadConsultDetail(boolean isFromGroup) {
        LoadingDialog.show(this);
        final boolean refresh = isFromGroup;
        ConsultAcceptRequest request = new ConsultAcceptRequest(this, consultId);
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                // On failure the content is hidden rather than left showing stale data, and any
                // chat opening queued by agreeConsult is dropped.
                LoadingDialog.dismiss();
                contentView.setVisibility(View.INVISIBLE);
                ToastUtil.show(getString(R.string.ngr_inquire_huoqushibai), Toast.LENGTH_SHORT);
                pendingChatOpen = false;
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Success is decided by looking for the "code":200 text in the raw response before
                // any JSON parsing. Any other body goes to the non-200 branch at the end.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {

                    LoadingDialog.dismiss();
                    // Any exception in this block abandons the remaining view setup for this load.
                    // The steps after the catch still run: the queued chat, showing the content,
                    // the question list and the label replacement.
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        JSONObject bodyObj = obj.getJSONObject("body");
                        // consult and patient are required keys. JSONObject.get throws when a key
                        // is absent, which skips everything below.
                        consult = JsonUtils.fromJson(bodyObj.get("consult").toString(), Consult.class);
                        patient = JsonUtils.fromJson(bodyObj.get("patient").toString(), Patient.class);

                        if (bodyObj.has("questionRecord")) {
                            questionRecord = JsonUtils.fromJson(bodyObj.get("questionRecord").toString(), QuestionRecord.class);
                        }
                        consultModel = new ConsultModel();
                        consultModel.setConsult(consult);
                        consultModel.setPatient(patient);

                        // The server's mode replaces the intent's value. Every later branch, and
                        // the methods called afterwards, use this value.
                        requestMode = consult.getRequestMode();
                        initHistoryButton();
                        isTeam = consult.getTeams();
                        String cancelCause = consult.getCancelCause();
                        if (!StringUtils.isEmpty(cancelCause)) {
                            llRefuseReason.setVisibility(View.VISIBLE);
                            llOutRefuseReason.setVisibility(View.VISIBLE);
                            refuseReasonText.setText(cancelCause);
                        } else {
                            llRefuseReason.setVisibility(View.GONE);
                            llOutRefuseReason.setVisibility(View.GONE);
                        }
                        // A sex value of "1" is shown as male. Any other value is shown as female.
                        if (patient.getPatientSex().equals("1")) {
                            sexText.setText("男");
                        } else {
                            sexText.setText("女");
                        }
                        patientNameText.setText(patient.getPatientName());
                        // Tries a Gson-style parse of the executing doctor first. If that throws,
                        // it copies the listed fields by hand with optString and optInt, which
                        // yield "" and 0 for missing fields.
                        try {
                            exeDoctor = JsonUtils.fromJson(bodyObj.get("exeDoctor").toString(), Doctor.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                // JSONObject.get throws when exeDoctor is absent. That lands in
                                // the inner catch, which leaves exeDoctor null and hides the
                                // doctor rows below.
                                if (bodyObj.get("exeDoctor") != null) {
                                    exeDoctor = new Doctor();
                                    JSONObject doctorObj = (JSONObject) bodyObj.get("exeDoctor");
                                    exeDoctor.photo = doctorObj.optString("photo");
                                    exeDoctor.doctorId = doctorObj.optInt("doctorId");
                                    exeDoctor.name = doctorObj.optString("name");
                                    exeDoctor.userTypeText = doctorObj.optString("userTypeText");
                                    exeDoctor.proTitleText = doctorObj.optString("proTitleText");
                                    exeDoctor.organProfessionText = doctorObj.optString("organProfessionText");
                                    exeDoctor.organText = doctorObj.optString("organText");
                                    exeDoctor.gender = doctorObj.optString("gender");
                                }
                            } catch (Exception finalE) {
                                finalE.printStackTrace();
                                exeDoctor = null;
                            }
                        }

                        if (exeDoctor == null) {
                            llOutAcceptDoctor.setVisibility(View.GONE);
                            llAcceptDoctor.setVisibility(View.GONE);
                        } else {
                            try {
                                llOutAcceptDoctor.setVisibility(View.VISIBLE);
                                llAcceptDoctor.setVisibility(View.VISIBLE);
                                DoctorUiHelper.loadDoctorAvatar(exeDoctor, acceptDoctorImage);
                                acceptDoctorNameText.setText("" + exeDoctor.getName());
                                // The title line reads groupName as a separate key. If it is
                                // missing, the exception stops the rest of this block but leaves
                                // the rows visible.
                                proTitleText.setText(" " + exeDoctor.proTitleText + "（" + JsonUtils.fromJson(bodyObj.get("groupName").toString(), String.class) + "）");
                                otherDoctorText.setText(exeDoctor.organProfessionText + " " + exeDoctor.getOrganText());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            if (bodyObj.get("leaveMessageList") != null) {
                                JSONArray leaveMessagesArray = bodyObj.getJSONArray("leaveMessageList");
                                if (leaveMessagesArray != null) {
                                    // Clearing instead of replacing keeps the list that the
                                    // existing adapter was built on.
                                    if (messages != null) {
                                        messages.clear();
                                    } else {
                                        messages = new ArrayList<>();
                                    }

                                    for (int i = 0; i < leaveMessagesArray.length(); i++) {
                                        JSONObject messageObj = leaveMessagesArray.getJSONObject(i);
                                        ConsultMessage leaveMessage = new ConsultMessage();
                                        leaveMessage = JsonUtils.fromJson(messageObj.toString(), ConsultMessage.class);
                                        if (leaveMessage != null) {
                                            messages.add(leaveMessage);
                                        }
                                    }

                                    // Three or more messages close the input and hint. Nothing on
                                    // this page shows them again for the life of the activity.
                                    if (messages.size() >= 3) {
                                        llLeaveMessageInput.setVisibility(View.GONE);
                                        hintText.setVisibility(View.GONE);
                                    }
                                    refreshMessageList();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // cdrOtherdocs is required. A missing array throws and skips the remaining
                        // setup. The list replaces the field read by the grid click listener set
                        // in initViews, so clicks always open the latest documents.
                        JSONArray imageArr = bodyObj.getJSONArray("cdrOtherdocs");
                        otherdocs = new ArrayList<>();
                        for (int i = 0; i < imageArr.length(); i++) {
                            JSONObject otherdocObj = imageArr.getJSONObject(i);
                            Otherdoc otherdoc = new Otherdoc();
                            otherdoc = JsonUtils.fromJson(otherdocObj.toString(), Otherdoc.class);
                            if (otherdoc != null) {
                                otherdocs.add(otherdoc);
                            }
                        }

                        if (otherdocs.size() > 0) {
                            otherdocGrid.setVisibility(View.VISIBLE);
                            otherdocGrid.setAdapter(new OtherdocGridAdapter(InquireDetailActivity.this, otherdocs));//自定义的adapter
                        }

//                      问诊单预检结果
                        if (requestMode == 1) {
                            try {
                                // Only phone consults (requestMode 1) show pre-check results. Each
                                // row shows the assessment name, and a tap loads that assessment's
                                // conclusion page through loadAssessConclusion.
                                List<AssessHisSimpleBean> assessHis = JsonParse.getInstance().parseList(bodyObj.get("consultAssess").toString(), AssessHisSimpleBean.class);
                                if (CollectionUtils.isNotEmpty(assessHis)) {
                                    yujianLayout.setVisibility(View.VISIBLE);
                                    assessRecyclerView.setLayoutManager(new LinearLayoutManager(InquireDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                                    BaseRecyclerViewAdapter<AssessHisSimpleBean> mAssessAdapter = new BaseRecyclerViewAdapter<AssessHisSimpleBean>(assessHis, R.layout.ngr_item_inquiredetail_yujian) {
                                        @Override
                                        public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, AssessHisSimpleBean data) {
                                            return bindView(holder, position, data);
                                        }

                                        public ArrayList<Integer> bindView(BaseRecyclerViewAdapter.VH holder, final int position, AssessHisSimpleBean assess) {

                                            ((TextView) holder.getView(R.id.tvYujian)).setText(assess.assessName);

                                            return null;
                                        }
                                    };
                                    mAssessAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AssessHisSimpleBean>() {
                                        @Override
                                        public void onItemClick(View view, int position, AssessHisSimpleBean data) {
                                            handleItemClick(view, position, data);
                                        }

                                        public void handleItemClick(View view, int position, AssessHisSimpleBean data) {
                                            loadAssessConclusion(data.assessHisId, data.assessName);
                                        }
                                    });
                                    assessRecyclerView.setAdapter(mAssessAdapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            yujianLayout.setVisibility(View.GONE);
                        }

                        // Supplementary uploads arrive grouped by upload time. Each group becomes
                        // one inflated row holding a time label and an image grid.
                        JSONArray buchongArr = bodyObj.getJSONArray("consultOtherdocs");
                        if (buchongArr.length() != 0) {
                            outerBuchongContainer.setVisibility(View.VISIBLE);
                            // The container is emptied first, so a reload does not append a second
                            // copy of every group.
                            buchongContainer.removeAllViews();
                            for (int i = 0; i < buchongArr.length(); i++) {
                                JSONObject otherdocObj = buchongArr.getJSONObject(i);
                                ConsultOtherdoc otherdoc = JsonUtils.fromJson(otherdocObj.toString(), ConsultOtherdoc.class);
                                View view = View.inflate(InquireDetailActivity.this, R.layout.ngr_inquire_view_buchong, null);
                                TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
                                SysGridView gridView = (SysGridView) view.findViewById(R.id.gridView);
                                tvTime.setText(otherdoc.createTime);
                                // Each content string is wrapped in an Otherdoc with fixed type
                                // "0" and format "13", so the shared grid adapter and the
                                // big-picture page can handle it like the main attachments.
                                ArrayList<Otherdoc> list = new ArrayList<>();
                                for (int j = 0; j < otherdoc.otherdocList.size(); j++) {
                                    Otherdoc temp = new Otherdoc();
                                    temp.docContent = otherdoc.otherdocList.get(j);
                                    temp.setDocType("0");
                                    temp.setDocFormat("13");
                                    list.add(temp);
                                }
                                gridView.setAdapter(new OtherdocGridAdapter(InquireDetailActivity.this, list));//自定义的adapter
                                // A final copy per row, so each grid's click handler opens its own
                                // group's images at the tapped position.
                                final ArrayList<Otherdoc> docList = list;
                                gridView.setScrollEnabled(false);
                                gridView.setOnItemClickListener(new ItemClickListener() {

                                    @Override
                                    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                                        try {
                                            ARouter.getInstance().build("/emr/viewbigpic").withInt("initIndex", position).withString("patientCondition", consult.getLeaveMess()).withSerializable("docList", docList).navigation(InquireDetailActivity.this.getActivity());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                buchongContainer.addView(view);
                            }
                        }


                        consultStatusText = consult.getConsultStatusText();
                        consultStatus = consult.getConsultStatus();

                        // Only cancelled (9) and returned (10) consults relabel the reason row.
                        // Other statuses keep the layout's default hint.
                        switch (consultStatus) {
                            case 9:
                                caseHintText.setText("取消原因");
                                break;
                            case 10:
                                caseHintText.setText("退回原因");
                                break;
                        }

                        if (requestMode == 4) {
                            // For e-prescription consults, the server's "咨询中" text is shown as
                            // "处理中". Every status text is drawn in the same orange.
                            String status = consult.statusText.equals("咨询中") ? "处理中" : consult.statusText;
                            statusText.setText(Html.fromHtml("<font color='#FFA21C'>" + status + "</font>"));
                        } else
                            statusText.setText(Html.fromHtml("<font color='#FFA21C'>" + consult.statusText + "</font>"));

                        if (needButtonHide || consultStatus != 0 && consultStatus != 1) {
                        } else {
                            if (isTeam) {
                            }
                        }

                        // Reads the per-consult chat marker before the mode switch, because case
                        // 2/4/5 may update it.
                        hasChatRecord = PrefsWriter.getBoolean(InquireDetailActivity.class.getName(), consultId + "", false);
                        switch (requestMode) {
                            case 1:
                                lblCenterText.setText(getString(R.string.ngr_inquire_phone_details));

                                // With an end time, the reply time shows "start~end" (the end
                                // formatted as yyyy-MM-dd HH:mm:ss). An empty formatted end shows
                                // the start alone.
                                if (consult.getAppointTime() != null) {
                                    String startTime = "";
                                    String endTime = "";

                                    startTime = DateUtils.format(consult.getAppointTime());
                                    endTime = DateUtils.format(consult.getAppointEndTime(), "yyyy-MM-dd HH:mm:ss");

                                    if (endTime.equals(""))
                                        replyTimeText.setText(startTime);
                                    else
                                        replyTimeText.setText(startTime + "~" + endTime);
                                } else {
                                    replyTimeText.setText("");
                                }


                                // The countdown banner applies only to an open consult with an
                                // appointment time. A countDown of 5 shows the "gai" string, then
                                // 5, then the "xiaoshi" string. Values of 0, or above 48, leave
                                // the banner as it was.
                                if (consult.getAppointTime() == null || (consultStatus != 0 && consultStatus != 1)) {
                                    tuwenText.setVisibility(View.GONE);
                                } else {
                                    int time = consult.getCountDown();
                                    if (time <= 48 && time > 0) {
                                        tuwenText.setText(getString(R.string.ngr_inquire_gai) + time + getString(R.string.ngr_inquire_xiaoshi));
                                        tuwenText.setVisibility(View.VISIBLE);
                                    }
                                }

                                llReplyTime.setVisibility(View.VISIBLE);
                                llOutReplyTime.setVisibility(View.VISIBLE);
                                replyTimeText.setVisibility(View.VISIBLE);
                                llLeaveMessage.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                            case 4:
                            case 5:

                                // Modes 2, 4 and 5 share this branch. Only the title, and for mode
                                // 4 the hospital record card, differ.
                                if (requestMode == 2)
                                    lblCenterText.setText(getString(R.string.ngr_inquire_picture_details));
                                if (requestMode == 5)
                                    lblCenterText.setText(getString(R.string.ngr_inquire_profession_details));
                                if (requestMode == 4) {
                                    lblCenterText.setText(getString(R.string.ngr_inquire_eprescrib_details));
                                    // The key check uses a text search on the body, followed by
                                    // get. A record without a hosRecord key hides the card instead
                                    // of throwing.
                                    if (!bodyObj.toString().contains("\"hosRecord\"") || bodyObj.get("hosRecord") == null) {
                                        recordLayout.setVisibility(View.GONE);
                                    } else {
                                        hosRecord = JsonUtils.fromJson(bodyObj.get("hosRecord").toString(), HosRecordBean.class);
                                        if (hosRecord != null) {
                                            recordLayout.setVisibility(View.VISIBLE);
//                                      设置历史病历卡片内容
                                            String clinicDate = hosRecord.clinicDate;
                                            if (!TextUtils.isEmpty(clinicDate)) {
                                                // The visit time shows the first 11 characters of
                                                // clinicDate. A non-empty date shorter than that
                                                // throws and ends this load's setup.
                                                recordTimeText.setText("就诊时间: " + clinicDate.substring(0, 11));
                                            }
                                            recordDoctorText.setText("科室医生: " + hosRecord.doctorName + " (" + hosRecord.deptName + ")");
                                            diagnosisText.setText(hosRecord.organDiseaseName);
                                            medicationListView.setAdapter(new HosRecordAdapter(getActivity(), hosRecord.hosRecordDetails));
                                        } else {
                                            recordLayout.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    recordLayout.setVisibility(View.GONE);
                                }
                                if (consult.getRequestTime() == null || (consultStatus != 0 && consultStatus != 1)) {
                                    tuwenText.setVisibility(View.GONE);
                                } else {

                                    // In team consults not in group mode 1 that already have an
                                    // executing doctor, checkTeamExeDoctor closes the page for
                                    // anyone other than that doctor.
                                    if (isTeam && (1 != consult.getGroupMode()) && consult.getExeDoctor() != null) {
                                        checkTeamExeDoctor();
                                    }
                                    int time = consult.getCountDown();
                                    // The chat-type countdown is shown only for 1 to 24.
                                    if (time <= 24 && time > 0) {
                                        tuwenText.setText(getString(R.string.ngr_inquire_lefttime) + time + getString(R.string.ngr_inquire_shouldfinish));
                                        tuwenText.setVisibility(View.VISIBLE);
                                    }
                                }
                                replyOpinion = consult.getReplyOpinion();
                                // Boolean.parseBoolean gives true only for the text "true" in any
                                // case. A null or other value counts as no chat yet.
                                boolean callStarted = Boolean.parseBoolean(consult.hasChat);
                                // Java precedence reads this as (reply present and no stored chat
                                // marker) or chat already started. Either case stores the marker
                                // so later calls skip the server check. The return statements
                                // leave processSuccess entirely, skipping the options fragment and
                                // the steps after the try.
                                if (!StringUtils.isEmpty(replyOpinion) && !hasChatRecord || callStarted) {
                                    hasChatRecord = true;
                                    PrefsWriter.put(InquireDetailActivity.class.getName(), consultId + "", true);
                                    if (isAnswering) {
                                        checkAndOpenChat();
                                        return;
                                    }
                                } else if (isAnswering) {
                                    ToastUtil.show(getString(R.string.ngr_inquire_answerfirst), Toast.LENGTH_SHORT);
                                    return;
                                }

                                llOutReplyTime.setVisibility(View.GONE);
                                llReplyTime.setVisibility(View.GONE);
                                replyTimeText.setVisibility(View.VISIBLE);
                                // Runs only for reloads asked to handle groups, in team consults
                                // with group mode 1. Status 1 may show the already-accepted
                                // dialog. Status 0 agrees, and needGroupReply makes the agree
                                // response either close the page (609) or queue the chat (200).
                                if (refresh && isTeam) {
                                    if (1 == consult.getGroupMode()) {
                                        if (1 == consultStatus) {
                                            showTeamAcceptedDialog();
                                        } else if (consultStatus == 0) {
                                            needGroupReply = true;
                                            if (requestMode != 1) {
                                                agreeConsult();
                                            }
                                            pendingGroupReply = true;
                                        }
                                    }
                                }
                                break;
                        }

                        try {
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                            // Age text comes from the patient's birthday. A failure here only
                            // leaves the age blank and does not stop the load.
                            String date = DateUtils.getAgeText(patient.getBirthday());
                            ageText.setText(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        leaveMessageText.setText(consult.getLeaveMess());
                        if (patient.getSignFlag()) {
                            signText.setVisibility(View.VISIBLE);
                        }

                        // Gives the first visible row, checked in the order refuse reason,
                        // accepting doctor, reply time, disease, the rounded-bottom background.
                        // The rows after it in that order get plain white.
                        if (llRefuseReason.getVisibility() == View.VISIBLE) {
                            llRefuseReason.setBackgroundResource(R.drawable.ngr_inquire_bg_corner_white_bottom);
                            llAcceptDoctor.setBackgroundResource(R.color.white);
                            llReplyTime.setBackgroundResource(R.color.white);
                            llDisease.setBackgroundResource(R.color.white);
                        } else if (llAcceptDoctor.getVisibility() == View.VISIBLE) {
                            llAcceptDoctor.setBackgroundResource(R.drawable.ngr_inquire_bg_corner_white_bottom);
                            llReplyTime.setBackgroundResource(R.color.white);
                            llDisease.setBackgroundResource(R.color.white);
                        } else if (llReplyTime.getVisibility() == View.VISIBLE) {
                            llReplyTime.setBackgroundResource(R.drawable.ngr_inquire_bg_corner_white_bottom);
                            llDisease.setBackgroundResource(R.color.white);
                        } else if (llDisease.getVisibility() == View.VISIBLE) {
                            llDisease.setBackgroundResource(R.drawable.ngr_inquire_bg_corner_white_bottom);
                        }

                        // Runs last so the fragment choice sees the consultStatus, requestMode and
                        // isTeam values just set.
                        updateOptionsFragment(consultStatus);
                    } catch (JsonSyntaxException e) {

                        e.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set by agreeConsult after a 200 agree in group-reply mode. The chat opens
                    // once and the flag is cleared.
                    if (pendingChatOpen) {

                        ChatActivityForInquire.startChat(InquireDetailActivity.this, consult.getSessionID(), consultId);
                        pendingChatOpen = false;
                    }
                    contentView.setVisibility(View.VISIBLE);
                    // 展示问题清单
                    if (null == questionRecord || null == questionRecord.details || questionRecord.details.size() == 0) {
                    } else {
                        findViewById(R.id.dashline1).setVisibility(View.VISIBLE);
                        findViewById(R.id.llQuestion).setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(questionRecord.summary)) {
                            findViewById(R.id.dashline2).setVisibility(View.VISIBLE);
                            findViewById(R.id.llAnswer).setVisibility(View.VISIBLE);
                            summaryText.setText(questionRecord.summary);
                        }

                        questionRecyclerView.setLayoutManager(new LinearLayoutManager(InquireDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                        BaseRecyclerViewAdapter<QuestionRecord.DetailsBean> mQuestionAdapter = new BaseRecyclerViewAdapter<QuestionRecord.DetailsBean>(questionRecord.details, R.layout.ngr_inquire_item_answer) {
                            @Override
                            public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, QuestionRecord.DetailsBean data) {
                                return bindView(holder, position, data);
                            }

                            public ArrayList<Integer> bindView(BaseRecyclerViewAdapter.VH holder, final int position, QuestionRecord.DetailsBean bean) {

                                TextView question = (TextView) holder.getView(R.id.tvContent);
                                View imageView = (View) holder.getView(R.id.imageView);
                                // The leading divider image is hidden on the first row only.
                                if (position == 0) {
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                }
                                // Numbers from 1 and lists every option on its own line,
                                // highlighting selected ones in blue. For a first question "Q"
                                // with options A (selected) and B, it builds "1.Q<br><font
                                // color='#476DF7'>A;</font><br>B;".
                                String content = position + 1 + "." + bean.question;
                                for (QuestionRecord.DetailsBean.OptionsBean option : bean.options) {
                                    if (option.select) {
                                        content += "<br><font color='#476DF7'>" + option.name + ";</font>";
                                    } else {
                                        content += "<br>" + option.name + ";";
                                    }
                                }
                                question.setText(Html.fromHtml(content));

                                return null;
                            }
                        };
                        questionRecyclerView.setAdapter(mQuestionAdapter);
                    }

                    // Replaces the fixed consult-type labels anywhere under the content root with
                    // the configured business names. It runs on every successful 200 response.
                    TabUtils.replaceText(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), new String[]{"图文咨询", "电话咨询", "在线复诊"}, new String[]{Config.busCustomName.onlineConsultName, Config.busCustomName.appointConsultName, Config.busCustomName.recipeConsultName});

                    TabUtils.replaceText(tuwenText, new String[]{"咨询"}, new String[]{Config.busCustomName.consultName});


                } else {
                    //返回非200
                    LoadingDialog.dismiss();
                    // Non-200 responses hide the content the same way a failed request does.
                    ToastUtil.show(R.string.ngr_inquire_huoqushibai, Toast.LENGTH_SHORT);
                    contentView.setVisibility(View.INVISIBLE);
                }
            }
        });
        request.send();

    }

    /**
     * Creates the adapter on first use and binds it to messages. Later calls only notify it, which
     * works because messages is never replaced once created.
     */
    private void refreshMessageList() {

        if (null != messageAdapter) {
            messageAdapter.notifyDataSetChanged();
        } else {

            messageAdapter = new ConsultMessageAdapter(this, messages);

            messageListView.setAdapter(messageAdapter);
        }
    }

    private void checkTeamExeDoctor() {
        // Compares the executing doctor with the logged-in doctor id parsed from AppSession. A
        // mismatch shows a non-cancelable notice whose only button leaves the page and flags the
        // list for refresh when needed.
        if (consult.getExeDoctor() != Integer.parseInt(AppSession.doctorId)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.ngr_inquire_team_sorry));
            builder.setNegativeButton(getString(R.string.ngr_inquire_queding), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithRefresh();
                }
            });
            builder.create().show();
        }
    }

    private void showTeamAcceptedDialog() {
        // Shown when another doctor already accepted a group-mode team consult. "Delay" reloads
        // without group handling, so the dialog does not reappear from that reload. "Reply" opens
        // the chat for the current mode.
        if (consult.getExeDoctor() != Integer.parseInt(AppSession.doctorId)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.ngr_inquire_team_accepted_by_others));
            builder.setNegativeButton(Html.fromHtml("<font color='#717171'>" + getString(R.string.ngr_inquire_delay) + "</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadConsultDetail(false);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.ngr_inquire_reply), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openChat();
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Binds every view field. It must run before the first loadConsultDetail, because the request
     * callbacks write into these fields without null checks.
     */
    private void initViews() {
        buchongContainer = (LinearLayout) findViewById(R.id.llBuchong);
        outerBuchongContainer = (LinearLayout) findViewById(R.id.llBuchongwai);
        llLeaveMessage = (LinearLayout) findViewById(R.id.ll_liuyan);
        llLeaveMessageInput = (LinearLayout) findViewById(R.id.et_liuyan);
        editInput = (SysEditText) findViewById(R.id.edit);
        editInput.setMaxLengthShow(false);
        confirmButton = (Button) findViewById(R.id.queding);
        messageListView = (SysListView) findViewById(R.id.lv_liuyan);
        hintText = (TextView) findViewById(R.id.tvHint);
        assessRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        contentView = findViewById(R.id.inquiredetail);
        statusText = (TextView) findViewById(R.id.status_details);
        lblCenterText = (TextView) findViewById(R.id.lblcenter);
        tuwenText = (TextView) findViewById(R.id.tv_tuwen);
        caseHintText = (TextView) findViewById(R.id.tvCaseHint);
        replyTimeText = (TextView) findViewById(R.id.tv_dafushijian);
        sexText = (TextView) findViewById(R.id.sex);
        patientNameText = (TextView) findViewById(R.id.tv_pi_name);
        topRightImage = (ImageView) findViewById(R.id.iv_top_right);
        acceptDoctorImage = (ImageView) findViewById(R.id.iv_acceptDoctor);
        acceptDoctorNameText = (TextView) findViewById(R.id.tv_acceptDoctor);
        proTitleText = (TextView) findViewById(R.id.tv_protitle);
        otherDoctorText = (TextView) findViewById(R.id.tv_doctor_others);
        llPatientInfo = (LinearLayout) findViewById(R.id.llpatientInfo);
        llRefuseReason = (LinearLayout) findViewById(R.id.ll_refuse_reason);
        llOutRefuseReason = (LinearLayout) findViewById(R.id.out_ll_refuse_reason);
        llDisease = (LinearLayout) findViewById(R.id.ll_bingqingmiaoshu);
        llReplyTime = (LinearLayout) findViewById(R.id.ll_dafushijian);
        llOutReplyTime = (LinearLayout) findViewById(R.id.out_ll_dafushijian);
        llOutAcceptDoctor = (LinearLayout) findViewById(R.id.out_ll_acceptDoctor);
        llAcceptDoctor = (LinearLayout) findViewById(R.id.ll_acceptDoctor);
        refuseReasonText = (TextView) findViewById(R.id.tv_refuse_reason);
        leaveMessageText = (TextView) findViewById(R.id.tv_leaveMess);
        leaveMessageText.setTextIsSelectable(true);
        ageText = (TextView) findViewById(R.id.lblage);
        llBack = (LinearLayout) findViewById(R.id.llback);
        signText = (TextView) findViewById(R.id.lblsign);
        rejectButton = (Button) findViewById(R.id.btnReject);
        otherdocGrid = (SysGridView) findViewById(R.id.tl_gridView);
        // The attachment grid starts hidden. A load shows it only when cdrOtherdocs is non-empty.
        otherdocGrid.setVisibility(View.GONE);
        otherdocGrid.setScrollEnabled(false);
        questionLayout = (LinearLayout) findViewById(R.id.llQuestion);
        answerLayout = (LinearLayout) findViewById(R.id.llAnswer);
        questionRecyclerView = (RecyclerView) findViewById(R.id.rlQuestionRecord);
        summaryText = (TextView) findViewById(R.id.tvSummary);
        yujianLayout = (LinearLayout) findViewById(R.id.llYujian);
        recordLayout = (LinearLayout) findViewById(R.id.ll_record);
        recordTimeText = (TextView) findViewById(R.id.tv_record_time);
        recordDoctorText = (TextView) findViewById(R.id.tv_record_doctor);

        diagnosisText = (TextView) findViewById(R.id.tvZhenduan);
        typeText = (TextView) findViewById(R.id.tvType);
        medicationListView = (ListView) findViewById(R.id.lvmedication);//用药信息 ListView

        otherdocGrid.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads the otherdocs field at click time, so the big-picture page gets the
                    // list from the latest load, starting at the tapped index.
                    ARouter.getInstance().build("/emr/viewbigpic").withInt("initIndex", position).withString("patientCondition", consult.getLeaveMess()).withSerializable("docList", otherdocs).navigation(InquireDetailActivity.this.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Routes taps on these five views to onClick below.
        setClickableItems(new int[]{R.id.iv_top_right, R.id.llpatientInfo, R.id.llback, R.id.btnReject, R.id.queding});

        List<String> watermarkTexts = new ArrayList<>();
        watermarkTexts.add(AppSession.doctor.name);
        View v = findViewById(R.id.view_watermark);
        v.setVisibility(View.VISIBLE);
        // Covers the page with a watermark drawable built from the logged-in doctor's name.
        v.setBackground(new WatermarkDrawable(this, watermarkTexts, -30, 13));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.iv_top_right) {
            // For an open consult, the call is marked as one to watch, so callPatient starts the
            // phone state listener after the call request succeeds.
            if (consultStatus == 0 || consultStatus == 1) {
                wantCallPatient = true;
            }
            showCallDialog();

        } else if (id == R.id.llpatientInfo) {
            openPatientInfo();

        } else if (id == R.id.llback) {
            finishWithRefresh();

        } else if (id == R.id.btnReject) {
            // Precedence makes this status 0, or status 1 with consult.status 3, which opens the
            // reject page. Every other case opens the recipe back-chat page for this consult.
            if (consult.getConsultStatus() == 0 || consult.getConsultStatus() == 1 && consult.status == 3) {
                openReject();
            } else {
                ARouter.getInstance().build("/recipe/backchat").withInt("inquireId", consult.getConsultId()).navigation(InquireDetailActivity.this);
            }

        } else if (id == R.id.queding) {
            // An empty message is refused with a toast before any request is sent.
            if (StringUtils.isEmpty(editInput.getText().toString())) {
                ToastUtil.show("留言不能为空");
                return;
            }
            LoadingDialog.show(this);
            ConsultMessageService_addmessageForPhoneConsultResquest request = new ConsultMessageService_addmessageForPhoneConsultResquest();
            request.id = consultId;
            request.content = editInput.getText().toString();
            RequestHelper.request(request, new RequestHelper.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    // The add service answers with the text "true" on success. Only then is the
                    // input cleared and the full message list fetched again, so the list shows
                    // what the server stored.
                    if (Boolean.parseBoolean(response)) {
                        editInput.setText("");
                        ConsultMessageService_findMessageForPhoneConsultRequest findMessageRequest = new ConsultMessageService_findMessageForPhoneConsultRequest();
                        findMessageRequest.id = consultId;
                        RequestHelper.request(findMessageRequest, new RequestHelper.ObjectSuccessCallback() {
                            @Override
                            public void onSuccess(Serializable serializable) {

                                LoadingDialog.dismiss();
                                ConsultMessageService_findMessageForPhoneConsultResponse messagesResponse = (ConsultMessageService_findMessageForPhoneConsultResponse) serializable;

                                // The same three-message rule used on load closes the input once
                                // the limit is reached.
                                if (messagesResponse.size() >= 3) {
                                    llLeaveMessageInput.setVisibility(View.GONE);
                                    hintText.setVisibility(View.GONE);
                                }

                                if (messages == null) {
                                    messages = new ArrayList<>();
                                }
                                // The list is refilled in place, so the existing adapter sees the
                                // new content. requestLayout lets the list resize inside the
                                // scrolling page.
                                messages.clear();
                                messages.addAll(messagesResponse);
                                refreshMessageList();

                                messageListView.requestLayout();
                            }
                        }, new RequestHelper.ObjectFailCallback() {
                            @Override
                            public void onFail(int i, String s) {

                                LoadingDialog.dismiss();
                            }
                        });
                    } else {
                        LoadingDialog.dismiss();
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int i, String s) {

                    LoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Fetches one assessment's conclusion through the Retrofit-style ConsultApi, bound to the
     * DESTROY event so no callback reaches a destroyed page. On success it opens the returned HTML
     * address titled with the assessment name. On error it shows the cause's message when present,
     * otherwise the error's own message.
     */
    private void loadAssessConclusion(String assessHisId, final String assessName) {
        HttpClient.getInstance().create(ConsultApi.class).getAssessConclusionInfo(assessHisId).compose(RxTransformers.<AssessConclusionInfo>bindLifecycle(this.<AssessConclusionInfo>bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<AssessConclusionInfo>() {

            public void onNext(AssessConclusionInfo assessConclusionInfo) {
                handleInfo(assessConclusionInfo);
            }

            public void handleInfo(AssessConclusionInfo assessConclusionInfo) {
                LoadingDialog.dismiss();
                WebViewActivity.start(InquireDetailActivity.this, assessConclusionInfo.htmlAddress, assessName);
            }

            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastUtil.show(e.getCause() != null ? e.getCause().getMessage() : e.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Opens the chat screen matching requestMode: inquiry chat for 2, expert chat for 5, recipe
     * chat for 4. Other modes, including phone consults, open nothing.
     */
    public void openChat() {
        if (requestMode == 2) {
            ChatActivityForInquire.startChat(this, consult.getSessionID(), consultId);
        }
        if (requestMode == 5) {
            ChatActivityForExpert.start(this, consult.getSessionID(), consultId);
        }
        if (requestMode == 4) {
            ARouter.getInstance().build("/recipe/chatforrecipe")
                    .withSerializable("userId", consult.getSessionID())
                    .withInt("chatType", 2)
                    .withString("bussType", "3")
                    .withInt("inquireId", Integer.valueOf(consultId))
                    .navigation(InquireDetailActivity.this);
        }
    }

    /**
     * Starts the reject page with the consult id, mode and app id. The outcome reaches this page
     * only through later events or reloads.
     */
    public void openReject() {
        Intent intent = new Intent(this, JujueActivity.class);
        intent.putExtra("ConsultId", this.consultId);
        intent.putExtra("requestMode", this.requestMode);
        intent.putExtra("appId", consult.appId);
        startActivity(intent);

    }

    /**
     * Ends a phone consult. If the prefs marker says a chat happened, it just asks to end.
     * Otherwise it asks the server for call records with fromCallEnd set, so a count of zero
     * produces a notice instead of silence.
     */
    public void startCallFlow() {
        hasChatRecord = PrefsWriter.getBoolean(InquireDetailActivity.class.getName(), consultId + "", false);
        if (hasChatRecord) {
            new CustomDialog.Builder(InquireDetailActivity.this).setMessage(getString(R.string.ngr_inquire_shifou)).setPositiveButton(getString(R.string.ngr_inquire_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    endConsult();
                }
            }).setNegativeButton(getString(R.string.ngr_inquire_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            fromCallEnd = true;
            LoadingDialog.show(this);
            checkEndCall();
        }

    }

    /**
     * Asks the server how many call records exist for this consult, reading the count from "body".
     * A positive count stops the poll timer and offers to end the consult. Zero stays silent
     * unless startCallFlow set fromCallEnd. This runs from onResume, startCallFlow and every tick
     * of the call timer.
     */
    private void checkEndCall() {
        CallRecordCountRequest request = new CallRecordCountRequest(this, consultId);
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        int end = obj.getInt("body");
                        if (end > 0) {
                            // The timer is cancelled before the dialog is shown, so repeated polls
                            // do not stack more end-call dialogs.
                            InquireDetailActivity.this.callTimer.cancel();
                            new CustomDialog.Builder(InquireDetailActivity.this).setMessage(getString(R.string.ngr_inquire_tonghuajieshu)).setPositiveButton(getString(R.string.ngr_inquire_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    endConsult();
                                }
                            }).setNegativeButton(getString(R.string.ngr_inquire_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else if (fromCallEnd) {
                            CustomDialog.showConfirm(InquireDetailActivity.this, getString(R.string.ngr_inquire_haiwei), new ConfirmListener() {
                                @Override
                                public void confirminterface() {
                                }
                            });

                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        request.send();
    }

    /**
     * With the prefs marker set, the end-consult dialog opens directly. Otherwise the server is
     * asked first through checkPhoneFeature.
     */
    public void checkAndOpenChat() {
        hasChatRecord = PrefsWriter.getBoolean(InquireDetailActivity.class.getName(), consultId + "", false);
        if (hasChatRecord) {
            showCallingDialog();
        } else {
            checkPhoneFeature();
        }
    }

    /**
     * The server's boolean body decides whether to continue. True stores the per-consult marker,
     * so later checks skip this request, and shows the end-consult dialog. False shows a toast.
     */
    private void checkPhoneFeature() {
        LoadingDialog.show(this);
        ConsultCheckRequest request = new ConsultCheckRequest(this, consultId);
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        if (obj.getBoolean("body")) {
                            PrefsWriter.put(InquireDetailActivity.class.getName(), consultId + "", true);
                            InquireDetailActivity.this.showCallingDialog();
                        } else {
                            ToastUtil.show(getString(R.string.ngr_inquire_sorry), Toast.LENGTH_SHORT);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        request.send();
    }

    /**
     * Confirming ends the consult through endConsult. Cancel only closes the dialog.
     */
    private void showCallingDialog() {
        new CustomDialog.Builder(InquireDetailActivity.this).setMessage(Html.fromHtml(getString(R.string.ngr_inquire_dialog))).setPositiveButton(getString(R.string.ngr_inquire_queding), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endConsult();
            }
        }).setNegativeButton(getString(R.string.ngr_inquire_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * Tells the list page to refresh only when it is still open and this page changed something.
     * Event value 1 is sent for e-prescription consults (mode 4), 0 otherwise. The activity
     * finishes in every case.
     */
    private void finishWithRefresh() {
        // 检查是否有此Activity
        if (ActivityNavigator.isOpened(InquireAcitivity.class)) {
            if (needRefresh) {
                InquireListNeedRefresh event;
                if (requestMode == 4)
                    event = new InquireListNeedRefresh(1);
                else
                    event = new InquireListNeedRefresh(0);
                EventBus.getDefault().post(event);
            }
        }
        finish();
    }

    /**
     * Does nothing until a load has set the patient. Otherwise it opens the patient's info page by
     * mpiId.
     */
    private void openPatientInfo() {
        if (patient == null) {
            return;
        }
        PatientAvatarLoader.startPatientInfo(this, patient.getMpiId(), false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key posts the list refresh, if needed, through finishWithRefresh before the
        // default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithRefresh();
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开处方
     */
    public void openRecipe() {
        // Wraps the loaded consult and patient in a response object and hands them to the recipe
        // module found through ARouter. When no such service is registered, the call does nothing.
        Analytics.onEvent(mContext, "NRD_Consult_ClickEP");
        GetConsultDetailByIdResponse response = new GetConsultDetailByIdResponse();
        response.consult = consult;
        response.patient = patient;

        BaseRecipeService recipeService = ARouter.getInstance().navigation(BaseRecipeService.class);
        if (recipeService != null) {
            recipeService.goToRecipe(this, response, 1, false);
        }
    }

    /**
     * 开预约单
     */
    public void openAppoint() {
        // Fetches the patient again by mpiId, because only a patient with a certificate may get an
        // appointment. Without one, a notice naming "预约" is shown. Otherwise the certificate is
        // kept in pendingCertificate and doctor selection opens with KEY_DATA_INTEGER 4, which
        // answers through onDoctorSelected.
        Analytics.onEvent(mContext, "NRD_Consult_ClickAppoint");
        PatientService_GetPatientByMpiId service = new PatientService_GetPatientByMpiId();
        service.mpiid = patient.getMpiId();
        LoadingDialog.show(this);
        RequestHelper.request(service, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                Patient loadPatient = (Patient) serializable;
                if (StringUtils.isEmpty(loadPatient.certificate)) {
                    String txt = String.format(getResources().getString(R.string.ngr_inquire_noidcard_chat), "预约");
                    CustomDialog.showConfirm(InquireDetailActivity.this, txt, null);
                } else {
                    pendingCertificate = loadPatient.certificate;
                    ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(InquireDetailActivity.this.getActivity());
                }
                LoadingDialog.dismiss();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                LoadingDialog.dismiss();
            }
        });

    }

    /**
     * 开检查
     */
    public void openCheck() {
        // Applies the same certificate gate as openAppoint, naming "检查". E-prescription consults
        // (mode 4) open the exam menu directly. Other modes first ask the doctor to confirm a
        // revisit patient, and answering no shows a refusal notice instead of the menu.
        Analytics.onEvent(mContext, "NRD_Consult_ClickCheck");
        PatientService_GetPatientByMpiId service = new PatientService_GetPatientByMpiId();
        service.mpiid = patient.getMpiId();
        LoadingDialog.show(this);
        RequestHelper.request(service, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                final Patient loadPatient = (Patient) serializable;
                if (StringUtils.isEmpty(loadPatient.certificate)) {
                    String txt = String.format(getResources().getString(R.string.ngr_inquire_noidcard_chat), "检查");
                    CustomDialog.showConfirm(InquireDetailActivity.this, txt, null);
                } else {
                    pendingCertificate = loadPatient.certificate;
                    if (requestMode == 4) {
                        ExamNavPopWindow.newInstance().setPatient(loadPatient).checkPermissionAndShow();
                    } else {

                        CustomDialog.Builder builder = new CustomDialog.Builder(InquireDetailActivity.this);
                        builder.setMessage(Html.fromHtml("<b>请确认患者是否为复诊患者？</b><br/><br/><font color='#FF0000'>非复诊患者不能开检验检查单，开单前请确认患者为复诊患者，且咨询过程中需要有对应复诊凭证。</font>"));
                        builder.setPositiveButton(Html.fromHtml("<font color='#3F51B5'>是</font>"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ExamNavPopWindow.newInstance().setPatient(loadPatient).checkPermissionAndShow();
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton(Html.fromHtml("<font color='#818181'>否</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CustomDialog.showConfirm(InquireDetailActivity.this, "非复诊患者无法开检验检查单 ", new ConfirmListener() {

                                    @Override
                                    public void confirminterface() {

                                    }
                                });
                            }
                        }).create().show();
                    }
                }
                // The loading dialog is closed on every success path, including the notice and the
                // confirm dialog, which stay open on their own.
                LoadingDialog.dismiss();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                LoadingDialog.dismiss();
            }
        });

    }

    /**
     * 开转诊单
     */
    public void openReferral() {
        // Applies the same certificate gate as openAppoint, naming "转诊", but opens doctor
        // selection with KEY_DATA_INTEGER 1. The chosen doctor again arrives through
        // onDoctorSelected.
        Analytics.onEvent(mContext, "NRD_Consult_ClickReferral");
        PatientService_GetPatientByMpiId service = new PatientService_GetPatientByMpiId();
        service.mpiid = patient.getMpiId();
        LoadingDialog.show(this);
        RequestHelper.request(service, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                Patient loadPatient = (Patient) serializable;
                if (StringUtils.isEmpty(loadPatient.certificate)) {
                    String txt = String.format(getResources().getString(R.string.ngr_inquire_noidcard_chat), "转诊");
                    CustomDialog.showConfirm(InquireDetailActivity.this, txt, null);
                } else {
                    pendingCertificate = loadPatient.certificate;
                    ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(InquireDetailActivity.this.getActivity());
                }
                LoadingDialog.dismiss();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                LoadingDialog.dismiss();
            }
        });

    }

    /**
     * 更新处理咨询按钮组
     */
    private void updateOptionsFragment(int status) {
        try {
            // All replacements for one status go into this one transaction. When a branch calls
            // replace twice, the later fragment is the one left in R.id.flOptions.
            android.support.v4.app.FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            switch (status) {
                case 3:
                case 10:
                    if (rejectFragment == null) {
                        rejectFragment = new RejectFragment();
                    }
                    // Rejected (3) or returned (10) consults hide the reject button. Phone
                    // consults also show the call icon. Only status 10 places the completed
                    // options.
                    if (requestMode == 2 || requestMode == 5 || requestMode == 4) {
                        rejectButton.setVisibility(View.GONE);
                    } else {
                        topRightImage.setVisibility(View.VISIBLE);
                        rejectButton.setVisibility(View.GONE);
                    }
                    if (status == 10) {
                        completedFragment = new CompletedOptionsFragment();
                        fm.replace(R.id.flOptions, completedFragment);
                    }

                    break;
                case 1:
                    if (isTeam) {
                        teamHandFragment = new TeamHandFragment();
                        if (needButtonHide) {
                            teamHandFragment.hideButton = true;
                        }
                        fm.replace(R.id.flOptions, teamHandFragment);
                    } else {
                        // Phone consults (not 2, 4 or 5) replace the just-added performing options
                        // with the phone variant in the same transaction, and hide the call icon.
                        performingFragment = new PerformingOptionsFragment();
                        fm.replace(R.id.flOptions, performingFragment);
                        if (requestMode == 2 || requestMode == 5 || requestMode == 4) {
                            rejectButton.setVisibility(View.VISIBLE);
                            if (needButtonHide) {
                                performingFragment.hideButton = true;
                            }
                        } else {
                            performingPhoneFragment = new PerformingPhoneOptionsFragment();
                            fm.replace(R.id.flOptions, performingPhoneFragment);
                            topRightImage.setVisibility(View.GONE);
                            rejectButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // With consult.status 4, the button reads "退回". In a group-mode team consult
                    // it becomes visible only for the executing doctor, which requires the id
                    // comparison to match the logged-in doctor.
                    if (consult.status == 4) {
                        rejectButton.setText("退回");
                        if (isTeam && 1 == consult.getGroupMode() && consult.getExeDoctor() != null && consult.getExeDoctor() == Integer.parseInt(AppSession.doctorId)) {
                            rejectButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 0:
                    if (!isTeam) {
                        // A pending consult of a chat type that is not a team consult is agreed to
                        // at once. The agree success reloads the page, so the next load decides
                        // the options from the new status.
                        if (requestMode == 2 || requestMode == 5 || requestMode == 4) {
                            rejectButton.setVisibility(View.VISIBLE);
                            agreeConsult();
                        } else {
                            phonePendFragment = new PhonePendFragment();
                            fm.replace(R.id.flOptions, phonePendFragment);
                            topRightImage.setVisibility(View.GONE);
                            rejectButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (requestMode == 2 || requestMode == 5 || requestMode == 4) {
                            teamPendFragment = new TeamPendFragment();
                            fm.replace(R.id.flOptions, teamPendFragment);
                            rejectButton.setVisibility(View.GONE);
                        } else {
                            phonePendFragment = new PhonePendFragment();
                            fm.replace(R.id.flOptions, phonePendFragment);
                            topRightImage.setVisibility(View.GONE);
                            rejectButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    // Completed consults always end with the completed options. The lazily made
                    // phone and text fragments are only created, not placed.
                    if (requestMode == 2 || requestMode == 5 || requestMode == 4) {
                        rejectButton.setVisibility(View.GONE);
                        if (phoneFragment == null) {
                            phoneFragment = new PhoneFragment();
                        }
                    } else {
                        if (textInquireFragment == null) {
                            textInquireFragment = new TextInuqireFragment();
                        }
                        topRightImage.setVisibility(View.VISIBLE);
                        rejectButton.setVisibility(View.GONE);
                    }
                    completedFragment = new CompletedOptionsFragment();
                    fm.replace(R.id.flOptions, completedFragment);
                    break;
                case 9:
                    rejectButton.setVisibility(View.GONE);
                    tuwenText.setText(getString(R.string.ngr_inquire_cancle));
                    tuwenText.setCompoundDrawables(null, null, null, null);
                    tuwenText.setVisibility(View.GONE);
                    break;
            }
            // commitAllowingStateLoss lets the commit go through even when the load finishes after
            // the activity state has been saved, where a plain commit would throw.
            fm.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the agree request with the logged-in doctor's id and the consult's department and
     * organ. Server errors still reach the success listener, so the response code is checked
     * there. With needGroupReply, code 609 shows the server's "msg" and leaves the page, while 200
     * queues the chat and reloads. Without it, any response reloads. Request failures are ignored.
     */
    public void agreeConsult() {

        AgreeConsultAction agreeConsultAction = new AgreeConsultAction(InquireDetailActivity.this, consultId, Integer.parseInt(AppSession.doctorId), consult.getConsultDepart(), consult.getConsultOrgan());
        agreeConsultAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                Analytics.onEvent(InquireDetailActivity.this, "NRD_Consult_agree");
                agreed = true;
                if (needGroupReply) {

                    if (responseInfo.result.indexOf("\"code\":609") != -1) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            final String reason = obj.getString("msg");
                            CustomDialog.showConfirm(InquireDetailActivity.this, reason, new ConfirmListener() {
                                @Override
                                public void confirminterface() {
                                    finishWithRefresh();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        pendingChatOpen = true;
                        loadConsultDetail(false);
                    }
                } else {
                    loadConsultDetail(false);
                }
            }
        });
        agreeConsultAction.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        agreeConsultAction.send();
    }

    /**
     * Group-mode team consults only reload, letting the isFromGroup handling in loadConsultDetail
     * decide. Every other consult is agreed to with the group-reply handling switched on.
     */
    public void handleAgreeOrGroup(boolean isFromGroup) {
        if (isTeam && 1 == consult.getGroupMode()) {
            loadConsultDetail(isFromGroup);
        } else {
            needGroupReply = true;
            agreeConsult();
            pendingGroupReply = true;
        }
    }

    /**
     * Asks the server to drop this consult from the doctor's tasks with bussType 3. The page
     * closes only when the reply is exactly "true". Any other reply or a failure shows the same
     * toast.
     */
    public void ignoreConsult() {
        LoadingDialog.show(this);
        IgnoreTask request = new IgnoreTask();
        request.doctorId = AppSession.doctorId;
        request.bussId = consultId;
        request.bussType = 3;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    finish();
                } else {
                    ToastUtil.show(getString(R.string.ngr_inquire_ignore_failed));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                LoadingDialog.dismiss();
                ToastUtil.show(getString(R.string.ngr_inquire_ignore_failed));
            }
        });
    }

    public void showCallDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        View view;
        // One of two dialog layouts is chosen by AppKey.isZlys(). The avatar image views are
        // looked up but not filled here.
        if (AppKey.isZlys()) {
            view = View.inflate(this, R.layout.ngr_inquire_dialog_inquire_phone_zlys, null);
        } else {
            view = View.inflate(this, R.layout.ngr_inquire_dialog_inquire_phone, null);
        }
        ImageView patiImage = (ImageView) view.findViewById(R.id.ivPatient);
        ImageView docImage = (ImageView) view.findViewById(R.id.ivDoctor);
        builder.setView(view);
        builder.setNegativeButton(getString(R.string.ngr_inquire_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @TargetApi(21)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a pending consult, the agree request is sent first. The call request goes
                // out right after, without waiting for the agree result.
                if (consult.getConsultStatus() == 0) {
                    agreeConsult();
                }
                callPatient();
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Shows a non-cancelable dialog playing the call animation. A handler post dismisses it after
     * 5000 ms if it is still showing, and onResume can dismiss it sooner.
     */
    private void showCallAnimationDialog() {
        View animationView = View.inflate(this, R.layout.ngr_inquire_dialog_phone, null);
        ImageView imageView = (ImageView) animationView.findViewById(R.id.imageView);
        final AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ngr_inquire_animation_inquire_call);
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.start();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setView(animationView);
        dialog = builder.create();
        dialog.show();
        Message msg = new Message();
        msg.what = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 5000);
    }

    //    接收到消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Requests a call back to the patient for this consult, with type 3 and the logged-in doctor's
     * id. A waiting dialog stays up until the request answers.
     */
    public void callPatient() {
        if (loadingDialog == null) {
            loadingDialog = new WaitingDialog(this);
        }
        loadingDialog.show(this, "", this.getString(R.string.ngr_inquire_zhengzai), true);
        Callback_callBackPatientRequest request = new Callback_callBackPatientRequest();
        request.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        request.mpiIid = patient.getMpiId();
        request.type = 3;
        request.busId = consultId;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                // As elsewhere, success is read from the raw text. Failures whose code is not 200
                // show the server's "msg" as a toast.
                if (result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String response = obj.getString("body");
                        // The reply body must have its last comma exactly at index 0xb3. If not,
                        // the method returns here, skipping the timer, listener and animation.
                        // When it matches, the 32 characters from 0x93 to 0xb3 are stored as yunId
                        // under consultId+"YunID".
                        if (response.lastIndexOf(",") != 0xb3) {
                            return;
                        }
                        yunId = response.substring(0x93, 0xb3);
                        PrefsWriter.put(InquireDetailActivity.class.getName(), consultId + "YunID", yunId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Polling for call records starts only while the consult is still open (status
                    // 0 or 1).
                    if (InquireDetailActivity.this.consult.getConsultStatus() == 0 || InquireDetailActivity.this.consult.getConsultStatus() == 1) {
                        startCallTimer();
                    }
                    if (wantCallPatient) {
                        startCallStateListener();
                    }
                    showCallAnimationDialog();
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        ToastUtil.show(obj.getString("msg"), Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                // Transport failures stay silent except code 609, whose message is shown.
                if (i == 609) {
                    ToastUtil.show(s, Toast.LENGTH_SHORT);
                }
            }
        });

    }

    /**
     * Stops the old listener before registering a new one, so only one listener reports call
     * states. The new instance starts with its ringing and off-hook flags reset.
     */
    private void startCallStateListener() {
        if (telephonyManager != null && callStateListener != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        callStateListener = new InquireDetailActivity.CallStateListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces it each time.
     * The first check runs after 15000 ms, then every 5000 ms, on the timer's own thread. Ticks
     * are skipped while a call is in progress.
     */
    private void startCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (timerEnabled && !callInProgress) {
                        Log.e("TAG", "-------------");
                        checkEndCall();
                    }
                }
            };
            callTimer.schedule(task, 15000, 5000);
        }
    }

    /**
     * Asks the server to finish the consult, and ignores failures. On success, mode 2 also closes
     * stacked detail and chat pages when needButtonHide is set, and sends a reload action for the
     * consult. In every mode, the page is marked for a list refresh and reloaded so the completed
     * options appear.
     */
    private void endConsult() {
        FinishConsultAction fca = new FinishConsultAction(InquireDetailActivity.this, consultId);
        fca.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        fca.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ToastUtil.show("咨询已完成。", Toast.LENGTH_SHORT);
                if (requestMode == 2) {
                    if (needButtonHide) {
                        ActivityNavigator.finishActivities(InquireDetailActivity.class, ChatActivityForInquire.class);
                    }
                    ReloadConsultAction action = new ReloadConsultAction(InquireDetailActivity.this, consult.appId, consult.getConsultId());
                    action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                        @Override
                        public void processSuccess(ResponseInfo<String> responseInfo) {
                            Log.e("TAG", "---------WxService_reloadConsultAction");
                        }
                    });
                    action.setFailCallback(new ActionCallbacks.FailCallback() {
                        @Override
                        public void processFail(int errorCode, String msg) {

                        }
                    });
                    action.send();
                }
                needRefresh = true;
                loadConsultDetail(false);
            }
        });
        fca.send();

    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object param) {
    }

    @Override
    public void resloveIntent(Intent intent) {
    }

    /**
     * Null until startCallStateListener runs. onDestroy checks this together with telephonyManager
     * before unregistering.
     */
    private CallStateListener callStateListener = null;

    /**
     * Tracks one call through its phone states. Ringing or going off-hook cancels the poll timer.
     * A return to idle counts as an ended call only after both ringing and off-hook were seen, so
     * an idle report before that is ignored.
     */
    class CallStateListener extends PhoneStateListener {
        boolean hasOffhook = false;
        boolean hasRinging = false;

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:
                    hasRinging = true;
                    callTimer.cancel();
                    LogUtils.e("----------CALL_STATE_RINGING");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callInProgress = true;
                    callTimer.cancel();
                    LogUtils.e("---------CALL_STATE_OFFHOOK");
                    hasOffhook = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Stores an "endCalling" marker for this consult and sets callEnded. onResume
                    // then checks the call records and closes the animation dialog.
                    if (hasOffhook && hasRinging) {
                        callStateCode = TelephonyManager.CALL_STATE_IDLE;
                        PrefsWriter.put(InquireDetailActivity.class.getName(), consultId + "endCalling", true);

                        InquireDetailActivity.this.callTimer.cancel();
                        InquireDetailActivity.this.callInProgress = true;
                        callEnded = true;
                    }
                    break;
            }
        }
    }

}
