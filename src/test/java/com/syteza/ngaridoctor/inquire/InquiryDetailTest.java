package com.syteza.ngaridoctor.inquire;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answering an inquiry: its detail shows the patient and the question; an inquiry that does not
 * exist shows the load-failed message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class InquiryDetailTest {

    private Host open(int consultId) {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        // the login's answer: the detail loads with its session
        host.until(() -> AppSession.doctor != null);
        ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", consultId)
                // ARouter keeps the first test's application; each test opens from its own
                .navigation(RuntimeEnvironment.getApplication());
        host.until(() -> host.current() != null);
        return host;
    }

    @Test
    public void detailShowsPatientAndQuestion() throws Exception {
        Host host = open(31);
        host.until(() -> host.screen().contains("Zhao Min") && host.screen().contains("Cough for three days"));
        assertTrue(host.screen(), host.screen().contains("Zhao Min") && host.screen().contains("Cough for three days"));
    }

    @Test
    public void missingInquiryFailsToLoad() throws Exception {
        Host host = open(999);
        String failed = host.current().getString(R.string.ngr_inquire_huoqushibai);
        host.screenWith("toast: " + failed);
        assertTrue(host.screen(), host.screen().contains("toast: " + failed) && !host.screen().contains("Zhao Min"));
    }
}
