package com.syteza.ngaridoctor.inquire;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * 推荐医生 from an inquiry's chat (its quick bar's 名片): a doctor chosen from the page's list, and one
 * found by a typed name after a name that matches nobody, each go into the chat as the doctor's 医生名片.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class RecommendDoctorTest {

    private static final String LOGIN = "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说";

    @Test
    public void doctorsOfTheListAndOfTheSearchAreRecommended() throws Exception {
        Host host = new Host();
        host.start();
        steps(host, LOGIN + ";click 咨询;click Cough for three days;click 回复;click 名片;click Chen Yu  主治医师;click 发送");
        String chat = host.screenWith("医生名片");
        assertTrue(chat, chat.contains("咨询详情") && chat.contains("Chen Yu\n  Neurology  Riverside General Hospital\n  医生名片"));

        steps(host, "click 名片;click 搜索医生;type et_search Li Ming;click 搜索");
        assertTrue(host.screen(), host.screenWith("没有找到相关医生").contains("没有找到相关医生"));
        steps(host, "type et_search Zhou;click 搜索;click Zhou Jie;click 发送");
        chat = host.screenWith("Zhou Jie\n  Neurology");
        assertTrue(chat, chat.contains("咨询详情") && chat.contains("Zhou Jie\n  Neurology  Riverside General Hospital\n  医生名片"));
    }

    private static void steps(Host host, String steps) throws Exception {
        for (String step : steps.split(";")) {
            host.step(step);
        }
    }
}
