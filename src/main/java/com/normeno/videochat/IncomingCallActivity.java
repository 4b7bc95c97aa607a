/*
 * Shows the incoming video call screen: it wakes the screen and keeps it on, rings, shows the
 * caller and lets the doctor accept or reject, and declines on its own after 90 seconds. The
 * session shared through VideoChatManager, and its ConnectionInfo.bussType, pick the branch in
 * onCreate, acceptCall, rejectCall and onTimeout. Cloud and todaytodo read p2pCallBean, meetclinic
 * reads conferenceCallBean, and talk reads talkCallBean. callParam is filled by resloveIntent from
 * the extra set in start, and must be present when onCreate reads it. Call events close the
 * screen, and onDestroy releases the ringtone, timeout, listener and wake lock on every way out.
 */
package com.normeno.videochat;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppResources;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.PermissionHelper;
import com.lidroid.xutils.BitmapUtils;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.call.ConsultSession;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.BussnissType;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InComingCallActivityParam;
import com.normeno.nemo.module.JoinBean;
import com.normeno.nemo.module.RejectBean;
import com.normeno.nemo.module.VideoBusinessType;

import java.io.IOException;

public class IncomingCallActivity extends SysFragmentActivity {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView hintView;
    private ImageView hangupButton;
    private ImageView acceptButton;
    /**
     * Created in onCreate, stopped in onPause, restarted in onResume unless the call was accepted,
     * and released in onDestroy.
     */
    private MediaPlayer ringtonePlayer;
    private PowerManager.WakeLock wakeLock;
    /**
     * Read once in onCreate; acceptCall may switch its bussType from one p2p type to the other.
     */
    private ConsultSession callClient;
    /**
     * Evaluated when the activity is constructed, so AppSession.doctor and the user info must
     * already be non-null.
     */
    private EndPoint localEndPoint = new EndPoint(AppSession.doctor.loginId, String.valueOf(AppSession.getInstance().getLoginInfo().getBody().getId()));
    private InComingCallActivityParam callParam;
    /**
     * Keeps onResume from restarting the ringtone after the call was accepted, since a p2p accept
     * leaves this screen open.
     */
    private boolean callAccepted;

    private CallListener2 callListener = new CallListener2() {
        @Override
        public boolean onCallEvent(final int reason, String descrip) {
            // The first bit set, in this order, decides, and only 0x100 also hangs up the session.
            // For example, reason 0x110 matches 0x10 first and closes without hanging up, while a
            // reason with none of these bits leaves the screen open. The listener always returns
            // false.
            if ((reason & 0x10) != 0) {
                //此处一定要在主线程中关闭本页面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else if ((reason & 0x2) != 0) {
                finish();
            } else if ((reason & 0x1) != 0) {
                finish();
            } else if ((reason & 0x100) != 0) {
                callClient.hangUp();
                finish();
            } else if ((reason & 0x200) != 0) {
                finish();
            } else if ((reason & 0x400) != 0) {
                finish();
            } else if ((reason & 0x1000) != 0) {
                finish();
            }

            return false;
        }
    };

    public static void start(InComingCallActivityParam param) {
        Intent intent = new Intent(AppBootstrap.getInstance().getAppContext(), IncomingCallActivity.class);
        intent.putExtra("inviteBean", param);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppBootstrap.getInstance().getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,
                R.layout.ngr_video_activity_incoming_call, -1, -1);

        // Keeps the display on while this window is visible, in addition to the wake lock that
        // turned it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callClient = VideoChatManager.getInstance().session;
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        hangupButton = (ImageView) findViewById(R.id.hangup);
        acceptButton = (ImageView) findViewById(R.id.acceptcall);
        hintView = (TextView) findViewById(R.id.hint);

        setClickableItems(new int[]{R.id.hangup, R.id.acceptcall});

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Wakes and brightens the screen. It is released only by releaseWakeLock, on accept,
        // reject, timeout or destroy.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wakeLock.acquire();

