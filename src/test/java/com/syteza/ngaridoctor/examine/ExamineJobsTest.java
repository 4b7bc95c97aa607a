package com.syteza.ngaridoctor.examine;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Examination records: the logged-in doctor 101 opens his check requests and finds the chest CT
 * he requested for Liu Qiang, with its status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ExamineJobsTest {

    @Test
    public void requestedChecksAreListed() throws Exception {
        Host host = new Host();
        // the start-up work that the app posts to its main thread runs before the first screen
        shadowOf(Looper.getMainLooper()).idle();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        host.settle(2000);

        ARouter.getInstance().build("/examine/main").navigation(host.current());
        host.settle(3000);

        assertEquals(ExamineRecordActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Liu Qiang"));
        assertTrue(host.screen(), host.screen().contains("待检查"));
    }
}
