package com.syteza.ngaridoctor.inquire;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.home.UnfinishedTasksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 accepts the phone consultation of 未结束任务; 结束 before any call says that he has not
 * spoken with the patient yet; 拨打电话 offers the call and 呼叫 has the server ring the patient; 结束
 * then asks whether the call has ended, and 是 ends it: the detail reads 已结束 with the options of a
 * completed one, and 未结束任务 lists it no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class PhoneConsultationCallTest {

    @Test
    public void acceptedConsultationIsCalledAndEnded() throws Exception {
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
        host.step("click 接收");
        host.step("click 结束");
        host.screenWith("您还未与患者通话");
        host.step("click 确定");
        host.step("click 拨打电话");
        host.screenWith("点击呼叫后，平台将为您接通患者的电话，请留意来电");
        host.step("click 呼叫");
        host.step("click 结束");
        host.screenWith("通话是否已结束？");
        host.step("click 是");

        String ended = host.screenWith("已结束");
        assertTrue(ended, ended.contains("电话咨询详情") && ended.contains("处方") && !ended.contains("拨打电话"));
        host.step("back");
        String list = host.screenWith("未结束任务(" + (tasks - 1) + ")");
        assertTrue(list, host.current() instanceof UnfinishedTasksActivity && !list.contains("电话咨询"));
    }
}
