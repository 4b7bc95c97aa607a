package com.syteza.ngaridoctor.user;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static com.syteza.ngaridoctor.user.AccountScreensTest.sentCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login page sends its SMS code to a registered mobile; the password page asks to slide again
 * when its slider page hands an empty result; both keep their slider page when an image of it
 * fails; a PC login scanned from home is cancelled on its confirmation, which closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class LoginCodeAndPcLoginTest {

    @Test
    public void loginPageSendsItsCode() throws Exception {
        Host host = new Host();
        host.start();
        host.step("click 同意");
        host.step("type username 13800000003");
        host.step("click 获取验证码");
        host.until(() -> sentCode("13800000003") != null);
        host.step("sms et_verify_code");

        host.until(() -> host.screen().contains(sentCode("13800000003")) && host.screen().contains("toast: 发送成功"));
        assertTrue(host.screen(), host.screen().contains(sentCode("13800000003")) && host.screen().contains("toast: 发送成功"));
    }

    /** The password page's slider page hands an empty result on its own thread, as a WebView's page does. */
    @Test
    public void passwordPageAsksToSlideAgainOnAnEmptyResult() throws Exception {
        Host host = new Host();
        host.start();
        host.step("click 同意");
        host.step("click 密码登录");
        host.until(() -> host.current() instanceof UserLoginWithPwdActivity);
        Object bridge = shadowOf((WebView) host.find("webView")).getJavascriptInterface("testInterface");
        Throwable[] failed = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("getSlideData", String.class).invoke(bridge, "");
            } catch (ReflectiveOperationException e) {
                failed[0] = e.getCause();
            }
        });
        page.start();
        page.join();

        host.until(() -> host.screen().contains("toast: 验证失效，请重新滑动验证"));
        assertNull(String.valueOf(failed[0]), failed[0]);
        assertTrue(host.screen(), host.screen().contains("toast: 验证失效，请重新滑动验证"));
    }

    /** An image of the slider page that fails to load leaves the page shown, on the login page and the password page. */
    @Test
    public void sliderPageStaysWhenAnImageOfItFails() throws Exception {
        Host host = new Host();
        host.start();
        host.step("click 同意");
        WebResourceRequest image = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        WebView codePage = (WebView) host.find("webView");
        shadowOf(codePage).getWebViewClient().onReceivedError(codePage, image, null);
        assertTrue(codePage.isShown());

        host.step("click 密码登录");
        host.until(() -> host.current() instanceof UserLoginWithPwdActivity);
        WebView pwdPage = (WebView) host.find("webView");
        shadowOf(pwdPage).getWebViewClient().onReceivedError(pwdPage, image, null);
        assertTrue(pwdPage.isShown());
    }

    @Test
    public void pcLoginCancelledFromItsConfirmation() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click iv_scan");
        host.step("scan pc-login-7f3a");
        host.screenWith("确认在电脑上登录");
        assertTrue(host.screen(), host.screen().contains("确认在电脑上登录") && host.find("login_confirm_close").isShown());

        host.step("click 取消");

        host.until(() -> host.current() instanceof HomeActivity && "cancelled".equals(status("pc-login-7f3a")));
        assertEquals(host.screen(), HomeActivity.class, host.current().getClass());
        assertEquals("cancelled", StandinServer.find("qrLogins", "qrcode", "pc-login-7f3a").get("status").getAsString());
    }

    /** The PC login's status as the server keeps it, or null. */
    private static String status(String qrcode) {
        com.google.gson.JsonObject login = StandinServer.find("qrLogins", "qrcode", qrcode);
        return login == null || !login.has("status") ? null : login.get("status").getAsString();
    }
}
