package com.normeno.videochat;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.normeno.call.ConsultSession;
import com.syteza.ngaridoctor.AppSession;

/**
 * Opened when the called doctor accepts a cloud clinic call: takes this doctor into the video of
 * the accepted session (ssId).
 */
@Route(path = "/videochat/apply")
public class VideoApplyActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String ssId = getIntent().getStringExtra("ssId");
        final ConsultSession session = VideoChatManager.getInstance().session;
        session.getConnectionInfo().sessionId = ssId;
        NemoVideoActivity.start(this, new NemoVideoActivity.OnReadyListener() {
            @Override
            public void onReady() {
                session.joinMeeting(AppSession.doctor.getName(), ssId, "", session.getConnectionInfo().bussType);
            }
        });
        finish();
    }
}
