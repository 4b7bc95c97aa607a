package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Net clinic: the detail shows the patient and the running clinic; finishing it leaves it done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class NetClinicTest {

    @Test
    public void detailThenFinish() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        // the login's answer: the detail loads with its session
        host.until(() -> AppSession.doctor != null);

        ARouter.getInstance().build("/inquire/netclinic/detail").withInt("clinicID", 41).navigation();
        host.screenWith("No allergies");
        assertTrue(host.screen(), host.screen().contains("Liu Qiang") && host.screen().contains("门诊中")
                && host.screen().contains("No allergies"));
        host.step("click btn_finish");
        // the finish's answer: the detail reloads
        host.screenWith("已完成");

        Activity finished = host.current();
        ARouter.getInstance().build("/inquire/netclinic/detail").withInt("clinicID", 41).navigation();
        host.until(() -> host.current() != finished && host.screen().contains("已完成"));
        assertTrue(host.screen(), host.screen().contains("已完成"));
    }
}
