/*
 * Shows a full-screen incoming call for the XKVideoServLib video service and answers it with
 * accept or refuse. resloveIntent keeps the device tokens and message from the launching Intent.
 * onCreate wakes the screen with a wake lock, arms a 90-second timeout and builds the ringtone,
 * which onResume starts and onPause stops. Hang-up asks for confirmation, accept first checks
 * video permissions, and the timeout refuses by itself. Accept and refuse both stop the ringtone,
 * release the wake lock, send the answer with the target and own device tokens, and finish;
 * onDestroy frees the player and drops any pending timeout.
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
import com.syteza.ngaridoctor.utils.PermissionHelper;
import com.normeno.R;
import com.normeno.call.ConsultSession;
import com.xikang.xksocket.XKVideoServLib;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 来电页面（简视达）
 *
 */
@Route(path = "/videochat/incoming_jss")
public class IncomingCallJssActivity extends SysFragmentActivity {
    private ConsultSession callManager;
    private TextView patientNameView;
    private TextView descriptionView;
    private PowerManager.WakeLock wakeLock;
    private MediaPlayer ringtonePlayer;
    /**
     * Holds the 90-second refusal timer; message what 0 is the only message it sends or handles.
     */
    private TimeoutHandler timeoutHandler;
    private String appId;
    private String deviceToken;
    private String brand;
    /**
     * Passed as the first argument to both acceptVideo and refuseVideo, with deviceToken as the
     * second.
     */
    private String targetDeviceToken;
    private String message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_video_activity_incoming_call_jss, -1, -1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callManager = VideoChatManager.getInstance().session;

        patientNameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_descripe);

        // Routes taps on the hang-up and accept views to onClick below.
        setClickableItems(R.id.hangup, R.id.acceptcall);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);


        // ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is taken. The lock has no
        // timeout and is let go only through releaseWakeLock, on accept, refuse or destroy.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "bright");
        wakeLock.acquire();

        timeoutHandler = new TimeoutHandler(this);
        // Clearing any earlier what-0 message first leaves at most one timeout pending, so an
        // unanswered call is refused once, 90 000 ms after onCreate.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 90 * 1000);

        // The ringtone is only created here; onResume is what starts it playing.
        ringtonePlayer = AppUtils
                .createRingtone(AppBootstrap.getInstance().getAppContext());
        patientNameView.setText(message+"患者");
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        appId = intent.getStringExtra("appId");
        deviceToken = intent.getStringExtra("deviceToken");
        brand = intent.getStringExtra("brand");
        targetDeviceToken = intent.getStringExtra("targetDeviceToken");
        message = intent.getStringExtra("message");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        // A timeout still queued after finish would otherwise call refuseCall on a closed screen;
        // this also covers the accept path, which does not clear it itself.
        this.timeoutHandler.removeMessages(0);
        releaseWakeLock();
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
        // A missing player is only recreated here, not started; an existing one that is not
        // playing is set to loop and restarted.
        if (ringtonePlayer == null)
            ringtonePlayer = AppUtils.createRingtone(AppBootstrap.getInstance().getAppContext());
        else {
            if (!ringtonePlayer.isPlaying()) {
                if(!ringtonePlayer.isLooping()){
                    ringtonePlayer.setLooping(true);
                }
                try {
                    // onPause calls stop, and a stopped MediaPlayer must be prepared again before
                    // start; failures are only logged and start is still attempted.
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
                            // The refusal is sent before the dialog closes; refuseCall also
                            // finishes the activity.
                            refuseCall();
                            dialog.dismiss();
                        }
                    }).create().show();
        } else if (v.getId() == R.id.acceptcall) {
            // Accepting needs PermissionHelper.VIDEO_PERMISSIONS. If they are denied, a toast is shown
            // and the screen stays, still waiting for accept, refuse or timeout.
            if (!AndPermission.hasPermission(getActivity(),
                    PermissionHelper.VIDEO_PERMISSIONS)) {
                PermissionHelper
                        .request(PermissionHelper.VIDEO_PERMISSIONS)
                        .with(getActivity())
                        .callback(new PermissionHelper.Callback() {
                            @Override
                            public void call(Boolean
                                                     isGranted) {
                                if (isGranted) {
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
     * 开始接受视频
     */
    private void acceptCall() {
        // Stops the ringtone and releases the wake lock before sending the acceptance, then closes
        // the screen; the pending timeout is removed later in onDestroy.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
        releaseWakeLock();
        /**
         * 接收简视达
         */
        XKVideoServLib.getInstance().acceptVideo(targetDeviceToken,
                deviceToken, "接受视频");
        finish();
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back is consumed so the call can only be ended by accept, refuse or timeout; every other
        // key returns false and keeps its default handling.
        if (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return false;
    }

    private void releaseWakeLock() {
        // The isHeld check lets this run from accept, refuse and onDestroy in any order, since
        // releasing a lock that is no longer held throws.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * 拒绝视频 和异常情况
     */
    private void refuseCall() {
        /**
         * 拒绝简视达视频
         */
        XKVideoServLib.getInstance().refuseVideo(targetDeviceToken,
                deviceToken, "拒绝视频");
        // Sends the refusal first, then silences the ringtone, lets go of the wake lock and closes
        // the screen.
        ringtonePlayer.stop();
        releaseWakeLock();
        finish();
    }

    private void onTimeout() {
        // A timed-out call takes the same path as a confirmed refusal, without the dialog.
        refuseCall();
    }

    /**
     * Holding the activity only through a WeakReference keeps a delayed message from keeping a
     * destroyed activity in memory; if it has been collected, the message does nothing.
     */
    private static class TimeoutHandler extends Handler {

        private WeakReference<IncomingCallJssActivity> activityRef;

        public TimeoutHandler(IncomingCallJssActivity activity) {
            this.activityRef = new WeakReference<IncomingCallJssActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    IncomingCallJssActivity activity = this.activityRef.get();
                    if (activity != null) {
                        activity.onTimeout();
                    }
                    break;
            }
        }
    }

    @Override
    public Object getInstanceParam(Object param) {
        // Returns null, so this screen hands no parameter back to its base class.
        return null;
    }

    @Override
    public void handle(View view, Object object) {

    }
}
