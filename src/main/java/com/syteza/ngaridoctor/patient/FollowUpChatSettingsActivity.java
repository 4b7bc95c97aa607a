/*
 * Shows the settings of a follow-up group chat: its name, the member count, up to five member
 * avatars, and the notification-setting rows. Launch data arrives as intent extras read in
 * resloveIntent. onCreate then builds the views and requests the member list once; the response
 * refills the members list, the count label and the avatar preview. Separately, every onResume
 * asks the server for the follow-up trigger state and writes it into the setting label, so the
 * label is refetched whenever the page returns to the front. Both requests are bound to the
 * activity lifecycle until DESTROY.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.ListUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.model.ChatMemberBean;
import com.syteza.ngaridoctor.patient.http.response.ChatMemberResponse;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTrigger;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.util.ArrayList;

/**
 * 群聊设置页面
 */
public class FollowUpChatSettingsActivity extends SysFragmentActivity {

    private LayoutInflater inflater;
    private TextView chatNameView;
    private TextView memberCountView;
    private FlowLayout previewLayout;
    private RelativeLayout lookAllLayout;
    private LinearLayout memberPreLayout;
    private RelativeLayout messageStateLayout;
    private LinearLayout freeInterruptionLayout;

    private String sessionId;
    private String chatName;
    private boolean open;
    private boolean editable;
    /**
     * Read from the followMethod extra, with 1 as the default. Only the value 1 keeps the
     * notification rows visible whatever editable says.
     */
    private int followMethod;
    private String doctorId;
    /**
     * Parsed from doctorId in loadChatMembers and left null when no doctorId extra was given. The
     * member request, the trigger request and the setting screen all receive this same value.
     */
    private Integer doctorIdValue;
    private TextView followSettingView;

