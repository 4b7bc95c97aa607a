package com.normeno.videochat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.remoteclinic.ReplySummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Video call from the cloud clinic desk: doctor 101 calls the requesting doctor (102) of the
 * patient lined up for today's clinic, who answers, and the video screen opens; hanging up asks
 * whether the clinic is done, and 完成就诊 with a summary (refused while empty) moves the clinic to
 * the history as 已完成.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class DeskVideoCallTest {

    @Test
    public void answeredCallEndsTheClinicWithItsSummary() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click 云门诊");
        host.step("click 呼叫");
        host.step("click 知道了");
        host.find("挂断");
        assertEquals(host.screen(), NemoVideoActivity.class, host.current().getClass());

        host.step("click 挂断");
        host.step("click 完成就诊");
        host.step("click 提交");
        assertEquals(host.screen(), ReplySummaryActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("toast: 请填写小结"));
        host.step("type et_summary 血压平稳，继续服药，两周后复诊。");
        host.step("click 提交");
        host.step("click 历史记录");

        String screen = host.screenWith("Zhao Min");
        String records = screen.substring(screen.indexOf("已完成"));
        assertTrue(screen, records.startsWith("已完成\n  已完成\n"));
        assertFalse(screen, records.contains("未完成"));
    }
}
