package com.syteza.ngaridoctor.inquire;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.home.UnfinishedTasksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 ignores the phone consultation of 未结束任务: its detail closes, and the list and its
 * count are one less, also after leaving the list and coming back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class IgnoreTaskTest {

    @Test
    public void ignoredTaskLeavesTheList() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 消息".split(";")) {
            host.step(step);
        }
        int tasks = Integer.parseInt(host.screenWith("未结束任务(").replaceAll("(?s).*未结束任务\\((\\d+)\\).*", "$1"));
        host.step("click 未结束任务(" + tasks + ")");
        // oldest first, where the phone consultation's row shows without scrolling
        host.step("click right_image");
        host.step("click 电话咨询");
        host.step("click 忽略");

        String list = host.screenWith("未结束任务(" + (tasks - 1) + ")");
        assertTrue(list, host.current() instanceof UnfinishedTasksActivity && !list.contains("电话咨询"));
        host.step("back");
        host.step("click 未结束任务(" + (tasks - 1) + ")");
        list = host.screenWith("未结束任务(" + (tasks - 1) + ")");
        assertTrue(list, host.current() instanceof UnfinishedTasksActivity && !list.contains("电话咨询"));
    }
}
