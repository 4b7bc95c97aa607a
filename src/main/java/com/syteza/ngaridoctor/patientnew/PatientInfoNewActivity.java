/*
 * Shows one patient's detail screen for the logged-in doctor, or for a team when a non-zero
 * "teamId" extra is given. The screen covers the header, labels, note, follow-up plans and label
 * groups, plus a grid of actions such as appointment, referral, consultation, checks,
 * prescription, forms, call-back, text message and service pack. onCreate reads the "patient" and
 * "teamId" extras, sets the static currentTeamId, binds the views, and starts the follow-status
 * check. onResume then reloads schedules, label groups and team permissions. Shared fields link
 * the async replies to the click handlers: isFollowed, followUpResponse, flag, editGroup and
 * editComment. Other screens report back through EventBus onEventMainThread methods and through
 * AppEventBus listeners.
 */
package com.syteza.ngaridoctor.patientnew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.AddRelationPatient;
import com.syteza.ngaridoctor.action.CheckRelationPatient;
import com.syteza.ngaridoctor.action.ConsultAcceptRequest;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.CommonConsultService_CheckPatientIdCard;
import com.syteza.ngaridoctor.http.request.FindNearTwoScheduleRequset;
import com.syteza.ngaridoctor.http.request.FollowChatService_GetChatTypeRequest;
import com.syteza.ngaridoctor.http.request.FollowFindPlanListByMpidRequest;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.FollowFindPlanListByMpidResponse;
import com.syteza.ngaridoctor.http.response.FollowUpResponse;
import com.syteza.ngaridoctor.http.response.GroupPermissionBean;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.AllFollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.patient.FollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.HealthRecordActivity;
import com.syteza.ngaridoctor.patient.PatientDescribeActivity;
import com.syteza.ngaridoctor.patient.PatientHealthIndicatorActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.SendSingleMessageActivity;
import com.syteza.ngaridoctor.patient.WebViewForHealthActivity;
import com.syteza.ngaridoctor.patient.WriteFormlistActivity;
import com.syteza.ngaridoctor.patient.WriteFormlistHistoryActivity;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog2;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.publicmodule.constants.PatientActions;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.LabelGroup;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationPatient;
import eh.entity.mpi.TeamIdForModle;
import eh.entity.mpi.TeamIdForPatientInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The onClick override handles clicks on the ids passed to setClickableItems in initData. Most
 * handlers dereference patinet, so they rely on initData having taken its non-null branch. Network
 * callbacks run later and overwrite fields that those handlers then read.
 */
public class PatientInfoNewActivity extends SysFragmentActivity {
    /**
     * These two labels are compared with actionType in onAppointSourceSelected and
     * onDoctorSelected, and they pick between the appointment route and the referral route.
     */
    private static final String APPOINT = "预约";
    private static final String TRANSFER = "转诊";
    /**
     * Comes from the Serializable "patient" intent extra. When it is null, initData shows the
     * empty layout and wires no click handlers; every other path assumes it is present.
     */
    private Patient patinet;
    /**
     * A value of 0 means no team. Wherever currentTeamId is recomputed, a non-zero teamId wins and
     * 0 falls back to AppSession.doctorId. A TeamIdForPatientInfo event can overwrite this value.
     */
    private int teamId;
    private TextView patientName;
    /**
     * 随访计划
     */
    private TextView planNumText;
    private ImageView patientImage;
    private TextView ageSexText;
    /**
     * 添加标签
     */
    private TextView addLabelText;
    /**
     * 备注
     */
    private TextView noteText;
    private LinearLayout addLabelLayout;
    /**
     * 查看所有计划
     */
    private LinearLayout allManagerLayout;
    private TagFlowLayout labelFlowLayout;
    /*所有标签*/
    private TextView labelAllNumText;
    private ScrollView scrollView;
    private LinearLayout chatLayout;
    private LinearLayout emptyLayout;
    private LinearLayout docInfoLayout;
    private ImageView relationImage;
    private LinearLayout relationLayout;
    private ArrayList<String> labelNames = new ArrayList<>();

    /**
     * 当前正在编辑的teamid
     */
    public static String currentTeamId;
    /**
     * Both values start at 1 and stay there until loadGroupPermission copies the server's
     * permission bean. editGroup goes to PatientMyTagActivity and editComment goes to
     * PatientDescribeActivity.
     */
    private int editGroup = 1;
    private int editComment = 1;
    /**
     * Copied from followUpResponse.flag in loadFollowSchedules and read only by createPlan. It
     * keeps its default of 0 until the first schedule reply arrives.
     */
    private int flag;
    /**
     * 监护人信息
     */
    private LinearLayout guarderLayout;
    /**
     * Stays null until the schedule request succeeds. showGuarderInfo reads it without a check,
     * which works only because ll_guarder becomes visible in the same callback that fills it. The
     * health-record branch of onClick passes it as is, possibly null.
     */
    private FollowUpResponse followUpResponse;
    private Doctor mDoctor;
    /**
     * Built on the first tap on the patient header and reused on later taps, so its text reflects
     * the patient as it was on that first tap.
     */
    private CustomDialog patientInfoDialog;
    /**
     * Created once by requestCall and never reset to null, so it is only shown on the first call
     * request. It is dismissed by the countdown message or by the call-back reply, whichever comes
     * first.
     */
    private CustomDialog phoneDialog;

    /**
     * Holds the result of DateUtils.calculateAge on the parsed birthday. If parsing fails for any
     * reason, it keeps "0".
     */
    private String age = "0";
    private LinearLayout appointLayout;

