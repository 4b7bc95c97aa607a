/*
 * Shows the names of a discussion group's doctors and, on confirm, asks the server to start a
 * video call for that group, then joins the meeting it returns. start passes the group id as an
 * extra, which resloveIntent reads before onCreate loads the member names. onClick requests the
 * call, and its reply hands the meeting number and password to join. join checks and sets the
 * calling flag on the shared VideoChatManager session, opens the video screen, and joins only once
 * that screen reports it is ready, then closes this page.
 */
package com.syteza.ngaridoctor.consultation.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.VideoBusinessType;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoChatManager;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingAinemoResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import java.util.ArrayList;

/**
 * 讨论组视频会议：列出组内医生，开会后本医生加入会议室，服务端邀请组内其他医生。
 */
public class InviteDoctorForTalkActivity extends SysFragmentActivity {
    private String groupId;
    private ListView listView;

    /**
     * The group id travels as the "groupId" extra that resloveIntent reads back.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, InviteDoctorForTalkActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_expect_dic_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.btn_confirm});
        // Rows are plain names with no item click handling; the list is only for display.
        HttpClient.getInstance().create(ConsultationApi.class).findGroupDoctors(groupId)
                .compose(RxTransformers.<ArrayList<Doctor>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onNext(ArrayList<Doctor> doctors) {
                        ArrayList<String> names = new ArrayList<>();
                        for (Doctor d : doctors) {
                            names.add(d.getName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(InviteDoctorForTalkActivity.this, android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    @Override
    public void resloveIntent(Intent intent) {
        groupId = intent.getStringExtra("groupId");
    }

    @Override
    public void onClick(View v) {
        // Any clickable item other than confirm, which here is the back item, closes the page.
        if (v.getId() != AppResources.id.btn_confirm) {
            finish();
            return;
        }
        // The loading dialog covers the request and is dismissed in both onNext and onError.
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class).startDiscussionVideoCall(groupId)
                .compose(RxTransformers.<VideoCallMeetingAinemoResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<VideoCallMeetingAinemoResponse>() {
                    @Override
                    public void onNext(VideoCallMeetingAinemoResponse response) {
                        LoadingDialog.dismiss();
                        join(response.detail.meetingNumber, response.detail.password);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    private void join(final String meetingNumber, final String password) {
        // If the shared session is already in a call, a toast asks to retry and no new call
        // starts.
        if (VideoChatManager.getInstance().session.isCalling()) {
            ToastUtil.show(AppResources.string.ngr_consult_toast_videochating_retry, android.widget.Toast.LENGTH_SHORT);
            return;
        }
        // The flag is set before the video screen opens, so another tap or page sees the call as
        // started at once.
        VideoChatManager.getInstance().session.setCalling(true);
        final CommonDataBean commonData = new CommonDataBean();
        // The meeting is tagged with the TALK business type and this group's id.
        commonData.type = VideoBusinessType.TALK.getType();
        commonData.busId = groupId;
        // joinMeeting runs inside onReady, so the join waits until the video activity is ready; it
        // uses the current doctor's name.
        NemoVideoActivity.start(this, new NemoVideoActivity.OnReadyListener() {
            @Override
            public void onReady() {
                VideoChatManager.getInstance().session.joinMeeting(AppSession.doctor.getName(), meetingNumber, password, commonData, ConnectionInfo.BussType.TYPE_TALK);
            }
        });
        // This page closes right away; the listener keeps its own final copies of the meeting
        // number, password and data.
        finish();
    }
}
