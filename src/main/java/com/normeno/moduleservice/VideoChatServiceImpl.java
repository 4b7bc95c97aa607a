/*
 * Routed service that opens a talk video from a notification. If the shared ConsultSession is
 * already calling, it shows a toast and stops. Otherwise it marks the session as calling and
 * builds talk-type business data carrying busId. It then opens the video screen, and only when
 * that screen reports ready does it join the meeting. The join uses the logged-in doctor's name,
 * the call id and the password.
 */
package com.normeno.moduleservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.ToastUtil;
import com.normeno.R;
import com.normeno.call.ConsultSession;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.VideoBusinessType;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoChatManager;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.moduleservice.VideoChatService;

/**
 * Opens the video call a notification invites the doctor to.
 */
@Route(path = "/video/videochatservice")
public class VideoChatServiceImpl implements VideoChatService {

    /**
     * Nothing to set up.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void startActivity(Context context, String callName, final String videoCallId, final String password, Integer busId) {
        final ConsultSession session = VideoChatManager.getInstance().session;
        if (session.isCalling()) {
            ToastUtil.show(R.string.ngr_video_toast_in_video);
            return;
        }
        // Marked before the screen opens, so a second notification tapped in the meantime is
        // refused by the check above.
        session.setCalling(true);
        final CommonDataBean data = new CommonDataBean();
        data.type = VideoBusinessType.TALK.getType();
        // A null busId becomes the string "null".
        data.busId = String.valueOf(busId);
        NemoVideoActivity.start(context, new NemoVideoActivity.OnReadyListener() {
            @Override
            public void onReady() {
                // Joining waits for onReady, so the meeting starts only once the video screen
                // exists to show it.
                session.joinMeeting(AppSession.doctor.getName(), videoCallId, password, data, ConnectionInfo.BussType.TYPE_TALK);
            }
        });
    }
}
