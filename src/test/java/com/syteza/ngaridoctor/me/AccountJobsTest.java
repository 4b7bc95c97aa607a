package com.syteza.ngaridoctor.me;

import android.app.Application;
import android.os.Looper;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.StringUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.action.SendRegisterCodeAction;
import com.syteza.ngaridoctor.action.SmsValidateCodeAction;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.request_legency.UserLoginRequest;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;
import com.welveno.http.exception.APIException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import eh.entity.mpi.ResetPwdRequest;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs against the server stand-in: register and reset the password by SMS code, change
 * the bound mobile, confirm a PC login by its QR code.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        AppKey.sAppKey = AppKey.APP_NGARI_DOCTOR;
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        String server = StandinServer.start();
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(server)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        Config.jsonRequestUrl = server + "*.jsonRequest";
    }

    @Test
    public void registerByCodeThenLogIn() throws Exception {
        send(new SendRegisterCodeAction(null, "13800000077"));
        MainHttpService api = HttpClient.getInstance().create(MainHttpService.class);

        assertTrue(api.checkValidateCodeForDoctorRegister("13800000077", sentCode("13800000077")).blockingFirst());
        int doctorId = api.registeredDoctorAccount("13800000077", "newdoc77", sentCode("13800000077")).blockingFirst().getDoctorId();

        assertEquals(doctorId, StandinServer.find("accounts", "mobile", "13800000077").get("doctorId").getAsInt());
    }

    @Test
    public void resetForgottenPasswordByCode() throws Exception {
        send(new SmsValidateCodeAction(null, "13800000002", "doctor"));

        HttpClient.getInstance().create(ConsultRpcApi.class).changeDoctorPwd(reset("13800000002", sentCode("13800000002"), "renewed02")).blockingFirst();

        assertEquals(Integer.valueOf(102), login("13800000002", "renewed02").getBody().getProperties().getDoctor().doctorId);
    }

    @Test
    public void wrongSmsCodeChangesNothing() throws Exception {
        send(new SmsValidateCodeAction(null, "13800000001", "doctor"));
        String wrong = sentCode("13800000001").equals("000000") ? "111111" : "000000";

        assertFalse(HttpClient.getInstance().create(MainHttpService.class).checkValidateCodeForDoctorRegister("13800000001", wrong).blockingFirst());
        Throwable refused = HttpClient.getInstance().create(ConsultRpcApi.class).changeDoctorPwd(reset("13800000001", wrong, "hijacked")).test().errors().get(0);

        assertEquals("验证码错误", refused.getMessage());
        assertEquals(Integer.valueOf(101), login("13800000001", "doctor101").getBody().getProperties().getDoctor().doctorId);
    }

    @Test
    public void changeBoundMobileByCode() throws Exception {
        send(new SendRegisterCodeAction(null, "13800000088"));
        MainHttpService api = HttpClient.getInstance().create(MainHttpService.class);
        int doctorId = api.registeredDoctorAccount("13800000088", "mover88", sentCode("13800000088")).blockingFirst().getDoctorId();
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(doctorId));

        api.sendVcodeForChangeDoctorMobile("13800000089").blockingFirst();
        api.changeMobileForDoctorUser("13800000089", sentCode("13800000089")).blockingFirst();

        assertEquals(doctorId, StandinServer.find("accounts", "mobile", "13800000089").get("doctorId").getAsInt());
    }

    @Test
    public void confirmPcLoginByQrCodeOnce() throws Exception {
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(101));
        LoginService api = HttpClient.getInstance().create(LoginService.class);

        api.confirmQrLogin("pc-login-7f3a").blockingFirst();
        Throwable again = api.confirmQrLogin("pc-login-7f3a").test().errors().get(0);

        assertEquals("confirmed", StandinServer.find("qrLogins", "qrcode", "pc-login-7f3a").get("status").getAsString());
        assertEquals(609, ((APIException) again).code);
    }

    private static void send(ActionCallbacks action) throws InterruptedException {
        final AtomicReference<String> answer = new AtomicReference<>();
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                answer.set(info.result);
            }
        });
        AppSession.accessToken = null;
        action.send();
        for (int n = 0; n < 200 && answer.get() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answer.get(), answer.get().contains("\"code\":200"));
    }

    private static String sentCode(String mobile) {
        return StandinServer.data().getAsJsonObject("smsOutbox").get(mobile).getAsString();
    }

    private static ResetPwdRequest reset(String mobile, String code, String password) {
        ResetPwdRequest request = new ResetPwdRequest();
        request.phone = mobile;
        request.identify = code;
        request.newpwd = StringUtils.encryptPassword(password);
        request.repwd = request.newpwd;
        return request;
    }

    private static com.syteza.ngaridoctor.http.response_legency.UserInfoResponse login(String mobile, String password) {
        UserLoginRequest request = new UserLoginRequest();
        request.setMobile(mobile);
        request.setPwd(StringUtils.encryptPassword(password));
        return HttpClient.getInstance().create(LoginService.class).login(request).blockingFirst();
    }
}
