package com.syteza.ngaridoctor.patient;

import android.widget.ToggleButton;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 自动回复 from 患者 → 管理设置: a phrase picked from 选择常用语 joins the doctor's words, and 保存
 * keeps the reply on (已开启自动发送).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReplySettingsTest {

    @Test
    public void pickedPhraseIsSavedWithTheWords() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说",
                "click 患者", "click 管理设置", "click ll_open", "click tb_state", "type edtcontent 您好，"}) {
            host.step(step);
        }
        host.step("click 选择常用语");
        host.step("click 请按时服药，注意休息。");
        // Waits until the phrase is appended to the typed greeting, so 保存 sends the joined words.
        host.screenWith("您好，请按时服药，注意休息。");
        host.step("click 保存");
        assertTrue(host.screen(), host.screenWith("已开启自动发送").contains("自动回复"));
        // The stored words are the greeting followed directly by the phrase, with nothing between
        // them.
        assertEquals("您好，请按时服药，注意休息。", StandinServer.find("autoReplies", "doctorId", "101").get("words").getAsString());
    }

    @Test
    public void backWithoutWordsKeepsTheScreen() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说",
                "click 患者", "click 管理设置", "click ll_open"}) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof AutoResponseSettingsActivity);
        // the reply on (the class's other case may have saved it so), its words left empty
        if (!((ToggleButton) host.current().findViewById(PatientResources.IdRes2.tb_state)).isChecked()) {
            host.step("click tb_state");
        }
        // A type step with no text, so the words are left empty.
        host.step("type edtcontent");
        // The first back closes the keyboard; the second is the screen's own back, which, with the
        // reply on and no words, must not close it.
        host.step("back");
        host.step("back");
        host.screenWith("请输入回复语内容");
        // Gives any delayed close a second to happen before checking that the settings screen is
        // still current and not finishing.
        host.settle(1000);
        assertEquals(host.screen(), AutoResponseSettingsActivity.class, host.current().getClass());
        assertFalse(host.current().isFinishing());
    }
}
