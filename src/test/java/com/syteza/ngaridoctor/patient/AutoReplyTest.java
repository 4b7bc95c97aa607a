package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 turns on the automatic reply to patients' messages in follow-up chats, with the
 * doctor's own words; with no words the reply is not turned on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class AutoReplyTest {

    @Before
    public void replyIsOff() {
        // Removes every stored reply, so each case starts off (未开启) whatever an earlier case
        // saved.
        StandinServer.data().remove("autoReplies");
    }

    @Test
    public void replyIsTurnedOnWithTheDoctorsWords() throws Exception {
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/autoresponsesettingsactivity"));
        // the switch is there at once; it turns the loaded setting on
        host.screenWith("未开启");
        host.step("click tb_state");
        host.step("type edtcontent I will answer after my clinic hours.");
        // Kept before the tap, so the checks can still see this screen finishing after the current
        // screen has changed.
        Activity closing = host.current();
        host.step("click left");

        // Waits for both the saved record and the screen finishing, as neither happens at the
        // moment of the tap.
        host.until(() -> StandinServer.find("autoReplies", "doctorId", 101) != null && closing.isFinishing());
        JsonObject reply = StandinServer.find("autoReplies", "doctorId", 101);
        assertEquals(1, reply.get("isOpen").getAsInt());
        assertEquals("I will answer after my clinic hours.", reply.get("words").getAsString());
        assertTrue(closing.isFinishing());
    }

    @Test
    public void replyWithoutWordsIsNotSaved() throws Exception {
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/autoresponsesettingsactivity"));
        host.screenWith("未开启");
        host.step("click tb_state");
        host.step("type edtcontent ");
        Activity closing = host.current();
        host.step("click left");

        // Gson's getAsJsonArray gives null for an absent key, so null means nothing was saved
        // after the removal in replyIsOff.
        assertNull(StandinServer.data().getAsJsonArray("autoReplies"));
        assertFalse(closing.isFinishing());
        assertTrue(host.screen(), host.screen().contains("请输入回复语内容"));
    }
}
