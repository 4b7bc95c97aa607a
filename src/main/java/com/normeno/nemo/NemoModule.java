/*
 * Wires the video feature into the app's module lifecycle, and only login and logout do any work.
 * Login sets NemoConfig.prefix from the doctor id and registers the logged-in doctor with
 * VideoChatManager under the role "doctor". Logout sets the session's call status to 0 and then
 * releases the manager.
 */
package com.normeno.nemo;

import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;
import com.syteza.ngaridoctor.AppSession;
import com.normeno.videochat.VideoChatManager;

@Module("ngr_video")
public class NemoModule implements ModuleLifecycle {

    @Override
    public void onCreate() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onLogin() {
        NemoConfig.prefix = "nemo_" + AppSession.doctor.doctorId;
        VideoChatManager.getInstance().register(AppSession.doctor.loginId, String.valueOf(AppSession.getInstance().getLoginInfo().getBody().getId()), "doctor");

    }

    @Override
    public void onLogout() {
        VideoChatManager.getInstance().session.setCallStatus(0);
        VideoChatManager.getInstance().release();
    }

    @Override
    public void onRestore() {

    }
}
