/*
 * Signs a hash with a cloud key certificate. It first checks that the certificate is within
 * validity and that the requested algorithm fits the certificate's usage attribute. It then maps
 * the algorithm to a service code and asks the service for a direct signature. Only when that
 * gives no bytes does it turn to an interactive UI on the configured activity, posted to that
 * activity's UI thread. A V3 QR-based UI is used when session data supplies one for this device,
 * and the plain sign UI is used otherwise. The caller then reads the result from a BlockingValue
 * that the UI observer fills.
 */
package net.belrerix.pki.cloudkey.device;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import net.belrerix.netcafingerprintauth.support.NetworkUtil;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.ISignHash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyUI;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyV3UI;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiFactory;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiObserver;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

import org.json.JSONException;

public final class CloudKeySigner implements ISignHash {

    /**
     * Device set by the constructor; sign reads only its id.
     */
    private CloudKeyDevice device;

    CloudKeySigner(CloudKeyDevice device) {
        this.device = device;
    }

    @Override
    public final byte[] sign(final Certificate cert, int alg, Object params, final byte[] inHash) throws PkiException {
        // Rejects the certificate before any service or UI work whenever isInValidity() is false.
        if (!cert.isInValidity()) {
            throw new PkiException("cert not in validity");
        }
        // Attribute 4 must be 1 for algorithms 1 to 6 and 4 for algorithm 25. Every other
        // algorithm value is rejected here.
        long use = cert.getIntegerAttribute(4);
        if(alg == 1 || alg == 2
                ||alg == 3 ||alg == 4
                ||alg == 5 || alg==6){
            if(use != 1){
                throw new PkiException("algorithm is incorrect.");
            }
        }else if(alg == 25){
            if(use != 4){
                throw new PkiException("algorithm is incorrect.");
            }
        }else{
            throw new PkiException("algorithm is incorrect.");
        }

        // NO_WRAP keeps the Base64 text on one line with no newline characters.
        final String hasBase64Str = Base64.encodeToString(inHash, Base64.NO_WRAP);
        // map the requested algorithm to the cloud key signing algorithm code
        int signAlg = 0;
        // Each code is a multiple of 4096. For 1 to 6 the code is alg × 4096, so 3 becomes 12288,
        // and 25 becomes 28672 (7 × 4096). The checks above reject every other alg, so signAlg is
        // never left at 0.
        switch (alg) {
            case 1:
                signAlg = 4096;
                break;
            case 2:
                signAlg = 8192;
                break;
            case 3:
                signAlg = 12288;
                break;
            case 4:
                signAlg = 16384;
                break;
            case 5:
                signAlg = 20480;
                break;
            case 6:
                signAlg = 24576;
                break;
            case 25:
                signAlg = 28672;
                break;
            default:
                break;
        }
        final CloudKeyService service = DeviceCloudKeyService2.getInstance();
        final int remainingCount = service.getRemainingCount(cert);
        int directSignAlgorithm = signAlg;
        byte[]  directSignData = null;
        try {
            // A PkiException from the direct path is only printed. It falls through to the UI
            // path, just as a null result does.
            directSignData = service.encryptBytes(remainingCount, directSignAlgorithm, hasBase64Str, cert, null);
        } catch (PkiException pkiException) {
            pkiException.printStackTrace();
        }
        if (directSignData != null) {
            return directSignData;
        }

        final Activity activity = BelrerixCloudKeyConfiguration.getCustomerConfig().getActivity();
        // Both sign UIs need an AppCompatActivity.
        if (!(activity instanceof AppCompatActivity)) {
            throw new PkiException("Please Do CloudKey Config First");
        }
        //检查
        if (!NetworkUtil.isNetworkAvailable(activity)) {

            throw new PkiException("签名操作失败，请检查网络");
        }

        // The observer passes the UI's result bytes into blockingValue and keeps its own error
        // message, which is read after the result arrives.
        final BlockingValue<byte[]> blockingValue = new BlockingValue<>();
        final CloudKeyUiObserver cloudKeyUiObserver = new CloudKeyUiObserver() {
            @Override
            public void onCertResult(byte[] bytes, ErrorMessage errorMessage) {
                super.onCertResult(bytes, errorMessage);
                blockingValue.setValue(bytes);
            }
        };

        Runnable doSignRunnable = null;
        final int signAlg3 = signAlg;
        //先检测是否有二维码缓存
        final int remainingCount3 = service.getRemainingCount(cert);
        if (this.device.getId() != null && this.device.getId().indexOf("#") > 0) {
            String addrAndAccount = this.device.getId();
            int accountIndex = addrAndAccount.indexOf("#") + 1;
            String account = addrAndAccount.substring(accountIndex);
        }
        try {

            // From the session values, key 0 gives the QR info and key 1 whether it belongs to
            // this device. The V3 UI is chosen only when the QR info is non-null and that flag is
            // true.
            TypedValueStore sessionValues = service.createSession(activity, cert, null);
            CloudKeyQRV2 qrInfo = sessionValues.get(Integer.valueOf(0), CloudKeyQRV2.class);
            boolean isThisDevice = sessionValues.get(Integer.valueOf(1), Boolean.class);
            if(qrInfo!=null&&isThisDevice){
                final CloudKeyQRV2 qrInfo2 = qrInfo;
                doSignRunnable = new Runnable() {
                    @Override
                    public void run() {
                        IBelrerixCloudKeyV3UI belrerixCloudKeyUI = CloudKeyUiFactory.createCloudKeyV3Ui((AppCompatActivity) activity);
                        belrerixCloudKeyUI.setCloudKeyUIObserver(cloudKeyUiObserver);
                        belrerixCloudKeyUI.signDirectWithCloudKeyQRV2(remainingCount3, signAlg3, inHash, cert,qrInfo2);
                    }
                };
            }


        } catch (JSONException e) {
            // A parse failure is logged and leaves doSignRunnable null, so the plain sign UI below
            // is used instead.
            Log.e("abc","解析二维码数据失败，原因："+e.getMessage());
        } catch (PkiException e) {
            Log.e("abc","解析二维码数据失败，原因："+e.getMessage());
        }
        if (doSignRunnable == null) {
            final int finalSignAlg = signAlg;
            doSignRunnable = new Runnable() {//设置runnable
                @Override
                public void run() {
                        IBelrerixCloudKeyUI belrerixCloudKeyUI = CloudKeyUiFactory.createCloudKeyUi(activity);
                        belrerixCloudKeyUI.setCloudKeyUIObserver(cloudKeyUiObserver);
                        belrerixCloudKeyUI.startSign(cert, finalSignAlg, inHash, null);
                }
            };
        }

        // The UI is started on the activity's UI thread, and this thread then reads the result
        // from blockingValue.
        activity.runOnUiThread(doSignRunnable);//执行一遍runnable
        byte[] signResult = blockingValue.getValue();
        ErrorMessage error = cloudKeyUiObserver.getErrorMessage();
        // A null result becomes a PkiException carrying the observer's error text.
        if (signResult == null) {
            throw new PkiException("签名操作失败：" + ErrorMessage.getErrorMsg(error));
        }
        return signResult;
    }
}
