package net.belrerix.pki.cloudkey;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloudkey.CloudKeyStandIn;

import static net.belrerix.pki.cloudkey.ControlPanel.await;
import static net.belrerix.pki.cloudkey.ControlPanel.awaitPinPage;
import static net.belrerix.pki.cloudkey.ControlPanel.enterPin;
import static com.syteza.ngaridoctor.host.Host.idleUntil;
import static net.belrerix.pki.cloudkey.ControlPanel.view;
import static org.junit.Assert.assertTrue;

/**
 * The README's example of the cloud-key SDK's caller (mvn -q test -Dtest=ControlPanelExample):
 * the SDK pointed at a cloud-key stand-in, the account's certificate fetched, this device bound
 * and the key unlocked with the PIN, and the SDK's own control panel opened (seals, authorised
 * users, login sessions); a colleague applied for and accepted in 授权管理 and chosen in 切换用户,
 * and the plug-in page's service address. It prints what each of the SDK's dialogs shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlPanelExample {
    private static final String UID = "13800000001";
    private static final String PIN = "123456";

    @Test
    public void run() throws Exception {
        CloudKeyStandIn server = new CloudKeyStandIn();
        server.addAccount(UID, "Wang Lin", PIN);
        server.start();
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final BelrerixCloudKeyV1 sdk = new BelrerixCloudKeyV1();
        sdk.BelrerixCloudKeyInitConfig(caller, "http://127.0.0.1", server.getPort());

        // the certificate is fetched off the main thread
        final Exception[] failed = new Exception[1];
        Thread fetch = new Thread(() -> {
            try {
                sdk.BelrerixCloudKeyGetCert(UID, null);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        fetch.start();
        fetch.join();
        if (failed[0] != null) {
            throw failed[0];
        }

        sdk.BelrerixCloudKeyBindThisDevice(caller, UID, result("bind this device"));
        awaitPinPage();
        show("bind: PIN");
        enterPin(PIN);
        await(R.id.btn_bind);
        show("bind: confirm");
        view(R.id.btn_bind).performClick();
        await(R.id.btn_close).performClick();
        idleUntil(() -> view(R.id.btn_close) == null);

        sdk.BelrerixCloudKeyAuth(caller, UID, result("PIN login"));
        awaitPinPage();
        show("PIN login");
        enterPin(PIN);

        sdk.BelrerixCloudKeyShowCtrlPanel(caller, UID, result("control panel"));
        // the panel shows once the account's data has loaded
        idleUntil(() -> texts("control panel").contains(UID));
        String panel = show("control panel");
        assertTrue(panel, panel.contains(UID));

        // 授权管理: an application on this key for a colleague, accepted by the key's owner
        view(R.id.view_btn_authmgr).performClick();
        idleUntil(() -> view(R.id.layout_right) != null && view(R.id.rl_empty_record) != null);
        view(R.id.layout_right).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> view(R.id.edt_auth_user_count) != null && ((EditText) view(R.id.edt_auth_user_count)).length() > 0);
        ((EditText) view(R.id.edt_apply_user_name)).setText("Li Na");
        ((EditText) view(R.id.edt_apply_user_id)).setText("13900000002");
        ((EditText) view(R.id.edt_apply_user_phone)).setText("13900000002");
        show("apply");
        view(R.id.btn_apply).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> view(R.id.tgb_check) != null);
        view(R.id.tgb_check).performClick();
        view(R.id.view_btn_accept).performClick();
        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && texts("").contains("用户名:Li Na"));
        show("authorised users");

        // 切换用户: the users of the key to choose from; the colleague chosen
        view(R.id.layout_back).performClick();
        idleUntil(() -> view(R.id.rv_auth_user_list) == null);
        view(R.id.view_btn_user_choose).performClick();
        idleUntil(() -> view(R.id.list_auth_user) != null && ((ViewGroup) view(R.id.list_auth_user)).getChildCount() > 1);
        show("切换用户");
        ((ViewGroup) view(R.id.list_auth_user)).getChildAt(1).performClick();
        idleUntil(() -> view(R.id.list_auth_user) == null && view(R.id.txt_ck_uid) == null);
        show("control panel");

        // the certificate's plug-in page and its service address: no host given, then the stand-in's
        sdk.BelrerixCloudKeyPluginCert(caller, result("plug-in cert"));
        await(R.id.layout_option);
        show("plug-in cert");
        view(R.id.layout_option).performClick();
        await(R.id.btn_ok).performClick();
        idleUntil(() -> texts("").contains("请输入Host信息"));
        show("service address");
        ((EditText) view(R.id.edit_host)).setText("http://127.0.0.1");
        ((EditText) view(R.id.edit_port)).setText(String.valueOf(server.getPort()));
        view(R.id.btn_ok).performClick();
        show("service address");
        server.stop();
    }

    /** Presses the button of the alert dialog once one shows. */
    private static void press(int button) throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private static <T> BelrerixCloudKeyCallBack<T> result(final String what) {
        return new BelrerixCloudKeyCallBack<T>() {
            @Override
            public void complete(int code, String message, T result) {
                System.out.println(what + ": code " + code + ", " + (message == null ? "" : message + ", ") + result);
            }
        };
    }

    /** Prints and returns the texts of the SDK's top-most dialog. */
    private static String show(String name) {
        String texts = texts(name);
        System.out.println(texts);
        return texts;
    }

    /** The texts of the SDK's top-most dialog. */
    private static String texts(String name) {
        StringBuilder texts = new StringBuilder("[" + name + "]");
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
                break;
            }
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
