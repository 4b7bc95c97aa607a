package com.syteza.ngaridoctor.examine;

import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The details of the logged-in doctor 101's requests, the chest CT of Liu Qiang and the blood test
 * of Zhao Min, each cancelled from its detail with a reason; a second cancel is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ExamineRecordTest {
    private Host host;

    @Before
    public void logIn() throws Exception {
        host = Host.loggedIn();
    }

    @Test
    public void doctorCancelsTheCheckFromItsDetail() throws Exception {
        cancel("/examine/examedetail");
        // the server's answer closes the reasons
        host.until(() -> !(host.current() instanceof ExamineCancleActivity)
                && StandinServer.find("checkRequests", "checkRequestId", 1).get("status").getAsInt() == 9);

        JsonObject check = StandinServer.find("checkRequests", "checkRequestId", 1);
        assertEquals(host.screen(), 9, check.get("status").getAsInt());
        assertEquals("患者临时来不了，需要取消", check.get("cancelResean").getAsString());
        assertNotEquals(host.screen(), ExamineCancleActivity.class, host.current().getClass());
    }

    @Test
    public void doctorCancelsTheLabTestOnce() throws Exception {
        cancel("/examine/exametestdetail");
        // the server's answer closes the reasons
        host.until(() -> !(host.current() instanceof ExamineCancleActivity)
                && StandinServer.find("labRecords", "labRecordId", 1).get("status").getAsInt() == 9);
        JsonObject lab = StandinServer.find("labRecords", "labRecordId", 1);
        assertEquals(host.screen(), 9, lab.get("status").getAsInt());
        assertEquals("患者临时来不了，需要取消", lab.get("cancelResean").getAsString());

        ExamineCancleActivity.start(host.current(), 1, 1);
        host.settle(2000);
        ListView reasons = (ListView) host.find("lv");
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        host.step("click btn_confirm");
        host.screenWith("该申请单当前状态不能取消");
        assertEquals(ExamineCancleActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("该申请单当前状态不能取消"));
    }

    @Test
    public void labTestWithItsReportOutOffersTheReport() throws Exception {
        JsonObject lab = StandinServer.find("labRecords", "labRecordId", 1);
        JsonObject before = lab.deepCopy();
        // the blood test's report is out
        lab.addProperty("status", 5);
        lab.addProperty("statusName", "已出报告");
        try {
            ARouter.getInstance().build("/examine/exametestdetail").withInt("checkRequestId", 1).navigation(host.current());
            host.screenWith("查看报告");
            host.step("click 查看报告");
            // the hospital of the seed has no report service
            assertEquals(host.screen(), "该医院暂未开通报告服务", ShadowToast.getTextOfLatestToast());
        } finally {
            lab.addProperty("status", before.get("status").getAsInt());
            lab.add("statusName", before.get("statusName"));
        }
    }

    /** Opens the record's detail by its route, finds it and cancels it with the second reason. */
    private void cancel(String detail) throws Exception {
        ARouter.getInstance().build(detail).withInt("checkRequestId", 1).navigation(host.current());
        host.screenWith(detail.endsWith("testdetail") ? "Blood routine" : "Chest CT");
        assertTrue(host.screen(), host.screen().contains(detail.endsWith("testdetail") ? "Blood routine" : "Chest CT"));
        host.step("click btn_yuyue");
        ListView reasons = (ListView) host.find("lv");
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        host.step("click btn_confirm");
    }
}
