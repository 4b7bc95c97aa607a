/*
 * Runs doctor 102's phone follow-up through the UI from the first screen: login, the 电话随访 form for
 * a known patient, the choice of a form, then the call. The form page's address is checked against
 * the server URL that StandinServer publishes as a system property. After 呼叫 the test waits for
 * both the on-screen notice and a followPhoneChats record, then reads that record by mpiId.
 */
package com.syteza.ngaridoctor.patient;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 102's phone follow-up of 郑浩: the chosen form opens at the server's form address, and
 * 呼叫 has the server ring both phones and saves the call with the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class PhoneFollowUpCallTest {

    @Test
    public void callIsPlacedAndSaved() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 关闭",
                "click 患者", "click 电话随访", "type et_name 郑浩", "type et_phone 13900000007", "click 下一步", "click 确定", "click Diabetes self-check"}) {
            host.step(step);
        }
        // The expected prefix is built from the URL the run publishes, so the check holds whatever
        // address the server got.
        String page = "page: " + System.getProperty(StandinServer.URL_PROPERTY) + "files/assess.html?";
        assertTrue(host.screen(), host.screenWith(page).contains(page));

        host.step("click 拨打电话");
        host.step("click 呼叫");

        // Waiting on both conditions keeps the record lookup below from running before the chat is
        // saved.
        host.until(() -> host.screen().contains("已提交，请等待对方接收") && StandinServer.data().has("followPhoneChats"));
        assertTrue(host.screen(), host.screen().contains("已提交，请等待对方接收"));
        JsonObject saved = StandinServer.find("followPhoneChats", "mpiId", "p007");
        // The saved record must hold a1 as its message and 102 as the calling doctor.
        assertEquals("a1", saved.get("message").getAsString());
        assertEquals(102, saved.get("chatDoctor").getAsInt());
    }
}