    /**
     * Created as a field, so it binds to the main thread's looper. That lets CountdownTask, which
     * runs on a Timer thread, dismiss the dialog safely. Message what 0 dismisses phoneDialog only
     * when it is still showing, because the server reply may already have closed it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (phoneDialog != null && phoneDialog.isShowing()) {
                        phoneDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private CreateModelDialog2 makeCustomDialog;
    private ArrayList<FollowPlan> followPlans;
    private LinearLayout llbackempty;
    private String actionType;
    private Intent mIntent;
    /**
     * A single TimerTask instance. java.util.Timer throws IllegalStateException if the same task
     * is scheduled twice, and requestCall only schedules it inside the branch that runs while
     * phoneDialog is still null.
     */
    private CountdownTask countdownTask = new CountdownTask();
    /**
     * Starts as true, so actions gated on following are allowed until checkFollowStatus or
     * followPatient reports otherwise.
     */
    private boolean isFollowed = true;
    /**
     * 医患关系状态回调
     */
    private ActionCallbacks.RequestSuccessListener followStatusCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper om = Config.jsonMapper;
            try {
                BaseResponseBody responseBody = om.readValue(responseInfo.result, BaseResponseBody.class);
                String body = responseBody.getBody();
                if (body.equals("true")) {
                    isFollowed = true;
                } else {
                    isFollowed = false;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * 关注患者回调
     */
    private ActionCallbacks.RequestSuccessListener followResultCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            Analytics.onEvent(PatientInfoNewActivity.this, "NRD_Patient_care");
            ObjectMapper om = Config.jsonMapper;
            // The loading dialog shown by followPatient is closed before the result is inspected,
            // so it also closes on a non-200 reply.
            LoadingDialog.dismiss();
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    int relationPatientId = json.getInt("body");
                    patinet.setRelationPatientId(relationPatientId);
                    openLabelEdit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isFollowed = true;
            } else {
                isFollowed = false;
            }
        }
    };

    /**
     * Sticky or posted event carrying an edited note. onEventMainThread copies a non-null content
     * into patinet and the note text.
     */
    public static class PatientParam implements Serializable {
        public String content;
    }

    /**
     * A TimerTask paired with its own Timer. run() fires on the timer thread and only posts a
     * Message carrying `what` to the main-thread handler, so all view work stays on the UI thread.
     */
    private class CountdownTask extends TimerTask {
        private Timer timer = new Timer();
        private int what = 0;

        public void setWhat(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity for sticky events, so events posted before this screen existed
        // still reach the onEventMainThread methods. onDestroy undoes the registration.
        EventBus.getDefault().registerSticky(this);
        setContentView(R.layout.ngr_patient_activity_patientinfonew);
        patinet = (Patient) getIntent().getSerializableExtra("patient");
        // Defaults to 0 when the extra is absent, which selects the doctor's own id below.
        teamId = getIntent().getIntExtra("teamId", 0);
        if (teamId != 0) {
            currentTeamId = String.valueOf(teamId);
        } else {
            currentTeamId = AppSession.doctorId;
        }
        // The views must be looked up before initData, because initData sets their visibility,
        // listeners and text.
        initViews();
        initData();
        // The subscriptions end at DESTROY through bindUntilEvent, so neither listener outlives
        // the activity. Both forward to the public handlers further down, which route according to
        // actionType.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                PatientInfoNewActivity.this.onDoctorSelected(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent event) {
                PatientInfoNewActivity.this.onAppointSourceSelected(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Finds the views initData and the loaders use. The back area ll backempty finishes the
     * activity. The appointment entry ll_1 is hidden when AppKey.isZlys() is true.
     */
    private void initViews() {
        relationLayout = (LinearLayout) findViewById(R.id.ll_relation);
        relationImage = (ImageView) findViewById(R.id.img_relation);
        guarderLayout = (LinearLayout) findViewById(R.id.ll_guarder);
        llbackempty = (LinearLayout) findViewById(R.id.llbackempty);
        chatLayout = (LinearLayout) findViewById(R.id.ll_chat);
        docInfoLayout = (LinearLayout) findViewById(R.id.llDocInfo);
        emptyLayout = (LinearLayout) findViewById(R.id.iv_empty);
        allManagerLayout = (LinearLayout) findViewById(R.id.ll_all_manager);
        scrollView = (ScrollView) findViewById(R.id.sc);
        patientImage = (ImageView) findViewById(R.id.img_patient);
        addLabelLayout = (LinearLayout) findViewById(R.id.ll_add_lable);
        patientName = (TextView) findViewById(R.id.tv_name);
        planNumText = (TextView) findViewById(R.id.tv_plannum);
        ageSexText = (TextView) findViewById(R.id.tv_age_sex);
        addLabelText = (TextView) findViewById(R.id.tv_addLable);
        labelFlowLayout = (TagFlowLayout) findViewById(R.id.lltag);
        noteText = (TextView) findViewById(R.id.tv_note);
        labelAllNumText = (TextView) findViewById(R.id.tv_label_allnum);
        llbackempty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appointLayout = (LinearLayout) findViewById(R.id.ll_1);
        if (AppKey.isZlys()) {
            appointLayout.setVisibility(View.GONE);
        } else {
            appointLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does the full setup only for a patient that has a non-empty mpiId. A null patient shows the
     * empty layout. A patient with an empty mpiId matches neither branch, so the layout keeps the
     * visibility it was inflated with and no handlers are set.
     */
    private void initData() {
        if ((null != patinet) && (!StringUtils.isEmpty(patinet.getMpiId()))) {
            // servicePackFlag is a boxed Integer, so it is null-checked before the comparison
            // unboxes it. Only the value 1 shows the service-pack entry.
            if (null != patinet.servicePackFlag && patinet.servicePackFlag == 1) {
                relationLayout.setVisibility(View.VISIBLE);
            } else {
                relationLayout.setVisibility(View.GONE);
            }    //服务包
            emptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            docInfoLayout.setVisibility(View.VISIBLE);
            List<String> wartermarks = new ArrayList<>();
            wartermarks.add(AppSession.doctor.name);
            // Draws a watermark built from the logged-in doctor's name behind the content.
            this.findViewById(R.id.view_watermark).setBackground(new WatermarkDrawable(this, wartermarks, -30, 13));
            this.chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //已关注 聊天
                    startChat();
                }
            });
            // When the patient is not followed, the tap starts a follow request, and the success
            // callback then opens the label editor. When already followed, the editor opens
            // directly.
            addLabelLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isFollowed) {
                        followPatient();
                    } else {
                        openLabelEdit();
                    }
                }
            });
            // The avatar URL is Config.pushHost, then the photo path, then the avatar size suffix.
            // The placeholder is picked by sex: "1" gets one default image and any other value
            // gets the other.
            Glide.with(this).load(Config.pushHost + patinet.getPhoto() + SysImageSizeConfig.PatientAvatar)
                    .transform(PatientAvatarLoader.getCornerTransform(PatientInfoNewActivity.this))
                    .placeholder("1".equals(patinet.getPatientSex()) ? R.drawable.ngr_patient_defalutbig_patientphoto : R.drawable.ngr_patient_defalutbig_girl).into(patientImage);

            // 构造出一个DateFormat对象，并指定它的格式

            try {
                // The birthday must be in yyyy-MM-dd form. A null or malformed birthday throws
                // inside the try, and age stays "0".
                DateFormat smdf_arrivedate = new SimpleDateFormat("yyyy-MM-dd");
                Date smdfarrivedate = smdf_arrivedate.parse(patinet.getBirthday());
                age = DateUtils.calculateAge(smdfarrivedate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The displayed name is cut by AppUtils.truncate to 4. The full name is shown in the
            // dialog that opens on a header tap, and that listener is attached only when the name
            // is non-empty.
            patientName.setText(AppUtils.truncate(patinet.getPatientName(), 4));
            if (patinet.getPatientName().length() > 0) {
                findViewById(R.id.ll_patient).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ss = patinet.getPatientName();
                        // The dialog is built lazily. It shows name, sex text and age in one line,
                        // and the insurance type falls back to "自费" when patientTypeText is empty.
                        if (patientInfoDialog != null) {
                            patientInfoDialog.show();
                        } else {
                            View view = LayoutInflater.from(PatientInfoNewActivity.this).inflate(R.layout.ngr_patient_dialog_patientmessage, null);
                            TextView name = (TextView) view.findViewById(R.id.tv_name);

                            try {
                                name.setText(patinet.getPatientName() + " " + patinet.getPatientSexText() + " " + DateUtils.getAge(patinet.getBirthday(), "岁"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            TextView yibao = (TextView) view.findViewById(R.id.tv_yibao);
                            yibao.setText(StringUtils.isEmpty(patinet.patientTypeText) ? "自费" : patinet.patientTypeText);
                            patientInfoDialog = new CustomDialog.AlertDialogBuilder(PatientInfoNewActivity.this, R.style
                                    .Herily_Theme_Dialog_Alert)
                                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            patientInfoDialog.setView(view);
                            patientInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            patientInfoDialog.show();
                        }
                    }
                });
            }
            // Without a relation id, the sex is derived from the code ("1" gives 男, anything else
            // gives 女) and the insurance text gets the "自费" fallback. With a relation id, the
            // server's sex text and the raw patientTypeText are used.
            if (patinet.getRelationPatientId() == null) {
                String pt = StringUtils.isEmpty(patinet.patientTypeText) ? "自费" : patinet.patientTypeText;
                String sex = patinet.getPatientSex().equals("1") ? "男" : "女";
                ageSexText.setText(sex + " " + DateUtils.getAge(patinet.getBirthday(), "岁") + " " + pt);
            } else {
                ageSexText.setText(patinet.getPatientSexText() + " " + DateUtils.getAge(patinet.getBirthday(), "岁") + " " + patinet.patientTypeText);
            }
            // Null or empty label lists are replaced with a fresh list, so showLabels and the
            // label editor never get null at this point.
            labelNames = (ArrayList<String>) patinet.getLabelNames();
            if (!CollectionUtils.isNotEmpty(labelNames)) {
                labelNames = new ArrayList<>();
            }
            // Editing the note requires a followed patient. The describe screen gets the current
            // note, teamId, patient and the editComment permission. Its result comes back as a
            // PatientParam event.
            findViewById(R.id.ll_describe).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isFollowed) {
                        ToastUtil.show("请先关注患者再进行操作", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(PatientInfoNewActivity.this, PatientDescribeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("note", patinet.getNote());
                        bundle.putInt("teamId", teamId);
                        bundle.putSerializable("patient", patinet);
                        bundle.putInt("editComment", editComment);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            if (AppKey.isZlys()) {//此版本没有该功能
                findViewById(R.id.ll_8).setVisibility(View.GONE);
            }
            // Registers the ids handled by the onClick override below. ll_all_manager and
            // img_relation are also compared there through the fields allManagerLayout and
            // relationImage.
            this.setClickableItems(new int[]{R.id.tv_vs, R.id.tv_healthcard, R.id.tv_electric, R.id.tv_form, R.id.ll_know_register, R.id.ll_know_prognostics, R.id.ll_1, R.id.ll_2, R.id.ll_3,
                    R.id.ll_4, R.id.ll_5, R.id.ll_6, R.id.ll_7, R.id.ll_8, R.id.ll_create_plan, R.id.ll_all_manager,
                    R.id.llback, R.id.img_patient, R.id.ll_relation, R.id.img_relation, R.id.ll_guarder});
            // An empty note shows the "添加备注信息" prompt instead of a blank line.
            // onEventMainThread(PatientParam) applies the same rule.
            noteText.setText(StringUtils.isEmpty(patinet.getNote()) ? "添加备注信息" : patinet.getNote());
            showLabels();
            // The reply arrives asynchronously, so isFollowed keeps its initial true until
            // followStatusCallback runs.
            checkFollowStatus();
        } else if (patinet == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            docInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取团队中当前登录医生权限
     */
    private void loadGroupPermission() {
        // Parses both the doctor id and currentTeamId as ints, so both must be numeric. The
        // request is disposed when the activity is destroyed.
        HttpClient.getInstance().create(ConsultRpcApi.class).getDoctorPermission(Integer.parseInt(AppSession.doctorId), Integer.parseInt(currentTeamId))
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object o) {
                        // On success, both edit permissions are copied from the body. A null body
                        // or an error leaves the previous values, which start at 1.
                        ResponseWraper<GroupPermissionBean> wraper = (ResponseWraper<GroupPermissionBean>) o;
                        if (wraper.body != null) {
                            editGroup = wraper.body.editGroup;
                            editComment = wraper.body.editComment;
                        }
                    }
                });
    }

    /**
     * 编辑标签
     */
    private void openLabelEdit() {
        // Passes a single-element list holding the relation id. That id can still be null right
        // after a failed follow. The editor gets the current label names, mpiId, teamId and
        // editGroup, and new labels come back as a LabelNamesEvent.
        List<Patient> patients = new ArrayList<>();
        patients.add(patinet);
        List<Integer> removes = new ArrayList<>();
        removes.add(patinet.getRelationPatientId());
        PatientMyTagActivity.start(PatientInfoNewActivity.this, 0, "", false, labelNames, removes, patinet.getMpiId(), teamId, editGroup);
    }

    /**
     * With at least one label, the add prompt is hidden and the arrow and tag flow are shown and
     * filled. With a null or empty list, the prompt is shown and the tags are hidden.
     */
    private void showLabels() {
        if (labelNames != null && labelNames.size() > 0) {
            addLabelText.setVisibility(View.GONE);
            findViewById(R.id.iv_jt_me).setVisibility(View.VISIBLE);
            labelFlowLayout.setVisibility(View.VISIBLE);

            if (labelNames != null && labelNames.size() != 0) {
                PublicTagHelper.showStringTagsNew(labelFlowLayout, labelNames);
            } else {
                addLabelText.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_jt_me).setVisibility(View.GONE);
                labelFlowLayout.setVisibility(View.GONE);
            }
        } else {
            addLabelText.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_jt_me).setVisibility(View.GONE);
            labelFlowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // On API 21 and above, the status bar becomes transparent and the first child of the
        // content frame stops fitting system windows, so the layout draws under the status bar.
        // This runs in onPostCreate, after setContentView has created that child.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setTransparent(this);
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            mContentView = (ViewGroup) mContentView.getChildAt(0);
            mContentView.setFitsSystemWindows(false);
        }
    }

    /**
     * Accepts only a non-null content. An empty string clears the note, and the prompt text takes
     * its place.
     */
    public void onEventMainThread(final PatientParam event) {
        if (event != null && event.content != null) {
            patinet.setNote(event.content);
            noteText.setText(StringUtils.isEmpty(patinet.getNote()) ? "添加备注信息" : patinet.getNote());
        }
    }

    /**
     * The event's doctorId field becomes teamId, and currentTeamId is recomputed with the same
     * zero fallback used elsewhere.
     */
    public void onEventMainThread(final TeamIdForPatientInfo teamId) {
        if (teamId != null) {
            this.teamId = teamId.doctorId;
        }
        if (this.teamId != 0) {
            currentTeamId = String.valueOf(this.teamId);
        } else {
            currentTeamId = AppSession.doctorId;
        }
    }

    /**
     * Replaces the label list wholesale and redraws it. A null list makes showLabels fall back to
     * the add prompt.
     */
    public void onEventMainThread(final LabelNamesEvent event) {
        labelNames = event.labelNames;
        showLabels();
    }

    public static class LabelNamesEvent {
        public LabelNamesEvent(ArrayList<String> labelNames) {
            this.labelNames = labelNames;
        }

        public ArrayList<String> labelNames;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the EventBus registration needs undoing here; the AppEventBus subscriptions end
        // through bindUntilEvent.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the chat session id from the most recent JoinFollowChat reply.
     */
    public String sessionId;

    /**
     * 关注之后开始聊天
     */
    private void startChat() {
        // Recomputed because a TeamIdForPatientInfo event may have changed teamId since onCreate.
        if (teamId != 0) {
            currentTeamId = String.valueOf(teamId);
        } else {
            currentTeamId = AppSession.doctorId;
        }
        Analytics.onEvent(this.mContext, "NRD_Patient_PatientConversation");
        // The request sends the team or doctor id, the patient's mpiId, toOpen set to false, and
        // an empty sessionId.
        JoinFollowChat chat = new JoinFollowChat();
        chat.doctorId = currentTeamId;
        chat.mpiId = patinet.getMpiId();
        chat.toOpen = false;
        chat.sessionId = "";
        RequestHelper.request(chat,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(final Serializable result) {
                        JoinFollowChatResponse response = (JoinFollowChatResponse) result;
                        boolean hasEnd = response.hasEnd;
                        sessionId = response.sessionId;
                        // A non-empty sessionId with enterFlag false means the doctor cannot
                        // enter, so a tip is shown and nothing opens. A non-empty sessionId with
                        // enterFlag true opens the team chat. An empty sessionId is logged and
                        // leads to the invite dialog.
                        if (!TextUtils.isEmpty(sessionId)) {
                            if (!response.enterFlag) {
                                ToastUtil.show(getActivity().getResources().getString(R.string.exit_group_tips), Toast.LENGTH_SHORT);
                                return;
                            }
                            ChatFollowUpActivity.startChatWithTeam(getActivity(), sessionId, patinet.getMpiId(),
                                    patinet.getPatientName(), patinet.getPhoto(), response.tipHasEnd, teamId);
                        } else {
                            Analytics.onEvent(PatientInfoNewActivity.this.mContext, "NRD_Patient_FailConversation");
                            showInviteDialog(patinet.getMpiId());
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    // Failures are ignored, so a failed request gives the user no feedback.
                    @Override
                    public void onFail(final int code, final String message) {

                    }
                }
        );
    }

    /**
     * Asks whether to send the patient an invitation. The message text depends on AppKey.isZlys().
     * Confirming passes the mpiId to DoctorUiHelper.sendMessage, and cancelling only dismisses.
     */
    private void showInviteDialog(final String mpiId) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        if (AppKey.isZlys()) {
            builder.setMessage(getString(R.string.patientinfo_sendsms_zlys2));
        } else {
            builder.setMessage(getString(R.string.patientinfo_sendsms));
        }
        builder.setTitle("给患者发送邀请通知");
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                DoctorUiHelper.sendMessage(mpiId);
            }
        });
        final CustomDialog dialog = builder.create();
        // Button colours are set in the show listener because an AlertDialog's buttons exist only
        // once the dialog has been created and shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color
                        .ngr_textColorPrimary));
                dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color
                        .textColorBlue));
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Every branch below sees a currentTeamId that matches this screen's teamId, even if
        // another screen changed the static value.
        if (teamId != 0) {
            currentTeamId = String.valueOf(teamId);
        } else {
            currentTeamId = AppSession.doctorId;
        }
        if (viewId == R.id.tv_electric) {
            // 患者电子档案
            ARouter.getInstance().build("/emr/main")
                    .withSerializable("patient", patinet)
                    .withBoolean("isShowPatientInfo", false)
                    .navigation(getActivity());
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickRecords");
        } else if (viewId == R.id.tv_healthcard) {
            // The health card needs a non-empty certificate and a certificateType of exactly 1;
            // otherwise a toast is shown and nothing opens.
            if (StringUtils.isEmpty(patinet.certificate) || patinet.certificateType !=1) {
                ToastUtil.show("该患者未完善信息,暂无法查看", Toast.LENGTH_SHORT);
                return;
            }
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickArchives");
            // Under AppKey.APP_HANGZHOU_DOCTOR, name, certificate and mobile are serialized with
            // Gson into a JSON parameter for a web page. Other keys open the native health record
            // and pass followUpResponse, which is null if schedules have not loaded yet.
            if (AppKey.getKey() == AppKey.APP_HANGZHOU_DOCTOR) {
                HealthRecordBean recordBean = new HealthRecordBean();
                recordBean.name = patinet.getPatientName();
                recordBean.paperNum = patinet.certificate;
                recordBean.phone = patinet.getMobile();
                String param = new Gson().toJson(recordBean);
                WebViewForHealthActivity.start(this, "http://203.0.113.10:18181/healthRecord/#/","",param);
            } else {
                HealthRecordActivity.start(this, patinet.getMpiId(), followUpResponse);
            }
        } else if (viewId == R.id.tv_vs) {
            // An empty Config.serverName opens the native indicator screen. Otherwise a web page
            // is opened at serverName with the patient's certificate as the sfzh parameter plus
            // fixed lylx and from parameters.
            if (StringUtils.isEmpty(Config.serverName)) {
                PatientHealthIndicatorActivity.start(getActivity(), patinet.getMpiId());
            } else {
                String string = Config.serverName + "?sfzh=" + patinet.certificate + "&lylx=1&from=nl";
                WebViewActivity.start(getActivity(), string, "健康指标");
            }
        } else if (viewId == R.id.tv_form) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickFormData");
            WriteFormlistHistoryActivity.start(this, patinet.getMpiId(), patinet.getPatientName(), patinet.getMobile(), 0, false, teamId);
        } else if (viewId == R.id.ll_guarder) {
            showGuarderInfo();
        } else if (v.getId() == R.id.ll_know_register) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickPatientReporting");
            StringBuffer sb = null;
            if (Config.certPath != null) {
                String pw;
                if (LoginManager.getInstance().getPassword() != null) {
                    pw = LoginManager.getInstance().getPassword();
                } else {
                    pw = null;
                }
                String username = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(doctorId)) {
                    // The query holds the encoded mobile as un, the encoded password as psd only
                    // when one is stored, the encoded access token, and the doctor id. It then
                    // adds a prmtCode chosen per build environment; environments not listed get no
                    // prmtCode.
                    sb = new StringBuffer(Config.certPath);
                    sb.append("patientreport.html?");

                    sb.append("un=");
                    sb.append(Uri.encode(username));
                    if (pw != null) {
                        sb.append("&psd=");
                        sb.append(Uri.encode(pw));
                    }
                    sb.append("&accessToken=");
                    sb.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                    sb.append("&doctorId=");
                    sb.append(doctorId);
                    if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {
                        sb.append("&prmtCode=");
                        sb.append("0001");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Test)) {
                        sb.append("&prmtCode=");
                        sb.append("00015");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        sb.append("&prmtCode=");
                        sb.append("0001");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        sb.append("&prmtCode=");
                        sb.append("0001");
                    }
                }
            }

            if (sb != null) {
                WebViewActivity.start(getActivity(), sb.toString(),
                        getString(R.string.ngr_patient_no_management_plan_register));
            }

        } else if (v.getId() == R.id.ll_know_prognostics) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickPreconsultation");
            StringBuffer sb = null;
            if (Config.certPath != null) {
                String pw;
                if (LoginManager.getInstance().getPassword() != null) {
                    pw = LoginManager.getInstance().getPassword();
                } else {
                    pw = null;
                }
                String username = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(doctorId)) {
                    sb = new StringBuffer(Config.certPath);
                    sb.append("prediagnose.html?");

                    sb.append("un=");
                    sb.append(Uri.encode(username));
                    if (pw != null) {
                        sb.append("&psd=");
                        sb.append(Uri.encode(pw));
                    }
                    sb.append("&accessToken=");
                    sb.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                    sb.append("&doctorId=");
                    sb.append(doctorId);
                    if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {
                        sb.append("&prmtCode=");
                        sb.append("0002");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Test)) {
                        sb.append("&prmtCode=");
                        sb.append("00016");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        sb.append("&prmtCode=");
                        sb.append("0002");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        sb.append("&prmtCode=");
                        sb.append("0002");
                    }
                }
            }

            if (sb != null) {
                WebViewActivity.start(getActivity(), sb.toString(),
                        getString(R.string.ngr_patient_no_management_plan_prognostics));
            }

        } else if (v.getId() == R.id.ll_1) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickAppointment");
            // Opens the appointment flow with the patient. isFromPatientInfoActivity tells that
            // route it was started from this screen.
            ARouter.getInstance().build("/appoint/appointment")
                    .withSerializable("patient", patinet)
                    .withBoolean("isFromPatientInfoActivity", true)
                    .navigation(getActivity());
        } else if (v.getId() == R.id.ll_2) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickReferral");
            ARouter.getInstance().build("/transfer/transfer")
                    .withSerializable("patient", patinet)
                    .withBoolean("isFromPatientInfoActivity", true)
                    .navigation(getActivity());
        } else if (v.getId() == R.id.ll_3) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickConsultation");
            // Starts a consultation request for the patient with meetclinicId set to -1.
            ARouter.getInstance().build("/consult/request")
                    .withSerializable("meetclinicId", -1)
                    .withSerializable("patient", patinet)
                    .navigation(getActivity());
        } else if (v.getId() == R.id.ll_4) {
            // Both check and prescription go through onActionClick, keyed by the PatientActions
            // constants.
            onActionClick(PatientActions.CHECK);
        } else if (v.getId() == R.id.ll_5) {
            onActionClick(PatientActions.RECIPE);
        } else if (v.getId() == R.id.ll_6) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickFillForm");
            openWriteForm();
        } else if (v.getId() == R.id.ll_7) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickCall");
            showCallDialog();
        } else if (v.getId() == R.id.ll_8) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickText");
            mIntent = new Intent(this, SendSingleMessageActivity.class);
            mIntent.putExtra("patient", patinet);
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_create_plan) {
            // Creating a plan requires a followed patient, the same gate used for notes and
            // labels.
            if (!isFollowed) {
                ToastUtil.show("请先关注患者再进行操作", Toast.LENGTH_SHORT);
            } else {
                createPlan();
            }
        } else if (v.getId() == allManagerLayout.getId()) {
            Analytics.onEvent(getActivity(), "NRD_FollowUp_ClickAllPlan");
            AllFollowUpPlanActivity.start(this, patinet, true, teamId);
        } else if (v.getId() == R.id.llback) {
            finish();
        } else if (v.getId() == relationImage.getId() || v.getId() == relationLayout.getId()) {
            ARouter.getInstance().build("/servicepack/list")
                    .withSerializable("patient",patinet)
                    .withInt("teamId",teamId)
                    .navigation(PatientInfoNewActivity.this);
        }
    }

    /**
     * 点击查检  弹窗
     */
    private void onActionClick(int viewId) {
        // CHECK only opens the exam popup for the patient. RECIPE first asks the server to check
        // the patient's id card for the current team id, with requestMode 0.
        if (viewId == PatientActions.CHECK) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickCheck");
            ExamNavPopWindow.newInstance().setPatient(patinet).show();
        } else if (viewId == PatientActions.RECIPE) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickPrescription");
            CommonConsultService_CheckPatientIdCard request = new CommonConsultService_CheckPatientIdCard();
            CommonConsultService_CheckPatientIdCard.RequestBean body = new CommonConsultService_CheckPatientIdCard.RequestBean();
            body.doctorId = Integer.parseInt(currentTeamId);
            body.mpiId = patinet.getMpiId();
            body.requestMode = 0;
            request.bean = body;
            RequestHelper.request(request,
                    new RequestHelper.StringCallback() {
                        @Override
                        public void onResult(String result) {
                            // A "data" field is read as a consult id and handed to openConsult
                            // with fromSource false and allowChat true. Otherwise "result" true
                            // opens the add-recipe screen through ARouter, if that service is
                            // registered. Otherwise any "msg" is shown. Example: {"data":123}
                            // calls openConsult(this, 123, false, true);
                            // {"result":false,"msg":"x"} shows "x".
                            try {
                                JsonNode responseObj = JsonParse.getInstance().jsonMapper().readTree(result);
                                JsonNode rootObj = null;
                                rootObj = responseObj.get("data");
                                if (rootObj != null) {
                                    int mpiid = rootObj.asInt();
                                    openConsult(PatientInfoNewActivity.this,mpiid,false,true);
                                } else {
                                    JsonNode result1 = responseObj.get("result");
                                    if (result1.asBoolean()) {
                                        RecipeDetailModel model = new RecipeDetailModel();
                                        model.patient = patinet;
                                        AddRecipeService addRecipeService = ARouter.getInstance().navigation(AddRecipeService.class);
                                        if (addRecipeService != null) {
                                            addRecipeService.startActivity(getActivity(), model, false);
                                        }
                                    }else {
                                        JsonNode msg = responseObj.get("msg");
                                        if (msg != null){
                                           ToastUtil.show(msg.asText());
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            
                        }
                    }, new RequestHelper.ObjectFailCallback() {
                        // Request failures are ignored, so the prescription button then gives no
                        // feedback.
                        @Override
                        public void onFail(final int code, final String message) {
                            
                        }
                    });
        }
    }

    /*拨打电话弹窗*/
    private void showCallDialog() {
        // The hint text comes from the inflated layout. Under AppKey.isZlys() a fixed substring in
        // it is swapped for "省互联网医院" before display.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        View view = View.inflate(this, R.layout.ngr_patient_dialog_inquire_phone, null);
        //该版本替换提示中的平台名称
        if(AppKey.isZlys()){
            TextView tvHint=(TextView) view.findViewById(R.id.tvHint);
            String s = tvHint.getText().toString();
            s=s.replace("悦康", "省互联网医院");
            tvHint.setText(s);
        }
        builder.setView(view);
        builder.setNegativeButton(getString(R.string.ngr_patient_inquire_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // @TargetApi only suppresses the lint warning for this callback. The call-back
                // request starts before the confirm dialog is dismissed.
                requestCall();
                dialog.dismiss();
            }
        }).create().show();
    }

    private void requestCall() {
        // The waiting dialog is built only on the first call. It is sized to 40% of the display
        // height and 80% of the width, so a 1920 by 1080 display gives 768 by 864. The countdown
        // then posts message 0 after 3000 ms to dismiss it.
        if (phoneDialog == null) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setView(View.inflate(this, R.layout.ngr_patient_dialog_phone, null));
            phoneDialog = builder.create();
            phoneDialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = phoneDialog.getWindow().getAttributes();
            lp.height = (int) (display.getHeight() * 0.4);
            lp.width = (int) (display.getWidth() * 0.8);
            phoneDialog.getWindow().setAttributes(lp);
            countdownTask.setWhat(0);
            countdownTask.timer.schedule(countdownTask, 3000);
        }
        // Sends the logged-in doctor's id and the patient's mpiId with two zero arguments. The
        // request is subscribed on the io scheduler and observed on the main thread, so the dialog
        // and toast calls run on the UI thread.
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .callBackPatient(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId, patinet.getMpiId(), 0, 0)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // Both success and error close the waiting dialog, and only success shows
                        // the call-placed toast.
                        if (phoneDialog != null) {
                            phoneDialog.dismiss();
                        }
                        ToastUtil.show(getString(R.string.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (phoneDialog != null) {
                            phoneDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 打开填写量表页面
     */
    private void openWriteForm() {
        // Recomputed so that the parse on the next lines uses this screen's team.
        if (teamId != 0) {
            currentTeamId = String.valueOf(teamId);
        } else {
            currentTeamId = AppSession.doctorId;
        }
        FollowChatService_GetChatTypeRequest request = new FollowChatService_GetChatTypeRequest();
        request.doctorId = Integer.parseInt(currentTeamId);
        request.mdpid = patinet.getMpiId();
        RequestHelper.request(request,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(final Serializable result) {
                        FollowChatService_GetChatTypeRequest.GetChatTypeBean response = (FollowChatService_GetChatTypeRequest.GetChatTypeBean) result;
                        // A reply flag of 2 opens the form list in its team variant, which takes
                        // the server's teamId as well as this screen's. Any other flag opens the
                        // plain variant. Failures are ignored.
                        if (!(response.flag == 2)) {
                            WriteFormlistActivity.start(PatientInfoNewActivity.this, patinet.getMpiId(), patinet
                                    .getPatientName(), 0, false, patinet.getMobile(), teamId, false);
                        } else {
                            WriteFormlistActivity.start(PatientInfoNewActivity.this, patinet.getMpiId(), patinet
                                    .getPatientName(), 0, false, patinet.getMobile(), false, response.teamId, teamId);
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(final int code, final String message) {
                    }
                }
        );
    }

    /**
     * Accepts the consult by id, then chooses a chat or detail screen from the consult's request
     * mode, status, team settings and local chat history. The loading dialog is shown here and
     * dismissed in both the fail and success callbacks.
     */
    public void openConsult(final Activity activity, final int consultId, final boolean fromSource, final boolean allowChat) {
        LoadingDialog.show(activity);
        ConsultAcceptRequest consultAcceptRequest = new ConsultAcceptRequest(activity, consultId);
        consultAcceptRequest.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(final int code, final String message) {
                ToastUtil.show(message);
                LoadingDialog.dismiss();
            }
        });
        consultAcceptRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(final ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // As with following, success is detected by searching the raw text for "code":200.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    Consult consult = null;
                    Doctor exeDoctor = null;
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        json = json.getJSONObject("body");
                        // body.consult and body.exeDoctor are parsed together. If either throws, a
                        // second pass recovers only exeDoctor.doctorId. Without a consult the
                        // method returns without navigating.
                        consult = JsonUtils.fromJson(json.get("consult").toString(), Consult.class);
                        exeDoctor = JsonUtils.fromJson(json.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            json = json.getJSONObject("body");
                            if (json.get("exeDoctor") != null) {
                                Doctor doctor = new Doctor();
                                doctor.doctorId = ((JSONObject) json.get("exeDoctor")).optInt("doctorId");
                                exeDoctor = doctor;
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (consult == null) {
                        return;
                    }
                    // Looks up the group conversation for the consult's session. The last argument
                    // asks the chat library to create it if missing, and whether it has a last
                    // message decides chat versus detail below.
                    EMConversation ec = EMClient.getInstance().chatManager().getConversation(consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);
                    // Request mode 1 and consult statuses 3 and 9 skip chat routing and open the
                    // detail screen with requestMode 1.
                    if (consult.getRequestMode() != 1 && 3 != consult.getConsultStatus() && 9 != consult.getConsultStatus()) {
                        // When onActionClick is the caller, fromSource is false, so the
                        // (!fromSource || allowChat) part is always true on that path.
                        if (consult.getTeams() && 1 == consult.getGroupMode() && (!fromSource || allowChat)) {
                            // Compares the executing doctor's id, as text, with the static
                            // currentTeamId. A match means this screen's team or doctor is
                            // handling the consult.
                            if (exeDoctor != null && PatientInfoNewActivity.currentTeamId.equals("" + exeDoctor.doctorId)) {
                                if (ec != null && ec.getLastMessage() != null) {
                                    // Request modes 2, 5 and 4 each map to their own chat route.
                                    // Any other mode opens nothing, even when the conversation has
                                    // messages.
                                    if (consult.getRequestMode() == 2) {
                                        ARouter.getInstance().build("/inquire/inquirechat")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withSerializable("inquireId", consultId)
                                                .navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        ARouter.getInstance().build("/inquire/expertchat")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withSerializable("inquireId", consultId)
                                                .navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 4) {
                                        ARouter.getInstance().build("/recipe/chatforrecipe")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withInt("chatType", 2)
                                                .withString("bussType", "3")
                                                .withSerializable("inquireId", consultId)
                                                .navigation(activity);
                                    }
                                } else {
                                    ARouter.getInstance().build("/inquire/detail")
                                            .withSerializable("ConsultId", consultId)
                                            .navigation(activity);
                                }
                            } else {
                                // When another doctor is handling the consult, chat opens only if
                                // docHasChat is set and local messages exist; otherwise the detail
                                // screen opens.
                                if (consult.docHasChat) {
                                    if (ec != null && ec.getLastMessage() != null) {
                                        if (consult.getRequestMode() == 2) {
                                            ARouter.getInstance().build("/inquire/inquirechat")
                                                    .withSerializable("userId", consult.getSessionID())
                                                    .withSerializable("inquireId", consultId)
                                                    .navigation(activity);
                                        }
                                        if (consult.getRequestMode() == 5) {
                                            ARouter.getInstance().build("/inquire/expertchat")
                                                    .withSerializable("userId", consult.getSessionID())
                                                    .withSerializable("inquireId", consultId)
                                                    .navigation(activity);
                                        }
                                        if (consult.getRequestMode() == 4) {
                                            ARouter.getInstance().build("/recipe/chatforrecipe")
                                                    .withSerializable("userId", consult.getSessionID())
                                                    .withInt("chatType", 2)
                                                    .withString("bussType", "3")
                                                    .withSerializable("inquireId", consultId)
                                                    .navigation(activity);
                                        }
                                    } else {
                                        ARouter.getInstance().build("/inquire/detail")
                                                .withSerializable("ConsultId", consultId)
                                                .navigation(activity);
                                    }
                                } else {
                                    ARouter.getInstance()
                                            .build("/inquire/detail").withSerializable("ConsultId", consultId)
                                            .navigation(activity);
                                }
                            }
                        } else {
                            // A team consult outside group mode 1 always opens details. A non-team
                            // consult opens chat when messages exist, or details with isInquireTo
                            // false and its own request mode.
                            if (consult.getTeams() && (!fromSource || allowChat)) {
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", consultId)
                                        .navigation(activity);
                            } else {

                                if (ec != null && ec.getLastMessage() != null) {
                                    if (consult.getRequestMode() == 2) {
                                        ARouter.getInstance().build("/inquire/inquirechat")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withSerializable("inquireId", consultId)
                                                .navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        ARouter.getInstance().build("/inquire/expertchat")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withSerializable("inquireId", consultId)
                                                .navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 4) {
                                        ARouter.getInstance().build("/recipe/chatforrecipe")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withInt("chatType", 2)
                                                .withString("bussType", "3")
                                                .withSerializable("inquireId", consultId)
                                                .navigation(activity);
                                    }

                                } else {
                                    ARouter.getInstance().build("/inquire/detail")
                                            .withSerializable("ConsultId", consultId)
                                            .withSerializable("isInquireTo", false)
                                            .withSerializable("requestMode", consult.getRequestMode())
                                            .navigation(activity);
                                }
                            }
                        }
                    } else {
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", consultId)
                                .withSerializable("isInquireTo", false)
                                .withSerializable("requestMode", 1)
                                .navigation(activity);
                    }

                }
            }
        });
        consultAcceptRequest.send();
    }

    /**
     * Gson serializes its three public fields into the JSON parameter of the health-record web
     * page.
     */
    public class HealthRecordBean implements Serializable
    {
        public String name;//姓名
        public String paperNum;//身份证
        public String phone;//手机号
    }

    /**
     * 监护人信息弹窗
     */
    private void showGuarderInfo() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogroot = inflater.inflate(R.layout.ngr_patient_view_guarderinfo, null);
        TextView tv_name = (TextView) dialogroot.findViewById(R.id.tv_name);
        TextView tv_card = (TextView) dialogroot.findViewById(R.id.tv_card);
        TextView tv_phone = (TextView) dialogroot.findViewById(R.id.tv_phone);
        TextView tv_relation = (TextView) dialogroot.findViewById(R.id.tv_relation);
        TextView tv_area = (TextView) dialogroot.findViewById(R.id.tv_area);
        // Every value comes from followUpResponse, so this dialog must only open after
        // loadFollowSchedules has succeeded, which is when ll_guarder becomes visible.
        tv_area.setText(followUpResponse.guardFullHomeArea);
        tv_relation.setText(followUpResponse.relation);
        tv_phone.setText(followUpResponse.guardMobile);
        String cardnum = followUpResponse.guardPatientIdcard;
        char[] s = null;
        // An 18-character number keeps its first 14 characters in two groups and ends in four
        // stars. For example, 123456789012345678 becomes "123456 78901234 ****". Any other length
        // keeps the first 12 in two groups plus three stars, so 123456789012345 becomes "123456
        // 789012 ***". It needs at least 12 characters.
        if (cardnum.length() == 18) {
            // 新身份证18位
            s = new char[]{'*', '*', '*', '*'};
            cardnum = String.valueOf(cardnum.substring(0, 6) + " " + cardnum.subSequence(6, 14)) + " " + String.valueOf(s);
        } else {
            // 老身份证15位
            s = new char[]{'*', '*', '*'};
            cardnum = String.valueOf(cardnum.substring(0, 6) + " " + cardnum.subSequence(6, 12)) + " " + String.valueOf(s);
        }
        tv_card.setText(cardnum);
        tv_name.setText(followUpResponse.guardianName);
        CustomDialog dialog = new CustomDialog.AlertDialogBuilder(this).setView(dialogroot).setNegativeButton("确定", new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * 建立模板，或添加计划弹窗
     */
    private void showCreatePlanDialog() {
        // The bottom sheet offers two options. Using a template posts a sticky TeamIdForModle
        // before starting RandomModelActivity, so that screen can read the team. Creating a plan
        // starts AddFollowUpActivity with the team id. Each option closes the sheet.
        makeCustomDialog = new CreateModelDialog2(this,
                R.style.create_model_dialog, new CreateModelDialog2.OnDialogClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_select) {
                    EventBus.getDefault().postSticky(new TeamIdForModle(teamId));
                    RandomModelActivity.start(PatientInfoNewActivity.this, patinet);
                    Analytics.onEvent(getActivity(), "NRD_FollowUp_Template", "患者详情页的使用模板按钮");
                    makeCustomDialog.dismiss();
                } else if (v.getId() == R.id.tv_create) {
                    makeCustomDialog.dismiss();
                    Analytics.onEvent(getActivity(), "NRD_FollowUp_NewPlan", "患者详情页的新建计划按钮");
                    AddFollowUpActivity.startWithTeam(PatientInfoNewActivity.this, patinet, teamId);
                } else if (v.getId() == R.id.tv_cancel) {
                    makeCustomDialog.dismiss();
                }

            }
        });
        // The window is adjusted after show(). It takes the full display width, keeps its own
        // height, sits at the bottom and gets a transparent background.
        makeCustomDialog.show();
        Window mWindow = makeCustomDialog.getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = makeCustomDialog.getWindow().getAttributes().height;
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        mWindow.setAttributes(params);
        mWindow.setBackgroundDrawableResource(R.color.transparent);

    }

    /**
     * 添加随访计划
     */
    private void createPlan() {
        // Opens the plan dialog only for flag values 0, 1 and 2; any other server flag makes the
        // tap do nothing.
        if (flag == 2) {
            showCreatePlanDialog();
        }
        if (flag == 1) {
            showCreatePlanDialog();
        }
        if (flag == 0) {
            showCreatePlanDialog();
        }
    }

    /**
     * 获取标签
     */
    private void loadLabelGroups() {
        // A null or zero relation id means the patient is not linked to this doctor. The group
        // count then shows 0, both label rows are hidden, and the add prompt offers to follow or
        // edit labels.
        if (null == patinet.getRelationPatientId() || 0 == patinet.getRelationPatientId()) {
            this.labelAllNumText.setText("所在分组 (0)");
            findViewById(R.id.ll_lable1).setVisibility(View.GONE);
            findViewById(R.id.ll_lable2).setVisibility(View.GONE);
            findViewById(R.id.ll_addlable_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_all).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_addlable_bottom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFollowed) {
                        followPatient();
                    } else {
                        openLabelEdit();
                    }
                }
            });
            return;
        }
        // This does not recompute currentTeamId itself. onResume calls loadFollowSchedules first,
        // and that refreshes it. It requests the first page of up to 10 groups for the relation
        // id.
        HttpClient.getInstance().create(PatientHttpApi.class).getLabelListForPatient(currentTeamId, patinet.getRelationPatientId(), 0, 10)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<LabelGroup>() {

                    @Override
                    public void onSubscribe(@NonNull final Disposable d) {
                    }

                    @Override
                    public void onError(final Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(final LabelGroup group) {
                        // A count above zero shows the "all" link and up to two rows. Each row's
                        // initial is the first character of its label name. Tapping a row opens
                        // PatientListNewActivity in mode 3 for that label and posts a
                        // TagNameEvent.
                        labelAllNumText.setText("所在分组 (" + group.count + ")");
                        if (group.count > 0) {
                            findViewById(R.id.ll_all).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_addlable_bottom).setVisibility(View.GONE);
                            findViewById(R.id.ll_all).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    Analytics.onEvent(getActivity(), "NRD_FollowUp_ClickAllLabels");
                                    AllLableActivity.start(getActivity(), group);
                                }
                            });
                            final TextView name2 = (TextView) findViewById(R.id.tv_name2);
                            final TextView name1 = (TextView) findViewById(R.id.tv_name1);
                            final TextView lable2 = (TextView) findViewById(R.id.tv_lable2);
                            final TextView lable1 = (TextView) findViewById(R.id.tv_lable1);
                            findViewById(R.id.ll_lable1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    Analytics.onEvent(getActivity(), "NRD_FollowUp_ClickOneLabel");
                                    if (null != group && group.list.size() != 0) {
                                        PatientListNewActivity.start(PatientInfoNewActivity.this, 3, group.list.get(0).labelName,
                                                group.list.get(0).labelId);
                                        EventBus.getDefault().post(new PatientListNewActivity.TagNameEvent(group.list.get(0).labelName));
                                    }
                                }
                            });
                            findViewById(R.id.ll_lable2).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    Analytics.onEvent(getActivity(), "NRD_FollowUp_ClickOneLabel");
                                    if (null != group && group.list.size() > 0) {
                                        PatientListNewActivity.start(PatientInfoNewActivity.this, 3, group.list.get(1).labelName,
                                                group.list.get(1).labelId);
                                        EventBus.getDefault().post(new PatientListNewActivity.TagNameEvent(group.list.get(1).labelName));
                                    }
                                }
                            });
                            // A count of 1 shows only the first row, and 2 or more shows both. The
                            // rows read list entries 0 and 1, so the list must hold at least that
                            // many entries.
                            if (group.count == 1) {
                                findViewById(R.id.ll_lable1).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_lable2).setVisibility(View.GONE);
                                name1.setText(group.list.get(0).labelName.substring(0, 1));
                                lable1.setText(group.list.get(0).labelName + " (" + group.list.get(0).num + ")");
                            }
                            if (group.count >= 2) {
                                findViewById(R.id.ll_lable1).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_lable2).setVisibility(View.VISIBLE);
                                name1.setText(group.list.get(0).labelName.substring(0, 1));
                                lable1.setText(group.list.get(0).labelName + " (" + group.list.get(0).num + ")");
                                name2.setText(group.list.get(1).labelName.substring(0, 1));
                                lable2.setText(group.list.get(1).labelName + " (" + group.list.get(1).num + ")");
                            }
                        } else {
                            findViewById(R.id.ll_lable1).setVisibility(View.GONE);
                            findViewById(R.id.ll_lable2).setVisibility(View.GONE);
                            findViewById(R.id.ll_addlable_bottom).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_all).setVisibility(View.INVISIBLE);
                            // With no groups, the add prompt only shows a toast for an unfollowed
                            // patient. Otherwise it opens the shorter PatientMyTagActivity.start
                            // overload, which passes no mpiId and no editGroup.
                            findViewById(R.id.ll_addlable_bottom).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isFollowed) {
                                        ToastUtil.show("请先关注患者再进行操作", Toast.LENGTH_SHORT);
                                    } else {
                                        List<Patient> patients = new ArrayList<>();
                                        patients.add(patinet);
                                        List<Integer> removes = new ArrayList<>();
                                        removes.add(patinet.getRelationPatientId());
                                        PatientMyTagActivity.start(PatientInfoNewActivity.this, 0, "", false, labelNames, removes, teamId);
                                    }

                                }
                            });
                        }
                    }
                });
    }

    /**
     * 获取随访计划数据，采用一次请求方式
     */
    private void loadFollowSchedules() {
        if (teamId != 0) {
            currentTeamId = String.valueOf(teamId);
        } else {
            currentTeamId = AppSession.doctorId;
        }
        FindNearTwoScheduleRequset requset = new FindNearTwoScheduleRequset();
        // Sends the numeric team or doctor id and the patient's mpiId. The reply carries at most
        // the two nearest schedules plus the plan counts and the patient.
        requset.doctorid = Integer.parseInt(currentTeamId);
        requset.mpiId = patinet.getMpiId();

        RequestHelper.request(requset,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(final Serializable result) {
                        followUpResponse = (FollowUpResponse) result;
                        // A reply without a patient stops here, so flag, the guardian row and the
                        // plan rows keep their old state and loadPlanList is not called.
                        // loadPlanList needs followUpResponse.patient.
                        if (followUpResponse.patient == null) {
                            return;
                        }
                        flag = followUpResponse.flag;
                        if (followUpResponse.patient.guardianFlag) {
                            guarderLayout.setVisibility(View.VISIBLE);
                        } else {
                            guarderLayout.setVisibility(View.GONE);
                        }
                        final List<FollowSchedule> schedules = followUpResponse.followScheduleList;
                        // The header counts plans in progress (doingPlanCount), while the "all
                        // plans" link depends on planCount. INVISIBLE keeps the link's space in
                        // the layout.
                        planNumText.setText("随访计划 (" + followUpResponse.doingPlanCount + ")");
                        if (followUpResponse.planCount > 0) {
                            allManagerLayout.setVisibility(View.VISIBLE);
                        } else {
                            allManagerLayout.setVisibility(View.INVISIBLE);
                        }
                        TextView title1 = (TextView) findViewById(R.id.tv_plan1);
                        TextView title2 = (TextView) findViewById(R.id.tv_plan2);
                        TextView recent1 = (TextView) findViewById(R.id.tv_recent1);
                        TextView recent2 = (TextView) findViewById(R.id.tv_recent2);

                        // 绑定点击事件
                        findViewById(R.id.ll_plan1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both row listeners are attached whatever the schedule count.
                                // Only the visibility set below lets a row be tapped, so index 1
                                // is reachable only when two schedules exist.
                                patinet.isFromDate = true;
                                FollowUpPlanActivity.launchWithTeam(getActivity(), patinet, schedules.get(0).getPlanId(),
                                        schedules.get(0).planEditable, schedules.get(0).teamPlanId, 0, teamId);
                            }
                        });
                        findViewById(R.id.ll_plan2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                patinet.isFromDate = true;
                                FollowUpPlanActivity.launchWithTeam(getActivity(), patinet, schedules.get(1).getPlanId()
                                        , schedules.get(1).planEditable, schedules.get(1).teamPlanId, 0, teamId);
                            }
                        });
                        if (schedules != null && schedules.size() > 0) {

                            findViewById(R.id.ll_empty).setVisibility(View.GONE);
                            findViewById(R.id.view1).setVisibility(View.GONE);


                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // One schedule shows only the first row and two show both. Each date
                            // is formatted as yyyy-MM-dd after "最近随访 ".
                            if (schedules.size() == 1) {
                                // 只有1个计划
                                findViewById(R.id.ll_plan2).setVisibility(View.GONE);
                                findViewById(R.id.ll_plan1).setVisibility(View.VISIBLE);
                                title1.setText(schedules.get(0).title);
                                String date1 = simpleDateFormat.format(schedules.get(0).followDate);
                                recent1.setText("最近随访 " + date1);
                            }
                            if (schedules.size() == 2) {
                                // 有2个计划
                                findViewById(R.id.ll_plan2).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_plan1).setVisibility(View.VISIBLE);
                                title1.setText(schedules.get(0).title);
                                String date1 = simpleDateFormat.format(schedules.get(0).followDate);
                                recent1.setText("最近随访 " + date1);

                                title2.setText(schedules.get(1).title);
                                String date2 = simpleDateFormat.format(schedules.get(1).followDate);
                                recent2.setText("最近随访 " + date2);
                            }
                        } else {
                            //显示空布局
                            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                            findViewById(R.id.view1).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_plan2).setVisibility(View.GONE);
                            findViewById(R.id.ll_plan1).setVisibility(View.GONE);
                        }
                        // Fetches the first page of the full plan list only after followUpResponse
                        // has been stored and found to contain a patient.
                        loadPlanList(0);
                    }
                }, new RequestHelper.ObjectFailCallback() {

                    @Override
                    public void onFail(final int code, final String message) {
                    }
                });

    }

    private void loadPlanList(int i) {
        if (teamId != 0) {
            currentTeamId = String.valueOf(teamId);
        } else {
            currentTeamId = AppSession.doctorId;
        }
        FollowFindPlanListByMpidRequest planListRequest = new FollowFindPlanListByMpidRequest();
        // Reads mpiId from the schedule reply's patient rather than from patinet, and requests 10
        // plans starting at index i. The result replaces followPlans, and failures leave it
        // unchanged.
        planListRequest.mpiId = followUpResponse.patient.getMpiId();
        planListRequest.doctorid = Integer.valueOf(currentTeamId);
        planListRequest.index = i;
        planListRequest.num = 10;
        RequestHelper.request(planListRequest,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        FollowFindPlanListByMpidResponse response = (FollowFindPlanListByMpidResponse) result;
                        followPlans = response.followPlanList;
                    }
                }, new RequestHelper.ObjectFailCallback() {

                    @Override
                    public void onFail(final int code, final String message) {

                    }
                });
    }

    /**
     * 预约/转诊全面版
     *
     * @param appointSourceEvent
     */
    public void onAppointSourceSelected(AppointSourceEvent appointSourceEvent) {
        // Only the appointment case navigates. It passes this class name as clearTopAcitivity,
        // along with the selected source and the patient.
        if (APPOINT.equals(actionType)) {
            ARouter.getInstance().build("/appoint/appointsubmit")
                    .withString("clearTopAcitivity", PatientInfoNewActivity.class.getName())
                    .withSerializable("KEY_DATA_SERIALIZABLE", appointSourceEvent)
                    .withSerializable("patient", patinet)
                    .navigation(getActivity());
        } else if (TRANSFER.equals(actionType)) {
            // 转诊无需跳转
        }
    }

    /**
     * 选择医生后的跳转
     *
     * @param doctor
     */
    public void onDoctorSelected(Doctor doctor) {
        // For an appointment, it opens source selection with the chosen doctor and
        // KEY_DATA_INTEGER 4. For a referral, it opens date selection and passes this class name
        // as clearTopClassName.
        if (APPOINT.equals(actionType)) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("patient", patinet)
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withSerializable("KEY_DATA_INTEGER", 4)
                    .navigation(getActivity());
        } else if (TRANSFER.equals(actionType)) {
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("patient", patinet)
                    .withString("clearTopClassName", PatientInfoNewActivity.class.getName())
                    .withSerializable("doctor",mDoctor)
                    .navigation(getActivity());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes made in child screens are reloaded.
        // loadFollowSchedules runs first because it refreshes currentTeamId before the other two
        // loaders read it.
        if ((null != patinet) && (!StringUtils.isEmpty(patinet.getMpiId()))) {
            loadFollowSchedules();
            loadLabelGroups();
            loadGroupPermission();
        }
    }

    /**
     * 判断是否关注
     */
    public void checkFollowStatus() {
        if (teamId != 0) {
            currentTeamId = String.valueOf(teamId);
        } else {
            currentTeamId = AppSession.doctorId;
        }
        RelationPatient relationPatient = new RelationPatient();
        relationPatient.mpiId = patinet.getMpiId();
        relationPatient.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        // Checks the relation for the mpiId under the numeric currentTeamId. followStatusCallback
        // then sets isFollowed from the reply body.
        CheckRelationPatient creq = new CheckRelationPatient(this, patinet.getMpiId(), Integer.parseInt(currentTeamId));
        creq.setSuccessListener(followStatusCallback);
        creq.send();
    }

    /**
     * 关注
     */
    public void followPatient() {
        RelationPatient relationPatient = new RelationPatient();
        relationPatient.mpiId = patinet.getMpiId();
        relationPatient.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        if (teamId != 0) {
            // A non-zero teamId marks the new relation as a team relation with teamPatientFlag 1.
            relationPatient.teamPatientFlag = 1;
        }
        // The loading dialog stays up until the fail callback or followResultCallback dismisses
        // it.
        LoadingDialog.showWithMessage(this, "加载中请稍后", false, false);
        AddRelationPatient contactsReq = new AddRelationPatient(this, relationPatient);
        contactsReq.setFailCallback(new ActionCallbacks.FailCallback() {

            @Override
            public void processFail(int errorCode, String message) {
                LoadingDialog.dismiss();
            }
        });
        contactsReq.setSuccessListener(followResultCallback);
        contactsReq.send();
    }
}
