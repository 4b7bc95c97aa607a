/*
 * Logs doctor 101 in through the app's screens and opens 未结束任务. It checks the default order
 * against the seed's task dates, counted from today, then switches the order and checks the rows
 * again. Last, it opens the phone consultation's detail.
 */
package com.syteza.ngaridoctor.home;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.inquire.InquireDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 未结束任务 of doctor 101 opens newest first under 时间倒序; its sort lists the tasks oldest first and reads
 * 时间正序; the pending phone consultation's row (电话咨询, its patient, the time booked) shows among the
 * others and opens the consultation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class UnfinishedTasksTest {

    @Test
    public void tasksSortBothWaysAndThePhoneConsultationOpens() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 消息".split(";")) {
            host.step(step);
        }
        // The regex keeps the label 未结束任务(N) whole, because N depends on which of the seed's
        // businesses are still open.
        host.step("click " + host.screenWith("未结束任务(").replaceAll("(?s).*(未结束任务\\(\\d+\\)).*", "$1"));
        // Waits until 病情概要 shows before the order is read.
        String newest = host.screenWith("病情概要");
        // Newest first: the count's closing bracket, then the sort label, then today's 在线续方 as the
        // first row.
        assertTrue(newest, newest.contains(")\n  时间倒序\n  在线续方\n  " + LocalDate.now()));

        host.step("click right_image");
        String oldest = host.screenWith("时间正序\n  转诊");
        // Oldest first: Sun Hui's transfer, dated five days back, heads the list.
        assertTrue(oldest, oldest.contains("时间正序\n  转诊\n  " + LocalDate.now().minusDays(5) + "\n  Sun Hui"));
        assertTrue(oldest, oldest.contains("电话咨询\n  " + LocalDate.now().minusDays(2) + "\n  Liu Qiang\n  男  "));
        // The phone consultation's row, two days old, also carries the time booked (tomorrow at
        // 10:00) and the patient's description.
        assertTrue(oldest, oldest.contains("\n  预约时间:" + LocalDate.now().plusDays(1) + " 10:00:00\n  病情描述:Chest tightness at night, please call me"));

        host.step("click 电话咨询");
        host.until(() -> host.current() instanceof InquireDetailActivity && host.screen().contains("Chest tightness at night"));
        assertEquals(host.screen(), InquireDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("电话咨询详情\n  拒绝\n  Liu Qiang"));
    }
}
