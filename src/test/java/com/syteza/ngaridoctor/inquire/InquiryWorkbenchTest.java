package com.syteza.ngaridoctor.inquire;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inquiry workbench: the doctor's pending inquiry shows with its patient and question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class InquiryWorkbenchTest {

    @Test
    public void workbenchListsThePendingInquiry() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        host.settle(1000);

        ARouter.getInstance().build("/inquire/main").navigation();
        host.screenWith("Cough for three days");
        assertTrue(host.screen(), host.screen().contains("Zhao Min") && host.screen().contains("Cough for three days"));
    }
}
