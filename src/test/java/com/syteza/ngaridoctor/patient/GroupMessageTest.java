package com.syteza.ngaridoctor.patient;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.message.SendGroupMessageAgainActivity;
import com.syteza.ngaridoctor.message.SendMessageRecordListActivity;
import com.syteza.ngaridoctor.nnzhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 texts two patients at once; one of them has no mobile number. In the records of
 * mass messages the doctor opens that message and resends it, edited, to the one it missed. A send
 * with no words says so and leaves the form to type in; the message typed then is sent and listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class GroupMessageTest {

    @Test
    public void missedPatientsGetTheMessageAgain() throws Exception {
        Host host = LoggedIn.open(null);
        StandinServer.find("patients", "mpiId", "p003").remove("mobile");
        // the class's other test sends a message too
        int before = sent();
        // what the patient list hands over for the two patients picked
        Intent group = new Intent(RuntimeEnvironment.getApplication(), SendGroupMessageActivity.class)
                .putExtra("totalnum", 2).putExtra("tagname", "")
                .putStringArrayListExtra("checked", new ArrayList<>(Arrays.asList("p001", "p003")))
                .putStringArrayListExtra("unchecked", new ArrayList<String>())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(group);
        host.settle(1000);
        host.step("type edtcontent The clinic is closed on Friday");
        host.step("click " + host.current().getString(R.string.ngr_patient_send));
        host.until(() -> sent() == before + 1);

        SendMessageRecordListActivity.launch(host.current());
        host.step("click The clinic is closed on Friday");
        host.until(() -> host.current() instanceof SendGroupMessageAgainActivity);
        assertEquals(host.screen(), SendGroupMessageAgainActivity.class, host.current().getClass());
        host.step("click 重新编辑");
        host.step("type edtcontent The clinic is closed on Friday and Saturday");
        host.step("click 重新发送");

        host.until(() -> sent() == before + 2);
        JsonArray sent = StandinServer.data().getAsJsonArray("massMessages");
        assertEquals(before + 2, sent.size());
        JsonObject again = sent.get(before + 1).getAsJsonObject();
        assertEquals("The clinic is closed on Friday and Saturday", again.get("content").getAsString());
        assertEquals("[\"p003\"]", again.get("mpiIds").toString());
    }

    @Test
    public void aWholeListGoesToAllButTheUnchecked() throws Exception {
        Host host = LoggedIn.open(null);
        int before = sent();
        // 全选 on the doctor's list of all patients, then one unticked
        Intent group = new Intent(RuntimeEnvironment.getApplication(), SendGroupMessageActivity.class)
                .putExtra("totalnum", 3).putExtra("tagname", "").putExtra("isshowlableall", true).putExtra("type", 0)
                .putStringArrayListExtra("checked", new ArrayList<String>())
                .putStringArrayListExtra("unchecked", new ArrayList<>(Arrays.asList("p002")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(group);
        host.settle(1000);
        // words of its own: the other test opens its message from the records by its words
        host.step("type edtcontent The clinic is closed on Monday");
        host.step("click " + host.current().getString(R.string.ngr_patient_send));

        host.until(() -> sent() > before);
        JsonArray all = StandinServer.data().getAsJsonArray("massMessages");
        JsonObject sent = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("[\"p001\",\"p006\"]", sent.get("mpiIds").toString());
    }

    @Test
    public void anEmptySendLeavesTheFormToTypeIn() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 患者;click 我的患者;click 全部患者;click 群发消息;click Liu ...;click Qian...;click 群发短信;click 发送;back").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screen().startsWith("[SendGroupMessageActivity]") && host.screen().endsWith("toast: 请输入消息内容"));
        assertFalse(host.screen(), host.screen().contains("加载中"));

        for (String step : "type edtcontent 本周五门诊停诊一天;click 发送;back;back;click 消息;click 群发消息".split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("本周五门诊停诊一天").matches("(?s)\\[SendMessageRecordListActivity].*\n  本周五门诊停诊一天\n.*toast: 发送成功"));
    }

    /** The mass messages the stand-in keeps. */
    private static int sent() {
        JsonArray sent = StandinServer.data().getAsJsonArray("massMessages");
        return sent == null ? 0 : sent.size();
    }
}
