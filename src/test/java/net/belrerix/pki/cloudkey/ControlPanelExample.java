package net.belrerix.pki.cloudkey;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
 * users, login sessions). It prints what each of the SDK's dialogs shows.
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
        server.stop();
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
