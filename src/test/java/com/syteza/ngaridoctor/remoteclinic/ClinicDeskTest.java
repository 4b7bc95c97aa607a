package com.syteza.ngaridoctor.remoteclinic;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote clinic desk: today's clinic shows with its patient and the doctor at the other end; a
 * section's title opens no order; the history's 已完成 tab keeps its records after a summary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ClinicDeskTest {

    @Test
    public void deskShowsTodaysClinic() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        host.until(() -> AppSession.doctor != null);
        host.settle(1000);

        ARouter.getInstance().build("/remoteclinic/main").navigation();
        host.screenWith("Zhao Min");
        assertTrue(host.screen(), host.screen().contains("Zhao Min"));
    }

    @Test
    public void aSectionTitleOpensNoOrder() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/remoteclinic/main").navigation(host.current());
        host.screenWith("Liu Qiang");
        host.step("click 今日申请");
        assertTrue(host.screen(), host.current() instanceof CloudClinicMainActivity);
    }

    @Test
    public void theCompletedTabKeepsItsRecordsAfterASummary() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/remoteclinic/main").navigation(host.current());
        for (String step : "click 历史记录;click 已完成;click Zhao Min;click 填写门诊小结;type et_summary 心电图正常，一个月后复查。;click 提交;back".split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("Liu Qiang").contains("Zhao Min"));
    }

    @Test
    public void aLinedUpRequestInVisitOpensItsOrder() throws Exception {
        Host host = Host.loggedIn();
        // the seed's queue, lined up by doctor 101 this time, with its clinic in visit
        JsonObject queue = StandinServer.find("cloudQueues", "id", 801);
        queue.addProperty("requestDoctor", 101);
        queue.addProperty("targetDoctor", 102);
        queue.addProperty("queueStatus", 1);
        StandinServer.find("cloudClinics", "appointRecordId", 501).addProperty("clinicStatus", 1);
        ARouter.getInstance().build("/remoteclinic/main").navigation(host.current());
        host.screenWith("Zhao Min");
        host.step("click 就诊");
        assertTrue(host.screen(), host.current() instanceof AppointOrderDetailActivity);
    }
}
