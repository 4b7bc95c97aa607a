/*
 * Shows a full-screen incoming video consultation described by a ResponseTxBean invite and lets
 * the doctor accept or reject it. start opens it in a new task with the invite as a Serializable
 * extra. onCreate reads the invite, wakes the screen, arms a 90-second timeout, registers
 * callListener with VideoChatManager so call events close the screen, and shows the patient name
 * and remark. Accepting picks a video path from payload.thirdAppVideoConsult: "xyLink" opens
 * NemoVideoActivity, any other value fetches a user signature and opens TRTCMainActivity, and both
 * report the endpoint through the shared ConsultSession. Rejecting and timing out send
 * callManager.reject; onDestroy undoes the ringtone, timeout, wake lock and listener.
 */
package com.normeno.videochat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response.UseridSignBean;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.PermissionHelper;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.call.ConsultSession;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.RequestTxBean;
import com.normeno.nemo.module.ResponseTxBean;
import com.normeno.videochat.trtc.TRTCMainActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;
import com.welveno.http.HttpClient;

import java.io.IOException;

/**
 * 来电页面
 */
@Route(path = "/videochat/second")
public class IncomingCallTxActivity extends SysFragmentActivity {
    private ConsultSession callManager;
    private TextView patientNameView;
    private TextView descriptionView;
    private PowerManager.WakeLock wakeLock;
    private MediaPlayer ringtonePlayer;
    /**
     * Read from the launching Intent in onCreate; accept, rejectCall and onTimeout all read its
     * payload fields.
     */
    private ResponseTxBean inviteBean;
    /**
     * Built when the activity is constructed, so AppSession.doctor and the login info must already
     * be set by then.
     */
    private EndPoint endpoint = new EndPoint(AppSession.doctor.loginId, String.valueOf(AppSession.getInstance().getLoginInfo().getBody().getId()));
    /**
     * Each listed bit ends the screen; the masks are tested in order, so if several bits are set
     * only the first match runs.
     */
    private CallListener2 callListener = new CallListener2() {

        @Override
        public boolean onCallEvent(int mask, String values) {
            if ((mask & 2) != 0) {
                finish();
            } else if ((mask & 1) != 0) {
                finish();
            } else if ((mask & 0x100) != 0) {
                // Only this bit also cancels the shared session before closing; every other branch
                // just finishes.
                callManager.cancel();
                finish();
            } else if ((mask & 0x200) != 0) {
                finish();
            } else if ((mask & 0x400) != 0) {
                finish();
            } else if ((mask & 0x4000) != 0) {
                finish();
            }
            // Returns false in every case, whether or not a bit matched.
            return false;
        }
    };
    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from another activity.
     */
    public static void start(ResponseTxBean inviteBean){
        Intent intent = new Intent(AppBootstrap.getInstance().getAppContext(), IncomingCallTxActivity.class);
        intent.putExtra("inviteBean", inviteBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppBootstrap.getInstance().getAppContext().startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_video_activity_incoming_call_tx, -1, -1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Null when the extra is missing; only the text fill below checks for that.
        inviteBean = (ResponseTxBean) getIntent().getSerializableExtra("inviteBean");

        callManager = VideoChatManager.getInstance().session;

        patientNameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_descripe);

        setClickableItems(R.id.hangup, R.id.acceptcall);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);


        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "bright");
        wakeLock.acquire();

        // timeoutHandler is a field initializer declared further down, so it already exists when
        // onCreate runs; removing first leaves one 90 000 ms timeout pending.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 90 * 1000);

        // 监听的通话事件掩码
        VideoChatManager.getInstance().addListener(callListener, 22291);

        ringtonePlayer = AppUtils
                .createRingtone(AppBootstrap.getInstance().getAppContext());
        if (inviteBean!=null){
            patientNameView.setText(inviteBean.payload.patientName);
            descriptionView.setText("病情描述：" + inviteBean.payload.remark);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        // Clears the timeout so a screen closed by accept or a call event does not later send a
        // reject.
        timeoutHandler.removeMessages(0);
        releaseWakeLock();
        VideoChatManager.getInstance().removeListener(callListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ringtonePlayer != null)
            ringtonePlayer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing player is only recreated; an existing one that is not playing is set to loop,
        // prepared again and restarted.
        if (ringtonePlayer == null)
            ringtonePlayer = AppUtils.createRingtone(AppBootstrap.getInstance().getAppContext());
        else {
            if (!ringtonePlayer.isPlaying()) {
                if(!ringtonePlayer.isLooping()){
                    ringtonePlayer.setLooping(true);
                }
                try {
                    // onPause stops the player, and a stopped MediaPlayer needs prepare before
                    // start; errors are only logged and start is still tried.
                    ringtonePlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ringtonePlayer.start();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hangup) {
            CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(
                    getActivity());
            alertDialogBuilder.setMessage("确认拒绝视频吗？");
            alertDialogBuilder
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder
                    .setPositiveButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // rejectCall does not finish the activity; the screen closes only when
                            // the doctor taps the button of the non-cancelable dialog shown next.
                            rejectCall();
                            dialog.dismiss();
                            showRejectedDialog();
                        }
                    }).create().show();
        } else if (v.getId() == R.id.acceptcall) {
            // Accepting needs PermissionHelper.VIDEO_PERMISSIONS. If they are denied, only a toast is
            // shown and the screen stays.
            if (!AndPermission.hasPermission(getActivity(), PermissionHelper.VIDEO_PERMISSIONS)) {
                PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS)
                        .with(getActivity())
                        .callback(new PermissionHelper.Callback() {
                            @Override
                            public void call(Boolean isGranted) {
                                if (isGranted) {
                                    accept();
                                } else {
                                    ToastUtil.show("拍照或录音权限未获取，拍照或录音功能无法使用");
                                }
                            }
                        }).start();
            } else {
                accept();
            }

        }

    }

    /**
     * 接听视频
     */
    private void accept() {
        // Silences the ringtone, releases the wake lock and cancels the timeout before either
        // video path begins, so neither path can be rejected by the timer.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
        releaseWakeLock();
        timeoutHandler.removeMessages(0);
        String destination = inviteBean.payload.thirdAppVideoConsult;

        // Only the exact string "xyLink" picks the Nemo path; null, empty or any other value goes
        // to TRTC.
        if (!TextUtils.isEmpty(destination) && destination.equals("xyLink")) {
            NemoVideoActivity.start(this, new NemoVideoActivity.OnReadyListener() {
                @Override
                public void onReady() {
                    // The session starts the video only once NemoVideoActivity reports ready,
                    // using the patient name and room id from the invite.
                    callManager.startVideo(inviteBean.payload.patientName, inviteBean.payload.roomId, "");
                }
            });
            // The endpoint is sent and this screen closes right away, without waiting for onReady.
            sendEndpoint();
            finish();
        } else {
            joinTrtcRoom();
        }

    }

    /**
     * Reports which room, patient, doctor and video service this call uses, through the same
     * ConsultSession that receives rejects.
     */
    private void sendEndpoint() {
        RequestTxBean.Endpoint endpointVo = new RequestTxBean.Endpoint();
        endpointVo.roomId = inviteBean.payload.roomId;
        endpointVo.patientUserId = inviteBean.payload.patientUserId;
        endpointVo.doctorUserId = AppSession.doctor.loginId;
        endpointVo.thirdAppVideoConsult = inviteBean.payload.thirdAppVideoConsult;
        callManager.send(endpointVo);
    }

    private void joinTrtcRoom() {
        //获取sdkappid 用户签名
        HttpClient.getInstance().create(ConsultRpcApi.class).userIdSgin(AppSession.doctor.loginId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object data) {
                startTrtc((UseridSignBean) data);
            }

            public void startTrtc(UseridSignBean data) {
                sendEndpoint();
                // Room and app ids are parsed to ints, with null becoming 0: roomId "1234" gives
                // 1234, a null appId gives sdkAppId 0.
                int roomId = inviteBean.payload.roomId != null?Integer.parseInt(inviteBean.payload.roomId):0;
                int sdkAppId = data.appId != null?Integer.parseInt(data.appId):0;
                Intent intent = new Intent(getActivity(), TRTCMainActivity.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("userId", AppSession.doctor.loginId);
                intent.putExtra("customVideoCapture", false);
                intent.putExtra("videoFile", "");
                intent.putExtra("sdkAppId", sdkAppId);
                intent.putExtra("userSig", data.userSig);
                intent.putExtra("orderId", inviteBean.payload.orderId);
                intent.putExtra("thirdAppVideoConsult", inviteBean.payload.thirdAppVideoConsult);
                intent.putExtra("patientUserId", inviteBean.payload.patientUserId);

                // The endpoint has already been sent by this point; the TRTC screen opens and this
                // one closes.
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // The screen stays open after a failed request, with ringtone, wake lock and
                // timeout already cleared by accept, so the doctor can tap accept again.
                ToastUtil.show("接听失败", 1000);
            }
        });

    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back is swallowed so the call must be answered, rejected or left to time out; other keys
        // return false.
        if (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return false;
    }

    private void releaseWakeLock() {
        // Guarded by isHeld because accept, rejectCall, onTimeout and onDestroy can each reach it,
        // and releasing an unheld lock throws.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Not cancelable, so the only way out is the button, which closes both the dialog and this
     * activity.
     */
    private void showRejectedDialog() {
        CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(
                getActivity());
        alertDialogBuilder.setMessage("您已拒绝接听");
        alertDialogBuilder
                .setNegativeButton("好的", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * 拒绝视频 和异常情况
     */
    private void rejectCall() {
        // Sends the same endpoint fields as sendEndpoint, but through reject; it then stops the
        // timer so a second reject cannot follow.
        RequestTxBean.Endpoint mEndPoint = new RequestTxBean.Endpoint();
        mEndPoint.roomId = inviteBean.payload.roomId;
        mEndPoint.patientUserId = inviteBean.payload.patientUserId;
        mEndPoint.thirdAppVideoConsult = inviteBean.payload.thirdAppVideoConsult;
        mEndPoint.doctorUserId = AppSession.doctor.loginId;
        callManager.reject(mEndPoint);
        timeoutHandler.removeMessages(0);
        ringtonePlayer.stop();

        releaseWakeLock();
    }

    /**
     * Sends the same reject as a manual refusal but closes the screen at once, with no
     * confirmation dialog.
     */
    private void onTimeout() {
        RequestTxBean.Endpoint endpointVo = new RequestTxBean.Endpoint();
        endpointVo.roomId = inviteBean.payload.roomId;
        endpointVo.patientUserId = inviteBean.payload.patientUserId;
        endpointVo.thirdAppVideoConsult = inviteBean.payload.thirdAppVideoConsult;
        endpointVo.doctorUserId = AppSession.doctor.loginId;
        ringtonePlayer.stop();
        callManager.reject(endpointVo);
        releaseWakeLock();
        finish();
    }

    /**
     * Message what 0, posted in onCreate, is the only one handled; it runs onTimeout on the main
     * thread.
     */
    Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onTimeout();
                    break;
            }
        }
    };

    @Override
    public Object getInstanceParam(Object param) {
        // Returns null, so this screen hands no parameter back to its base class.
        return null;
    }

    @Override
    public void handle(View view, Object object) {

    }
}
