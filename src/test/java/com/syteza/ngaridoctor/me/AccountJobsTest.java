/*
 * Drives the password-reset and QR-login screens under Robolectric while every request goes to
 * StandinServer, then checks the server's records and a direct service call. setUp points the
 * global HttpClient and Config.jsonRequestUrl at a freshly started server before each test, and
 * the tests rely on it having run. Replies reach the screens as main-looper tasks, so await idles
 * that looper between polls and treats a null result as not ready yet. pauseBetweenTaps lets the
 * screens' tap limit pass between two taps.
 */
package com.syteza.ngaridoctor.me;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.request_legency.UserLoginRequest;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.user.ForgetPwdActivity;
import com.syteza.ngaridoctor.user.ResetPasswordActivity;
import com.syteza.ngaridoctor.user.UserLoginConfirmationActivity;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;
import com.welveno.http.exception.APIException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;

import eh.entity.mpi.ResetPwdRequest;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs against the server stand-in: reset a forgotten password on its screens (and a wrong
 * code stops there), confirm a PC login by its QR code.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // The app key is set before init2 bootstraps the application with the Robolectric context.
        AppKey.sAppKey = AppKey.APP_NGARI_DOCTOR;
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        String server = StandinServer.start();
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(server)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        // Requests built from Config.jsonRequestUrl go to the same server as HttpClient, under its
        // *.jsonRequest path.
        Config.jsonRequestUrl = server + "*.jsonRequest";
    }

    @Test
    public void resetForgottenPasswordOnItsScreens() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.username)).setText("13800000002");
        // The tap makes the server put a code for this mobile into its smsOutbox. sentCode returns
        // null until the code is there, so await keeps polling.
        forget.findViewById(R.id.get_validate_code).performClick();
        ((EditText) forget.findViewById(R.id.validate_code)).setText(await(() -> sentCode("13800000002")));
        // Without the pause, the next_step tap would come within 500 ms of the code tap.
        pauseBetweenTaps();
        forget.findViewById(R.id.next_step).performClick();
        // getNextStartedActivity stays null until the screen starts the next activity.
        Intent next = await(() -> shadowOf(forget).getNextStartedActivity());

        // The reset screen is built from that intent, so it gets whatever extras the forget screen
        // passed.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.pwd)).setText("renewed02");
        reset.findViewById(R.id.next_step).performClick();

        // The lambda returns null while the stored password is still the seeded doctor102, so
        // await waits for the change. The new value must be the MD5 of renewed02.
        assertEquals(StringUtils.md5("renewed02"), await(() -> {
            String stored = StandinServer.find("accounts", "mobile", "13800000002").get("password").getAsString();
            return stored.equals("doctor102") ? null : stored;
        }));
        // the login screen that follows shows the mobile whose password was reset
        await(() -> "13800000002".equals(com.syteza.ngaridoctor.loginsdk.LoginManager.getInstance().getMobile()) ? true : null);
        // login hashes the password with MD5, the form the server stored, so doctor 102 coming
        // back shows that the new password works.
        assertEquals(Integer.valueOf(102), login("13800000002", "renewed02").getBody().getProperties().getDoctor().doctorId);
    }

    @Test
    public void wrongSmsCodeGoesNoFurther() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.username)).setText("13800000001");
        forget.findViewById(R.id.get_validate_code).performClick();
        // Picks a code that cannot match the one sent: 000000, or 111111 when the sent code is
        // 000000 itself.
        String wrong = await(() -> sentCode("13800000001")).equals("000000") ? "111111" : "000000";
        ((EditText) forget.findViewById(R.id.validate_code)).setText(wrong);
        pauseBetweenTaps();
        forget.findViewById(R.id.next_step).performClick();

        String error = forget.getString(R.string.validate_code_error);
        assertEquals(error, await(() -> error.equals(ShadowToast.getTextOfLatestToast()) ? error : null));
        assertNull(shadowOf(forget).getNextStartedActivity());
        // The same wrong code sent straight to changeDoctorPwd must be refused as well, by the
        // server and not only by the screen.
        Throwable refused = HttpClient.getInstance().create(ConsultRpcApi.class).changeDoctorPwd(reset("13800000001", wrong, "hijacked")).test().errors().get(0);
        assertEquals("验证码错误", refused.getMessage());
    }

    @Test
    public void confirmPcLoginByScanningItsQrCode() throws Exception {
        // The header carries a session for doctor 101 on every later request of the shared client.
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(101));
        UserLoginConfirmationActivity confirm = Robolectric.buildActivity(UserLoginConfirmationActivity.class,
                new Intent().putExtra("qrlogin", "pc-login-7f3a")).setup().get();
        confirm.findViewById(R.id.bt_login).performClick();
        await(() -> confirm.isFinishing() ? true : null);

        assertEquals("confirmed", StandinServer.find("qrLogins", "qrcode", "pc-login-7f3a").get("status").getAsString());
        // A second confirmation of the same QR code is refused with code 609.
        Throwable again = HttpClient.getInstance().create(LoginService.class).confirmQrLogin("pc-login-7f3a").test().errors().get(0);
        assertEquals(609, ((APIException) again).code);
    }

    /** The screens take one tap per 500 ms. */
    private static void pauseBetweenTaps() throws InterruptedException {
        // The sleep passes real time and idleFor advances the main looper's clock by a second, so
        // a limit measured on either clock has passed.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the value is there. */
    private static <T> T await(Callable<T> value) throws Exception {
        // 250 tries with 20 ms sleeps give roughly five seconds before the AssertionError.
        for (int n = 0; n < 250; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static String sentCode(String mobile) {
        JsonObject outbox = StandinServer.data().getAsJsonObject("smsOutbox");
        // Returns null when the outbox is missing or has no entry for this mobile, which await
        // reads as not sent yet.
        return outbox == null || !outbox.has(mobile) ? null : outbox.get(mobile).getAsString();
    }

    private static ResetPwdRequest reset(String mobile, String code, String password) {
        ResetPwdRequest request = new ResetPwdRequest();
        request.phone = mobile;
        request.identify = code;
        request.newpwd = StringUtils.md5(password);
        // repwd repeats the hashed newpwd, so the two password fields always agree.
        request.repwd = request.newpwd;
        return request;
    }

    private static com.syteza.ngaridoctor.http.response_legency.UserInfoResponse login(String mobile, String password) {
        UserLoginRequest request = new UserLoginRequest();
        request.setMobile(mobile);
        request.setPwd(StringUtils.md5(password));
        return HttpClient.getInstance().create(LoginService.class).login(request).blockingFirst();
    }
}
