package net.belrerix.pki.cloudkey;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.ui.opticontrolpanel.CKControlPanelDialog;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.cloudkey.CloudKeyStandIn;

import static com.syteza.ngaridoctor.host.Host.idleUntil;

/**
 * The cloud key's control panel for doctor 13800000001 (PIN 123456) on a cloud-key stand-in,
 * with this device bound from the panel, for the panel's tests (one class each: the SDK keeps
 * its state for the process).
 */
final class ControlPanel {
    static final String UID = "13800000001";

    static CKControlPanelDialog open(CloudKeyStandIn server) throws Exception {
        server.addAccount(UID, "Wang Lin", "123456");
        server.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new BelrerixCloudKeyV1().BelrerixCloudKeyInitConfig(activity, "http://127.0.0.1", server.getPort());
        CKControlPanelDialog panel = CKControlPanelDialog.newInstance(activity);
        panel.setCloudKeyUID(UID);
        panel.show();
        // the panel shows once the account's data has loaded
        idleUntil(() -> panel.mDialog.isShowing());
        panel.mBtnBindThis.performClick();
        enterPin("123456");
        await(R.id.btn_bind).performClick();
        await(R.id.btn_close).performClick();
        idleUntil(() -> view(R.id.btn_close) == null);
        return panel;
    }

    /** A call to the cloud-key server as another client of the account would make it. */
    static JSONObject post(CloudKeyStandIn server, String path, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/cloudkeyserver/" + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
        return JSONObject.parseObject(new String(ByteStreams.toByteArray(http.getInputStream()), "UTF-8"));
    }

    /** The account's PIN login from elsewhere; returns its session token. */
    static String loginElsewhere(CloudKeyStandIn server) throws Exception {
        JSONObject cert = new JSONObject();
        cert.put("certContent", Base64.encodeToString(DeviceCloudKeyService2.getInstance().listCertificates(UID).get(0).derEncode(), Base64.NO_WRAP));
        JSONObject body = new JSONObject();
        body.put("cert", cert);
        body.put("userPin", DeviceInfoUtil.computeHashHex("123456".getBytes("UTF-8")));
        return post(server, "user/dologin", body).getJSONObject("contents").getString("userToken");
    }

    /** Waits for the PIN page to show with the key's certificate loaded (its owner's name). */
    static void awaitPinPage() throws InterruptedException {
        idleUntil(() -> view(R.id.edit_pwd_input) != null && view(R.id.txt_cert_cn) != null
                && ((TextView) view(R.id.txt_cert_cn)).length() > 0);
    }

    /** Enters the PIN once its page has loaded, and waits for the PIN's answer (the page leaves). */
    static void enterPin(String pin) throws InterruptedException {
        awaitPinPage();
        ((EditText) view(R.id.edit_pwd_input)).setText(pin);
        view(R.id.btn_ok).performClick();
        idleUntil(() -> view(R.id.edit_pwd_input) == null);
    }

    /** The shown view with this id, once a dialog shows it (at most 15 s), or null. */
    static View await(int id) throws InterruptedException {
        idleUntil(() -> view(id) != null);
        return view(id);
    }

    /** The shown view with this id in the top-most dialog that shows one. */
    static View view(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            View view = dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
