package net.belrerix.pki.cloudkey.model;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import net.belrerix.netcafingerprintauth.FingerprintAuthManager;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyV3UI;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRForSetHost;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV1;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiFactory;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

import org.json.JSONException;

public final class QrCodeHandler {

    /**
     * Held weakly so the handler does not keep the activity alive; get() can return null once the
     * activity is gone, and that value is passed on as is.
     */
    private WeakReference<AppCompatActivity> activityRef;
    private String qrData;
    private BelrerixCloudKeyCallBack<Boolean> callback;
    private String scheme;
    private String payload;

    public boolean handleQrCode(@NonNull String data, @NonNull AppCompatActivity activity,
                                BelrerixCloudKeyCallBack<Boolean> callback) throws PkiException {
        this.qrData = data;
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
        CKLog.e("abc", "qrdata:" + data);
        if (TextUtils.isEmpty(data) || !parseQrScheme(data)) {
            CKLog.e("abc", "二维码解释失败");
            this.callback.complete(0, "二维码解释失败", false);
            return false;
        }
        // Matching is exact, so a scheme such as "netcack3" passes the prefix check but falls to
        // default and returns false without calling the callback.
        switch (scheme) {
            case "netcack":
                bindWithQrV1();
                break;
            case "netcack1":
                authWithQrV2();
                break;
            case "netcack2":
                bindWithQrV2();
                break;
            case "netcack0":
                applyServerAddresses();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Both URLs are optional, and each one that is present with a positive port is written to the
     * configuration. No default port is substituted here, so a URL without an explicit port gives
     * getPort() of -1 and setCkServer or setEsServer rejects it.
     */
    private void applyServerAddresses() {
        CloudKeyQRForSetHost qrcode;
        URL ckUrl;
        URL esUrl;
        try {
            qrcode = CloudKeyQRForSetHost.parseJson(payload);
            ckUrl = qrcode.getCKUrl();
            esUrl = qrcode.getESurl();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activityRef.get(), "二维码解析失败", Toast.LENGTH_LONG).show();
            ErrorMessage eMsg = ErrorMessage.genLocalErrorMessage(0);
            eMsg.localMsg = e.getMessage();
            callback.complete(eMsg.localCode, ErrorMessage.getErrorMsg(eMsg), false);
            return;
        }
        Toast toast;
        String message = "";
        if (ckUrl != null && setCkServer(ckUrl.getProtocol(), ckUrl.getHost(), ckUrl.getPort())) {
            message = "设置云密钥系统通信地址操作成功\n";
        }
        if (esUrl != null && setEsServer(esUrl.getProtocol(), esUrl.getHost(), esUrl.getPort())) {
            message += "设置电子签名系统通信地址操作成功";
        }
        // Success only needs one of the two messages to be appended, so updating just one address
        // still reports code 1 and true.
        if (!TextUtils.isEmpty(message)) {
            toast = Toast.makeText(activityRef.get(), message, Toast.LENGTH_LONG);
            toast.show();
            callback.complete(1, null, true);
        } else {
            ErrorMessage eMsg = ErrorMessage.genLocalErrorMessage(0);
            eMsg.localMsg = "服务地址未发生修改";
            callback.complete(eMsg.localCode, ErrorMessage.getErrorMsg(eMsg), false);

        }
    }

    private boolean parseQrScheme(String qrData) {
        scheme = null;
        payload = null;
        int offset = qrData.indexOf("://");
        if (offset < 0) return false;
        // This local shadows the field, and the field is only set after all checks pass.
        String scheme = qrData.substring(0, offset);
        String remain = qrData.substring(offset + "://".length());
        if (!scheme.startsWith("netcack")) return false;
        if (!remain.startsWith("{") || !remain.endsWith("}")) return false;
        payload = remain;
        this.scheme = scheme;
        return true;
    }

    /**
     * A JSONException is only logged and leaves qrcode null, so the null check below throws; a
     * malformed URL throws at once. When the URL has no explicit port, the protocol default is
     * used, e.g. https without a port yields 443. The CK server is updated before binding starts.
     */
    private void bindWithQrV1() throws PkiException {
        CloudKeyQRV1 qrcode = null;
        URL qrURL;
        try {
            qrcode = CloudKeyQRV1.parseJson(payload);
            qrURL = new URL(qrcode.getU());
            setCkServer(qrURL.getProtocol(), qrURL.getHost(), qrURL.getPort() < 0 ? qrURL.getDefaultPort() : qrURL.getPort());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new PkiException("QRCode Not Support,Exception :" + e.getMessage());
        }
        if(qrcode == null){
            throw new PkiException("QR Data Parse Fail");
        }
        FingerprintAuthManager.getInstance(activityRef.get()).startAuthFromParams(qrcode);

    }

    /**
     * Any parse or URL failure is rethrown as PkiException with the cause message. The CK server
     * is written before the op-type flags are checked, so it changes even when the flags are then
     * rejected.
     */
    private void bindWithQrV2() throws PkiException {
        CloudKeyQRV2 qrCode;
        try {
            qrCode = CloudKeyQRV2.parseJson(payload);
            URL ckUrl = new URL(qrCode.getU());
            setCkServer(ckUrl.getProtocol(), ckUrl.getHost(), ckUrl.getPort() < 0 ? ckUrl.getDefaultPort() : ckUrl.getPort());
        } catch (Exception e) {
            e.printStackTrace();
            throw new PkiException("QRCode Not Support,Exception :" + e.getMessage());
        }
        // The l value is a bit set tested in the order 0x20, 8, 0x10, and the first two both start
        // bio-and-device binding. Example: l = 0x18 has bit 8 set and takes that path, never
        // reaching the 0x10 direct bind.
        int opType = qrCode.getL();
        IBelrerixCloudKeyV3UI ui = CloudKeyUiFactory.createCloudKeyV3Ui(activityRef.get());
        // 按操作方式标志位选择绑定流程
        if ((opType & 0x20) != 0) {
            ui.startBindBioAndDevice(qrCode, callback);
        } else if ((opType & 8) != 0) {
            ui.startBindBioAndDevice(qrCode, callback);
        } else if ((opType & 0x10) != 0) {
            ui.startBindDirectly(qrCode, callback);
        } else {
            throw new PkiException("不支持所指定的绑定操作方式");
        }
    }

    /**
     * Same parsing and server update as bindWithQrV2, but it also enables user selection in the
     * shared configuration before choosing an authentication flow.
     */
    private void authWithQrV2() throws PkiException {
        CloudKeyQRV2 qrCode;
        try {
            qrCode = CloudKeyQRV2.parseJson(payload);
            URL ckUrl = new URL(qrCode.getU());
            setCkServer(ckUrl.getProtocol(), ckUrl.getHost(), ckUrl.getPort() < 0 ? ckUrl.getDefaultPort() : ckUrl.getPort());
        } catch (Exception e) {
            e.printStackTrace();
            throw new PkiException("QRCode Not Support,Exception :" + e.getMessage());
        }
        int opType = qrCode.getL();
        IBelrerixCloudKeyV3UI ui = CloudKeyUiFactory.createCloudKeyV3Ui(activityRef.get());
        BelrerixCloudKeyConfiguration.getCustomerConfig().setSelectUserAllow(true);
        // The order differs from binding because 0x10 is tested first. Example: l = 0x30 takes the
        // password path, while l = 0x28 has no 0x10 bit and takes the bio path through 0x20.
        if ((opType & 0x10) != 0) {
            ui.startPwdWithDeviceAuth(qrCode, null, callback);
        } else if ((opType & 0x20) != 0 ||
                BitFlags.hasFlag(opType, 64)) {
            ui.startBioWithDeviceAuth(qrCode, null, callback);
        } else if (BitFlags.hasFlag(opType, 8)) {
            ui.startFaceAuth(qrCode, null, callback);
        } else {
            throw new PkiException("不支持所指定的认证操作方式");
        }
    }

    private static boolean setCkServer(@NonNull String protocol, @NonNull String ip, int port) {
        boolean success = false;
        if (port > 0) {
            String host = protocol + "://" + ip;
            BelrerixCloudKeyConfiguration.getCustomerConfig().setCKPort(port);
            BelrerixCloudKeyConfiguration.getCustomerConfig().setCKHost(host);
            success = true;
        }
        return success;
    }

    /**
     * Same rule as setCkServer, but writes the ES host and port.
     */
    private static boolean setEsServer(@NonNull String protocol, @NonNull String ip, int port) {
        boolean success = false;
        if (port > 0) {
            String host = protocol + "://" + ip;
            BelrerixCloudKeyConfiguration.getCustomerConfig().setESPort(port);
            BelrerixCloudKeyConfiguration.getCustomerConfig().setESHost(host);
            success = true;
        }
        return success;
    }

}