        //90秒钟没有应答，自动挂断
        timeoutHandler.removeMessages(0);
        // Clearing first leaves only one pending timeout; message 0 reaches timeoutHandler after
        // 90000 ms and calls onTimeout.
        timeoutHandler.sendEmptyMessageDelayed(0, 90 * 1000);
        BitmapUtils bitmapUtils = AppResources.getBitmapUtils(AppBootstrap.getInstance().getAppContext());
        // Both p2p types show the caller from outDoc. A bussType outside these four leaves the
        // hint, name and avatar as the layout sets them.
        if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD || callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO) {
            hintView.setText(getResources().getString(R.string.ngr_video_videochat_invitehint_clinic));
            nameView.setText(callParam.p2pCallBean.payload.outDoc.doctorName);

            if (!StringUtils.isEmpty(callParam.p2pCallBean.payload.outDoc.photo)) {
                bitmapUtils .configDefaultLoadingImage(R.drawable.doctor_male_round);
                bitmapUtils .configDefaultLoadFailedImage(R.drawable.doctor_male_round);
                // The avatar URL is Config.pushHost, then the photo path, then the avatar size
                // suffix. The default round image shows while it loads and if the load fails.
                bitmapUtils .display(avatarView, Config.pushHost + callParam.p2pCallBean.payload.outDoc.photo+ SysImageSizeConfig.DoctorAvatar);
            } else {
                avatarView.setImageResource(R.drawable.doctor_male_round);
            }
        } else if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
            hintView.setText(getResources().getString(R.string.ngr_video_videochat_invitehint_consultation));
            nameView.setText(callParam.conferenceCallBean.payload.doctorName);
            if (!StringUtils.isEmpty(callParam.conferenceCallBean.payload.avatar)) {
                bitmapUtils .configDefaultLoadingImage(R.drawable.doctor_male_round);
                bitmapUtils .configDefaultLoadFailedImage(R.drawable.doctor_male_round);
                bitmapUtils .display(avatarView, Config.pushHost + callParam.conferenceCallBean.payload.avatar + SysImageSizeConfig.DoctorAvatar);
            } else {
                avatarView.setImageResource(R.drawable.doctor_male_round);
            }
        }else if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK){
            hintView.setText(getResources().getString(R.string.ngr_video_videochat_invite_hint_talk));
            nameView.setText(callParam.talkCallBean.payload.doctorName);
            if (!StringUtils.isEmpty(callParam.talkCallBean.payload.avatar)) {
                bitmapUtils .configDefaultLoadingImage(R.drawable.doctor_male_round);
                bitmapUtils .configDefaultLoadFailedImage(R.drawable.doctor_male_round);
                bitmapUtils .display(avatarView, Config.pushHost + callParam.talkCallBean.payload.avatar + SysImageSizeConfig.DoctorAvatar);
            } else {
                avatarView.setImageResource(R.drawable.doctor_male_round);
            }
        }
        // Registered once the views and callParam are ready, and removed in onDestroy.
        VideoChatManager.getInstance().addListener(callListener, 5907);
        ringtonePlayer = AppUtils.createRingtone(AppBootstrap.getInstance().getAppContext());

        if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO ||
                callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // When the keyguard is showing during a p2p call, the lock screen route is also
            // opened, with the caller's userId and name and type 0.
            if (km.inKeyguardRestrictedInputMode()) {
                String userId = callParam.p2pCallBean.payload.outDoc.userId;
                String doctorName = callParam.p2pCallBean.payload.outDoc.doctorName;
                ARouter.getInstance().build("/videochat/lockscreen").withSerializable("userId", userId).withSerializable("doctorName", doctorName).withSerializable("type", 0).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(getActivity());
            }
        }

    }

    @Override
    public void resloveIntent(Intent i) {
        // Reads back the serializable extra that start stores under inviteBean.
        callParam = (InComingCallActivityParam) i.getSerializableExtra("inviteBean");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        // 取消超时
        timeoutHandler.removeMessages(0);
        VideoChatManager.getInstance().removeListener(callListener);
        // Releases the wake lock for exits that don't release it themselves, such as a finish from
        // callListener.
        releaseWakeLock();
        ActivityNavigator.finishActivity(NgariLSActivity.class);
    }

    @Override
    public Object getInstanceParam(Object view) {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ringtonePlayer != null) {
            // Ringing stops whenever the screen leaves the foreground, but the timeout keeps
            // running.
            ringtonePlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null player gets a new one here, but it is not started in this call.
        if (ringtonePlayer == null) {
            ringtonePlayer = AppUtils.createRingtone(AppBootstrap.getInstance().getAppContext());
        } else if (!callAccepted && !ringtonePlayer.isPlaying()) {
            // After stop() from onPause, the player must be prepared again before
            // start(). A failed prepare is only logged, and start() is still attempted.
            if (!ringtonePlayer.isLooping()) {
                ringtonePlayer.setLooping(true);
            }
            try {
                ringtonePlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ringtonePlayer.start();
        }
    }


    @Override
    public void handle(View v, Object data) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hangup) {
            rejectCall();
        } else if (v.getId() == R.id.acceptcall) {
            // Without video permissions, they are requested first and the call is accepted only if
            // they are granted. On denial a toast appears and the screen stays open until reject
            // or timeout.
            if (!com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), PermissionHelper.VIDEO_PERMISSIONS)) {
                PermissionHelper.request(PermissionHelper.VIDEO_PERMISSIONS).with(getActivity()).callback(new PermissionHelper.Callback() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            acceptCall();
                        } else {
                            ToastUtil.show("拍照或录音权限未获取，拍照或录音功能无法使用");
                        }
                    }
                }).start();
            } else {
                acceptCall();
            }
        }
    }

    /**
     * Ringing, the wake lock and the timeout stop first. For p2p calls this screen stays open,
     * closed only by a call event.
     */
    private void acceptCall() {
        callAccepted = true;
        timeoutHandler.removeMessages(0);
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
        releaseWakeLock();
        // For p2p, both types join with the sessionId and type 1, then bussType is set from the
        // payload type: APPOINTMENT becomes TODAYTODO and ONLINE becomes CLOUD. Any other payload
        // type joins nothing and leaves the screen open, silent and without a timeout.
        if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD || callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO) {
            if (callParam.p2pCallBean.payload.type == BussnissType.APPOINTMENT.value()) {
                JoinBean.JoinData joinData = new JoinBean.JoinData();
                joinData.ssid = callParam.p2pCallBean.payload.sessionId;
                joinData.type = 1;
                callClient.joinP2p(joinData);
                callClient.getConnectionInfo().bussType = ConnectionInfo.BussType.TYPE_TODAYTODO;
            } else if (callParam.p2pCallBean.payload.type == BussnissType.ONLINE.value()) {
                JoinBean.JoinData joinData = new JoinBean.JoinData();
                joinData.ssid = callParam.p2pCallBean.payload.sessionId;
                joinData.type = 1;
                callClient.joinP2p(joinData);
                callClient.getConnectionInfo().bussType = ConnectionInfo.BussType.TYPE_CLOUD;
            }
        } else if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
            // The numeric part of the session id goes to MeetClinicCallback, so
            // nemo_meetclinic_123 gives 123; a remainder that isn't a number makes Integer.valueOf
            // throw. joinMeeting itself uses the payload's roomNumber.
            String roomNumber = callParam.conferenceCallBean.payload.session.id.replace("nemo_meetclinic_", "");
            // joinMeeting waits until NemoVideoActivity reports it is ready. This screen finishes
            // right after starting it, while the listener keeps using callParam and callClient.
            NemoVideoActivity.start(IncomingCallActivity.this, new NemoVideoActivity.OnReadyListener() {
                @Override
                public void onReady() {
                    callClient.joinMeeting(AppSession.doctor.getName(), callParam.conferenceCallBean.payload.roomNumber, callParam.conferenceCallBean.payload.roompwd, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                }
            }, new MeetClinicCallback(IncomingCallActivity.this, Integer.valueOf(roomNumber)));
            finish();
        } else if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK){
            // Talk calls pass the session id as busId with the TALK type, in place of a meet
            // clinic callback.
            final CommonDataBean bean = new CommonDataBean();
            bean.type = VideoBusinessType.TALK.getType();
            bean.busId = callParam.talkCallBean.payload.session.id;
            NemoVideoActivity.start(IncomingCallActivity.this, new NemoVideoActivity.OnReadyListener() {
                @Override
                public void onReady() {
                    callClient.joinMeeting(AppSession.doctor.getName(), callParam.talkCallBean.payload.roomNumber, callParam.talkCallBean.payload.roompwd, bean,ConnectionInfo.BussType.TYPE_TALK);
                }
            });
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen can't be dismissed without a choice; other keys return
        // false without calling super.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private void releaseWakeLock() {
        // Called from accept, reject, timeout and destroy. The isHeld check matters because
        // releasing a lock that isn't held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void rejectCall() {
        ringtonePlayer.stop();
        // A p2p rejection goes to the caller's userId and tokenId, with the sessionId and a
        // localized reason; meetclinic and talk send rejectInvite for the doctor's own loginId.
        if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD || callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO) {
            EndPoint endPoint = new EndPoint();
            endPoint.userId = callParam.p2pCallBean.payload.outDoc.userId;
            endPoint.tokenId = callParam.p2pCallBean.payload.outDoc.tokenId;
            RejectBean.RejectData rejectData = new RejectBean.RejectData();
            rejectData.reason = getString(R.string.ngr_video_otherpeer_reject_hint);
            rejectData.ssid = callParam.p2pCallBean.payload.sessionId;
            callClient.rejectP2p(endPoint, rejectData);
        } else if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
            callClient.rejectInvite(new EndPoint(AppSession.doctor.loginId, null), "user reject");
        } else if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
            callClient.rejectInvite(new EndPoint(AppSession.doctor.loginId, null), "user reject");
        }
        // Releasing the ringtone and cancelling the timeout are left to onDestroy, which finish()
        // leads to.
        releaseWakeLock();
        finish();
    }

    private void onTimeout() {
        ringtonePlayer.stop();
        // Meetclinic and talk decline the invite just as rejectCall does. Any other type,
        // including both p2p types, hangs up the session instead of sending rejectP2p.
        if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {//如果是meetclinic,超时应该告诉服务器
            callClient.rejectInvite(new EndPoint(AppSession.doctor.loginId, null), "user reject");
        } else if (callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK){
            callClient.rejectInvite(new EndPoint(AppSession.doctor.loginId, null), "user reject");
        } else {
            callClient.hangUp();
        }
        releaseWakeLock();
        finish();
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it uses
     * the main thread's Looper and onTimeout runs on the main thread.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                onTimeout();
            }
        }
    };
}