    /**
     * 所有的成员
     */
    private ArrayList<ChatMemberBean> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkLogin fails, the method returns before any layout is set, so no view field is
        // assigned and no request is made.
        if (!AppSession.getInstance().checkLogin(this)) return;
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_followup_chat_settings);
        inflater = LayoutInflater.from(this);
        // initViews reads chatName, followMethod and editable, so resloveIntent must have filled
        // them before this point.
        initViews();
        loadData();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        chatName = intent.getStringExtra("chatName");
        sessionId = intent.getStringExtra("sessionId");
        doctorId = intent.getStringExtra("doctorId");
        // Missing extras fall back to isOpen true, chatEditable true and followMethod 1. A missing
        // chatName, sessionId or doctorId becomes null.
        open = intent.getBooleanExtra("isOpen", true);
        editable = intent.getBooleanExtra("chatEditable", true);
        followMethod = intent.getIntExtra("followMethod", 1);
    }

    private void initViews() {
        followSettingView = findViewById(R.id.tv_follow_setting);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_patient_chat_settings));
        lookAllLayout = findViewById(R.id.rl_look_all);
        chatNameView = findViewById(R.id.tv_chat_name);
        memberCountView = findViewById(R.id.tv_member_count);

        memberPreLayout = findViewById(R.id.ll_member_pre);
        messageStateLayout = findViewById(R.id.rl_message_state);
        previewLayout = findViewById(R.id.flowlayout_preview);
        freeInterruptionLayout = findViewById(R.id.ll_about_free_interruption);
        chatNameView.setText(chatName);
        updateMessageState();

        // These two ids are the ones onClick handles below.
        setClickableItems(new int[]{R.id.rl_look_all, R.id.rl_message_state});
    }

    private void loadData() {
        loadChatMembers();//加载群聊成员
    }

    /**
     * 获取群聊成员
     */
    private void loadChatMembers() {
        // doctorIdValue is assigned here, during onCreate, so onResume reads the parsed value. A
        // null doctorId leaves it null, and the null is sent to the server unchanged.
        if (doctorId != null) {
            doctorIdValue = Integer.valueOf(doctorId);
        }
        // The dialog shown here is dismissed in both onNext and onError. onComplete does nothing.
        LoadingDialog.show(this);
        HttpClient.getInstance().create(PatientHttpApi.class).getFollowGroupMembers(sessionId, doctorIdValue)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ChatMemberResponse>() {

                    @Override
                    public void onNext(ChatMemberResponse response) {
                        // The members are rendered before the dialog is dismissed.
                        showMembers(response);
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showMembers(ChatMemberResponse data) {
        // The list is cleared first so that a repeated response replaces the old members instead
        // of appending to them.
        members.clear();
        ArrayList<Doctor> doctors = data.doctor;
        ArrayList<Doctor> nurses = data.nurse;
        ArrayList<Patient> familyList = data.member;
        ArrayList<Patient> patients = data.patient;


        // Groups are appended in a fixed order: patients, family members, doctors, nurses. Each
        // bean has exactly one of its four fields set, and this order decides which members reach
        // the five-slot preview. A group that fails isNotEmpty adds nothing.
        if (ListUtils.isNotEmpty(patients)) {
            for (Patient p : patients) {
                ChatMemberBean bean = new ChatMemberBean();
                bean.patient = p;
                members.add(bean);
            }
        }

        if (ListUtils.isNotEmpty(familyList)) {
            for (Patient p : familyList) {
                ChatMemberBean bean = new ChatMemberBean();
                bean.familyMember = p;
                members.add(bean);
            }
        }
        if (ListUtils.isNotEmpty(doctors)) {
            for (Doctor d : doctors) {
                ChatMemberBean bean = new ChatMemberBean();
                bean.doctor = d;
                members.add(bean);
            }
        }
        if (ListUtils.isNotEmpty(nurses)) {
            for (Doctor d : nurses) {
                ChatMemberBean bean = new ChatMemberBean();
                bean.nurse = d;
                members.add(bean);
            }
        }

        // The count covers all four groups. For example, 2 patients, 1 family member, 3 doctors
        // and no nurses give 6, followed by the unit string.
        memberCountView.setText(members.size() + getResources().getString(R.string.ngr_patient_person));
        refreshPreview();//刷新预览
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_look_all) {//查看全部
            // Only the session id is passed; the member page takes its doctor id from AppSession,
            // not from this page.
            FollowUpGroupMemberActivity.start(getActivity(), sessionId);

        } else if (v.getId() == R.id.rl_message_state) {//消息通知
            // Passes doctorIdValue, which is null when no doctorId extra came in.
            FollowupSettingActivity.startForSession(this, sessionId, doctorIdValue);
        }
    }

    /**
     * 刷新预览头像
     */
    private void refreshPreview() {
        // Old avatars are removed first so that repeated responses do not stack them.
        previewLayout.removeAllViews();
        int maxDisplay = 5;
        // Both branches build the same item and together show at most five members. For example,
        // the 6-member case above shows 2 patients, 1 family member and 2 doctors.
        if (members.size() > maxDisplay) {
            for (int i = 0; i < maxDisplay; i++) {
                ChatMemberBean member = members.get(i);
                // With a null parent, the item root's own layout attributes are not applied;
                // addView assigns the container's default params instead.
                View previewView = inflater.inflate(R.layout.ngr_patient_item_followup_chat_member, null);
                ImageView avatarView = previewView.findViewById(R.id.iv_photo);
                TextView nameView = previewView.findViewById(R.id.tv_name);
                // The first non-null field decides the row. Patients and family members use their
                // patient name and PatientAvatarLoader, while doctors and nurses use the name
                // field and DoctorUiHelper.
                if (member.patient != null) {
                    Patient p = member.patient;
                    nameView.setText(p.getPatientName());
                    PatientAvatarLoader.loadPatientAvatar(this, p, avatarView);
                } else if (member.familyMember != null) {
                    Patient f = member.familyMember;
                    nameView.setText(f.getPatientName());
                    PatientAvatarLoader.loadPatientAvatar(this, f, avatarView);
                } else if (member.doctor != null) {
                    Doctor d = member.doctor;
                    nameView.setText(d.name);
                    DoctorUiHelper.loadDoctorAvatar(d, avatarView);
                } else if (member.nurse != null) {
                    Doctor d = member.nurse;
                    nameView.setText(d.name);
                    DoctorUiHelper.loadDoctorAvatar(d, avatarView);
                }
                previewLayout.addView(previewView);
            }
        } else {
            for (int i = 0; i < members.size(); i++) {
                ChatMemberBean member = members.get(i);
                View previewView = inflater.inflate(R.layout.ngr_patient_item_followup_chat_member, null);
                ImageView avatarView = previewView.findViewById(R.id.iv_photo);
                TextView nameView = previewView.findViewById(R.id.tv_name);
                if (member.patient != null) {
                    Patient p = member.patient;
                    nameView.setText(p.getPatientName());
                    PatientAvatarLoader.loadPatientAvatar(this, p, avatarView);
                } else if (member.familyMember != null) {
                    Patient f = member.familyMember;
                    nameView.setText(f.getPatientName());
                    PatientAvatarLoader.loadPatientAvatar(this, f, avatarView);
                } else if (member.doctor != null) {
                    Doctor d = member.doctor;
                    nameView.setText(d.name);
                    DoctorUiHelper.loadDoctorAvatar(d, avatarView);
                } else if (member.nurse != null) {
                    Doctor d = member.nurse;
                    nameView.setText(d.name);
                    DoctorUiHelper.loadDoctorAvatar(d, avatarView);
                }
                previewLayout.addView(previewView);
            }
        }
    }

    /**
     * 更新消息通知
     */
    private void updateMessageState() {
        // Both rows are hidden only when followMethod is not 1 and the chat is not editable. In
        // every other case, the message row and the free-interruption section are shown.
        if (followMethod == 1) {
            messageStateLayout.setVisibility(View.VISIBLE);
            freeInterruptionLayout.setVisibility(View.VISIBLE);
        } else {
            if (editable) {
                messageStateLayout.setVisibility(View.VISIBLE);
                freeInterruptionLayout.setVisibility(View.VISIBLE);
            } else {
                messageStateLayout.setVisibility(View.GONE);
                freeInterruptionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and sends the same sessionId and doctorIdValue that the member
        // request used.
        FollowChatTrigger trigger = new FollowChatTrigger();
        trigger.doctorId = doctorIdValue;
        trigger.sessionId = sessionId;
        HttpClient.getInstance().create(PatientHttpApi.class)
                .getFollowChatTrigger(trigger)
                .compose(RxTransformers.bindLifecycle(this.getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<FollowChatTrigger>() {

                    @Override
                    public void onNext(FollowChatTrigger response) {
                        handleTrigger(response);
                    }

                    void handleTrigger(FollowChatTrigger response) {
                        LoadingDialog.dismiss();
                        // Status values 2, 1 and 0 each map to one label. Any other value leaves
                        // the label as it was.
                        if (response.hasEndStatus == 2) {
                            followSettingView.setText("短期开启");
                        } else if (response.hasEndStatus == 1) {
                            followSettingView.setText("永久开启");
                        } else if (response.hasEndStatus == 0) {
                            followSettingView.setText("关闭随访");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // On failure, the label falls back to the same text as status 1. Unlike
                        // loadChatMembers, the error is not passed to super.onError.
                        followSettingView.setText("永久开启");
                    }
                });
    }

    /**
     * context must be an Activity, because it is cast in order to call startActivityForResult; the
     * caller receives the result under requestCode. doctorId travels as a String and is parsed to
     * an Integer only when the members load.
     */
    public static void start(Context context, String chatName, String sessionId, boolean open, boolean editable, int followMethod, int requestCode, String doctorId) {
        Intent intent = new Intent(context, FollowUpChatSettingsActivity.class);
        intent.putExtra("chatName", chatName);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isOpen", open);
        intent.putExtra("chatEditable", editable);
        intent.putExtra("followMethod", followMethod);
        intent.putExtra("doctorId", doctorId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

}
