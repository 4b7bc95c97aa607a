/*
 * Account flows driven through the UI with Host, each checked against StandinServer's data: the
 * accounts array, found by mobile or doctorId, and the smsOutbox object, which maps a mobile to
 * the code sent to it. Codes are never known in advance; each test waits for sentCode to return
 * one and types it. The registration test expects the password stored as typed, while the
 * password-change test expects StringUtils.md5 of the new one. The two settings tests log in
 * through loggedIn, which ends on the settings screen.
 */
package com.syteza.ngaridoctor.user;

import com.android.sys.utils.StringUtils;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.me.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Account jobs on their screens against the server stand-in: register from the login screen by
 * SMS code and password; from the settings screen, change the password and the bound mobile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class AccountScreensTest {

    @Test
    public void registerByCodeAndPasswordOpensHome() throws Exception {
        Host host = new Host();
        host.start();
        host.step("click 同意");
        host.step("click register");
        // Checked without a wait, so the register screen must be on top as soon as the click step
        // returns.
        assertEquals(RegisterActivity.class, host.current().getClass());
        host.step("type username 13800000077");
        host.step("click get_validate_code");
        // Polls the outbox until the server has recorded a code for this mobile; only then can it
        // be read and typed.
        host.until(() -> sentCode("13800000077") != null);
        host.step("type validate_code " + sentCode("13800000077"));
        host.step("click next_step");
        host.until(() -> host.current() instanceof SetPasswordActivity);
        assertEquals(host.screen(), SetPasswordActivity.class, host.current().getClass());
        host.step("type pwd newdoc77");
        host.step("click next_step");

        // Waits on both the home screen and the new account, since the screen may arrive before or
        // after the data is stored.
        host.until(() -> host.current() instanceof HomeActivity && StandinServer.find("accounts", "mobile", "13800000077") != null);
        assertEquals(host.screen(), HomeActivity.class, host.current().getClass());
        JsonObject account = StandinServer.find("accounts", "mobile", "13800000077");
        assertEquals("newdoc77", account.get("password").getAsString());
        // Only the field's presence is checked, not its value.
        assertTrue(account.has("agreedVersion"));
    }

    @Test
    public void changePasswordBySmsCode() throws Exception {
        Host host = loggedIn("13800000002", "doctor102");
        host.step("click 修改密码");
        assertEquals(ModifyPwdActivity.class, host.current().getClass());
        host.step("click 获取验证码");
        host.until(() -> sentCode("13800000002") != null);
        host.step("type validate_code " + sentCode("13800000002"));
        host.step("type newpwd renew102");
        host.step("click 确定");

        // The stored password must be the MD5 of the new one, and the flow must end on the login
        // screen.
        host.until(() -> StringUtils.md5("renew102").equals(StandinServer.find("accounts", "doctorId", 102).get("password").getAsString())
                && host.current() instanceof UserLoginActivity);
        assertEquals(StringUtils.md5("renew102"), StandinServer.find("accounts", "doctorId", 102).get("password").getAsString());
        assertEquals(host.screen(), UserLoginActivity.class, host.current().getClass());
    }

    @Test
    public void changeBoundMobileAfterPasswordAndCode() throws Exception {
        Host host = loggedIn("13800000001", "doctor101");
        host.step("click 修改手机号");
        // The current mobile is shown in 3-4-4 groups, so 13800000001 reads "138 0000 0001".
        assertTrue(host.screen(), host.screenWith("当前绑定手机号：138 0000 0001").contains("当前绑定手机号：138 0000 0001"));
        // The current password must pass before the screen for the new mobile opens.
        host.step("type ed_pwd doctor101");
        host.step("click 下一步");
        host.until(() -> host.current() instanceof ModifyMobileVerityActivity);
        assertEquals(host.screen(), ModifyMobileVerityActivity.class, host.current().getClass());
        host.step("type username 13800000089");
        host.step("click 获取验证码");
        host.until(() -> sentCode("13800000089") != null);
        host.step("type validate_code " + sentCode("13800000089"));
        host.step("click 确定");
        // the change's answer shows its notice, whose 确定 leads to the login
        host.screenWith("手机号修改成功，请重新登录");
        host.step("click 确定");

        host.until(() -> StandinServer.find("accounts", "mobile", "13800000089") != null && host.current() instanceof UserLoginActivity);
        // The new mobile's account still carries doctorId 101, so the binding moved to it rather
        // than a new account being made.
        assertEquals(101, StandinServer.find("accounts", "mobile", "13800000089").get("doctorId").getAsInt());
        assertEquals(host.screen(), UserLoginActivity.class, host.current().getClass());
    }

    /** The doctor logged in on the login screen, then on the settings screen. */
    private static Host loggedIn(String mobile, String password) throws Exception {
        Host host = new Host();
        host.start();
        host.step("click 同意");
        host.step("type username " + mobile);
        host.step("type pwd " + password);
        host.step("slide");
        host.step("click 登录");
        // Waits for home before opening settings, so that SettingsActivity starts from a logged-in
        // session.
        host.until(() -> host.current() instanceof HomeActivity);
        SettingsActivity.start(host.current());
        return host;
    }

    /**
     * Gives the code last recorded for a mobile, or null when there is no outbox yet or no entry
     * for it; the tests poll it with Host.until.
     */
    static String sentCode(String mobile) {
        JsonObject outbox = StandinServer.data().getAsJsonObject("smsOutbox");
        return outbox == null || !outbox.has(mobile) ? null : outbox.get(mobile).getAsString();
    }
}
