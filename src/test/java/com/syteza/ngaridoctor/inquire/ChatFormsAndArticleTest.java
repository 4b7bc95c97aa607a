/*
 * Logs doctor 101 in through Host steps, opens an inquiry's chat, and from its "+" menu sends two
 * ticked forms and then an article. The test reads the chat screen after each send. All steps run
 * on one Host, so each step acts on the screen the previous one left.
 */
package com.syteza.ngaridoctor.inquire;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * An inquiry's chat "+": 预检表 lists the hospital's forms and sends the two ticked into the chat;
 * then 文章 sends the chosen article, which shows in the chat and opens from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ChatFormsAndArticleTest {

    /**
     * Login steps, separated by ";" like every step string that steps splits.
     */
    private static final String LOGIN = "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说";

    @Test
    public void twoFormsAndAnArticleAreSent() throws Exception {
        Host host = new Host();
        host.start();
        steps(host, LOGIN + ";click 咨询;click Cough for three days;click 回复;click btn_more"
                + ";click 预检表;click checkBox;click checkBox#2;click 发送（2)");
        // screenWith waits for the chat screen's title before its text is checked.
        String chat = host.screenWith("咨询详情");
        assertTrue(chat, chat.contains("Diabetes self-check") && chat.contains("Sleep quality scale") && !chat.contains("在线在线"));

        steps(host, "click 文章;click 高血压患者的日常饮食;click 发送");
        // Sending is answered later, so the test polls until the chat shows the article's title.
        host.until(() -> host.screen().contains("咨询详情") && host.screen().contains("高血压患者的日常饮食"));
        chat = host.screen();
        assertTrue(chat, chat.contains("咨询详情") && chat.contains("高血压患者的日常饮食"));

        host.step("click 高血压患者的日常饮食");
        assertTrue(host.screen(), host.screenWith("资讯详情").contains("资讯详情"));
    }

    /**
     * Runs each ";"-separated step in order on the same Host.
     */
    private static void steps(Host host, String steps) throws Exception {
        for (String step : steps.split(";")) {
            host.step(step);
        }
    }
}
