/*
 * Logs doctor 101 in through the app's own screens and opens 未结束任务, then sorts it oldest first. It
 * refuses the pending phone consultation with a reason, then goes back and reads the list again.
 */
package com.syteza.ngaridoctor.home;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static org.junit.Assert.assertTrue;

/**
 * 未结束任务 under 时间正序: a task opened and refused from there, the list that comes back still reads
 * 时间正序 and lists the tasks oldest first, without the refused one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class UnfinishedTasksOrderTest {

    @Test
    public void oldestFirstStaysAfterBack() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 消息".split(";")) {
            host.step(step);
        }
        // The task count depends on the seed, so the entry's whole label is read off the screen
        // and clicked as it stands.
        host.step("click " + host.screenWith("未结束任务(").replaceAll("(?s).*(未结束任务\\(\\d+\\)).*", "$1"));
        host.step("click right_image");
        host.screenWith("时间正序\n  转诊");
        host.step("click 电话咨询");
        host.step("click 拒绝");
        host.step("type et_reason 今晚不在医院");
        host.step("click 确定");
        // Waits for the server's answer to the refusal before going back.
        host.screenWith("已拒绝");
        host.step("back");

        // The list comes back after back, so until waits, up to 15 s, for the phone consultation
        // to leave it before the list is read.
        host.until(() -> host.current() instanceof UnfinishedTasksActivity && !host.screen().contains("电话咨询"));
        String list = host.screen();
        assertTrue(list, !list.contains("电话咨询") && list.contains("时间正序\n  转诊\n  " + LocalDate.now().minusDays(5) + "\n  Sun Hui"));
    }
}
