package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.os.Looper;
import android.widget.CompoundButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.PatientFeedbackActivity;
import com.syteza.ngaridoctor.patient.PatientFeedbackHistoryActivity;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.user.UserLoginActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App settings: logging out, once confirmed, ends the session and forgets the password, and the
 * login screen opens; the message push switch, the privacy agreement (back leaves its page) and
 * feedback with its history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class SettingsJobsTest {

    private Host host;
    // the screen that opens the job's screens (the "me" tab)
    private Activity me;

    @Before
    public void logIn() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        java.util.concurrent.atomic.AtomicBoolean loggedIn = Host.logIn("13800000001", "doctor101");
        host = new Host();
        host.until(loggedIn::get);
        me = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        SettingsActivity.start(me);
        host.until(() -> host.current() instanceof SettingsActivity);

        host.step("click exit_account");
        host.step("click 确定");

        assertEquals(UserLoginActivity.class, host.current().getClass());
        assertNull(LoginManager.getInstance().getPassword());
    }

    @Test
    public void switchMessagePushOn() throws Exception {
        SettingsActivity.start(me);
        host.until(() -> host.current() instanceof SettingsActivity);

        host.step("click ll_notify_setting");
        // the switch is there at once; it answers a tap once the doctor's setting has loaded
        CompoundButton push = (CompoundButton) host.find("消息推送");
        host.until(() -> listens(push));
        host.step("click 消息推送");

        assertEquals(MessagePushSettingActivity.class, host.current().getClass());
        host.until(() -> "1".equals(notifyStatus()));
        assertEquals("1", notifyStatus());
    }

    @Test
    public void privacyAgreementOpensOnceMarkedNew() throws Exception {
        SettingsActivity.start(me);
        host.until(() -> host.current() instanceof SettingsActivity);
        assertTrue(host.find("img_yinsi").isShown());

        host.step("click ll_yinsi");

        assertEquals(WebViewActivity.class, host.current().getClass());
        assertTrue(host.screen().contains("晨星医助隐私协议"));
        // the page has no page before it: back leaves it
        host.step("back");
        assertEquals(host.screen(), SettingsActivity.class, host.current().getClass());
        Activity settings = host.current();
        SettingsActivity.start(me);
        host.until(() -> host.current() != settings && host.current() instanceof SettingsActivity);
        assertFalse(host.current().findViewById(com.syteza.ngaridoctor.nnzhys.R.id.img_yinsi).isShown());
    }

    @Test
    public void feedbackIsKeptAndListedInItsHistory() throws Exception {
        ARouter.getInstance().build("/patient/feedback").navigation(me);
        host.until(() -> host.current() instanceof PatientFeedbackActivity);

        host.step("click 电子处方");
        host.step("type edtcontent 处方签名后列表没有刷新");
        host.step("click tv_submit");

        host.until(() -> advice("处方签名后列表没有刷新") != null);
        JsonObject advice = StandinServer.find("advices", "userId", "13800000001");
        assertEquals("处方签名后列表没有刷新", advice.get("adviceContent").getAsString());
        assertEquals(8, advice.get("adviceBussType").getAsInt());
        // 好 closes the sent form; its history is on the form opened again
        host.step("click 好");
        ARouter.getInstance().build("/patient/feedback").navigation(me);
        host.until(() -> host.current() instanceof PatientFeedbackActivity && !host.current().isFinishing());
        host.step("click lblright");
        assertEquals(PatientFeedbackHistoryActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screenWith("处方签名后列表没有刷新").contains("处方签名后列表没有刷新"));
    }

    @Test
    public void feedbackWithoutItsTypeIsNotSent() throws Exception {
        ARouter.getInstance().build("/patient/feedback").navigation(me);
        host.until(() -> host.current() instanceof PatientFeedbackActivity);

        host.step("type edtcontent 没有选类型的反馈");
        host.step("click tv_submit");

        assertTrue(host.screen().contains("请选择反馈的问题类型"));
        JsonElement advices = StandinServer.data().get("advices");
        assertTrue(advices == null || !advices.toString().contains("没有选类型的反馈"));
    }

    /** The doctor's push setting as the server keeps it, or null before it keeps one. */
    private static String notifyStatus() {
        JsonObject config = StandinServer.data().has("notifyConfigs") ? StandinServer.find("notifyConfigs", "loginId", "13800000001") : null;
        return config == null ? null : config.get("status").getAsString();
    }

    /** The advice with this content that the server keeps, or null. */
    private static JsonObject advice(String content) {
        return StandinServer.data().has("advices") ? StandinServer.find("advices", "adviceContent", content) : null;
    }

    /** Whether a tap on the switch reaches the app (it sets its listener with the loaded setting). */
    private static boolean listens(CompoundButton button) {
        try {
            Field listener = CompoundButton.class.getDeclaredField("mOnCheckedChangeListener");
            listener.setAccessible(true);
            return listener.get(button) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
