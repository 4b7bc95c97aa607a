/*
 * Gives page script one entry point, authentication, which opens a cloud-key session for the auth
 * user ID and certificate held here and returns a JSON string. A successful call returns code 1
 * with a JSSignature as content, and a failed one returns code 0 with the exception message. The
 * setters must be called before the page calls in, or the session is opened with ID 0 and a null
 * certificate.
 */
package net.belrerix.pki.cloudkey.ui.elesignsys;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

public class CloudKeyJsInterface {

    /**
     * Obtained once, in the constructor, from the DeviceCloudKeyService2 instance.
     */
    protected CloudKeyService mCKService;

    private int mAuthUserID;

    private Certificate mCert;

    public CloudKeyJsInterface(){
        mCKService = DeviceCloudKeyService2.getInstance();
    }

    /**
     * Invoked by the WebView on its bridge thread, not the UI thread; any exception becomes a
     * code-0 JSON reply rather than a script error in the page.
     */
    @JavascriptInterface
    public String authentication(String paramSignatureWithoutCert) {
        CKLog.e("abc", String.format("JS Interface invoke :%s", "authentication"));
        try {
            TypedValueStore storeResult = mCKService.openSession(
                    mAuthUserID, paramSignatureWithoutCert, mCert);
            // result keys: 1 = signature, 2 = cloud key user id, 3 = user type
            String signature = storeResult.get(Integer.valueOf(1),
                    String.class);
            String cloudKeyUserID = storeResult.get(Integer.valueOf(2),
                    String.class);
            // Unboxing into int throws NullPointerException when key 3 has no value, which the
            // catch turns into a failure reply.
            int userType = storeResult.get(Integer.valueOf(3),
                    Integer.class);
            return createSuccessResp(cloudKeyUserID, userType, signature);
        } catch (Exception e) {
            e.printStackTrace();
            return createFailResp(0, e.getMessage());
        }
    }

    private String createFailResp(int code, String message) {
        JSStringResponse resp = new JSStringResponse();
        resp.setCode(code);
        resp.setContent(message);
        // fastjson builds the JSON from the response object's getters.
        return JSON.toJSONString(resp);
    }

    private String createSuccessResp(String cloudKeyUserId, int userType,
                                     String signature) {
        JSSignature signaturePojo = new JSSignature();
        signaturePojo.setCloudKeyUserId(cloudKeyUserId);
        signaturePojo.setSignature(signature);
        signaturePojo.setUserType(userType);
        JSSignatureResponse jsSignatureResponse = new JSSignatureResponse(
                signaturePojo);
        return JSON.toJSONString(jsSignatureResponse);
    }

    public void setAuthUserID(int authUserID) {
        mAuthUserID = authUserID;
    }

    public void setCert(Certificate cert) {
        mCert = cert;
    }
}
