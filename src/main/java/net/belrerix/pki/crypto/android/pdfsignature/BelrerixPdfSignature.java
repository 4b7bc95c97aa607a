/*
 * Signs PDF content for PDFBox with a certificate held on a device found through DeviceManager,
 * and returns an encoded SignedData. The constructor picks the signature algorithm from the
 * certificate's public key. sign then locates the device, obtains and checks the PIN, and embeds
 * any CRL and OCSP data set beforehand through setCRLList and setOCSPList. It streams the content
 * through signInit, signUpdate and signFinal, and adds a time-stamp token fetched from the TSA URL
 * when one is set. The PIN and the revocation lists are kept on the instance and reused by later
 * sign calls.
 */
package net.belrerix.pki.crypto.android.pdfsignature;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.PublicKey;
import net.belrerix.pki.SignedData;
import net.belrerix.pki.Util;
import net.belrerix.pki.crypto.android.core.DeviceItem;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.core.KeyxVerifyPwd;
import net.belrerix.pki.crypto.android.err.InnerDeviceError;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.http.OkHttpManager;
import net.belrerix.pki.crypto.android.utils.DeviceUtils;
import net.belrerix.pki.crypto.android.utils.PasswordInputUtil;
import net.belrerix.pki.encoding.asn1.pki.AlgorithmIdentifier;
import net.belrerix.pki.encoding.asn1.pki.tsp.HttpGetTimeStamp;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;

/**
 * PDF签名
 */
public class BelrerixPdfSignature implements SignatureInterface {

    /**
     * Default used when initAlgo cannot read the certificate; otherwise initAlgo overwrites it
     * with the SM2 or RSA name.
     */
    private String mAlgo = "SHA256WithRSA";
    private String mSignCert;
    /**
     * Set during sign from the found device and used to fetch the device error text; it stays 0 if
     * sign fails before a device is found.
     */
    private int mDeviceType = 0;
    private String mPwd;
    private String mTSAUrl;
    private boolean mIsDetached;
    private boolean mIsRevInfo;

    private List<byte[]> mCrlList = new ArrayList<byte[]>();
    private List<byte[]> mOcspList = new ArrayList<byte[]>();

    private OkHttpManager manager;

    /**
     * Chooses SM3WithSM2 for an SM2 public key and SHA256WithRSA for any other key. If parsing
     * fails, the exception is only printed and mAlgo keeps its previous value. Both native handles
     * are freed in finally, whether or not parsing succeeded.
     */
    private void initAlgo() {
        Certificate cert = null;
        PublicKey pubKey = null;
        try {
            cert = new Certificate(mSignCert);
            pubKey = cert.getPublicKey(268435458);
            if (pubKey.isSM2()) {
                mAlgo = "SM3WithSM2";
            } else {
                mAlgo = "SHA256WithRSA";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cert != null) {
                cert.free();
            }
            if (pubKey != null) {
                pubKey.free();
            }
        }
    }

    public BelrerixPdfSignature(String cert, String pwd, String tsaurl, boolean isdetached, boolean isCRL) {
        mSignCert = cert;
        // mSignCert must be assigned before this call, because initAlgo parses it.
        initAlgo();
        mPwd = pwd;
        mTSAUrl = tsaurl;
        mIsDetached = isdetached;
        mIsRevInfo = isCRL;
        manager = new OkHttpManager();
    }

    /**
     * 签名
     */
    @Override
    public byte[] sign(InputStream inputStream) throws IOException {
        SignedData sd = null;
        Certificate cert = null;
        try {
            sd = new SignedData(true);
            if (!TextUtils.isEmpty(mTSAUrl)) {
                // Only enabled when a time-stamp will be attached after signing, which later reads
                // back from sd and re-encodes it.
                sd.keepTbs(true);
            }
            cert = new Certificate(mSignCert);
            sd.setDetached(mIsDetached);
            sd.setIncludeCertOption(4);
            DeviceManager deviceManager = DeviceManager.getInstance();
            DeviceItem item = deviceManager.getDeviceItemByCert(cert);
            if (item == null || item.getDevice() == null) {
                throw new Exception("找不到设备");
            }
            GeneralDevice device = item.getDevice();
            mDeviceType = DeviceUtils.getDeviceType(item.getDevice());
            // Clearing the device error here means the message appended in the catch block belongs
            // to this call.
            InnerDeviceError.clear(mDeviceType);
            DeviceUtils.prepareDevice(device);
            sd.setDevice(device);
            sd.setSignCertificate(cert);
            // getSignAlgo turns mAlgo into its numeric code; for example, SM3WithSM2 gives 25.
            sd.setSignAlgorithm(0, getSignAlgo(mAlgo));

            if (DeviceUtils.isNeedPasswordUI(device)) {
                // A PIN passed to the constructor or captured by an earlier call skips the dialog.
                // The prompted value is stored in mPwd and reused by later sign calls on this
                // instance.
                if (TextUtils.isEmpty(mPwd)) {
                    Context activity = PKISetting.getInstance().getActivity();
                    // With no activity registered, the dialog is built on the application context.
                    if (activity == null) {
                        activity = PKISetting.getInstance().getApplicationContext();
                    }

                    PasswordInputUtil passwordInputUtil = new PasswordInputUtil(activity, cert, device);
                    mPwd = passwordInputUtil.getPassword();
                }
                // An empty result from the dialog is treated as the user cancelling.
                if (TextUtils.isEmpty(mPwd)) {
                    throw new Exception("取消输入");
                }
            }
            // The password object is installed on the device even when no password UI is needed.
            KeyxVerifyPwd verifyPwd = new KeyxVerifyPwd(mPwd);
            device.setVerifyPwdUIObject(verifyPwd);
            if (DeviceUtils.isNeedPasswordVerify(device)) {
                if (!device.verifyPwd(1, mPwd)) {
                    String pwdError = "PIN码错误";
                    // The retry count is appended only when positive; for example, 3 gives
                    // PIN码错误,剩余次数3. A failure while reading the count keeps the plain message.
                    try {
                        int retry = device.getPwdRetryNumber(1);
                        if (retry > 0) {
                            pwdError = pwdError + ",剩余次数" + retry;
                        }
                    } catch (Exception e) {
                        // retry count is optional, keep the plain message
                    }
                    throw new Exception(pwdError);
                }
            }

            if (mIsRevInfo) {
                // The setters may have stored null, so empty lists are recreated here. Revocation
                // data is embedded only when at least one CRL or OCSP entry exists.
                if (mCrlList == null) {
                    mCrlList = new ArrayList<byte[]>();
                }
                if (mOcspList == null) {
                    mOcspList = new ArrayList<byte[]>();
                }
                if (!mOcspList.isEmpty() || !mCrlList.isEmpty()) {
                    byte[][] crlArray = mCrlList.toArray(new byte[mCrlList.size()][]);
                    byte[][] ocspArray = mOcspList.toArray(new byte[mOcspList.size()][]);
                    sd.setAdbeRevocationInfoArchival(0, crlArray, ocspArray);
                }
            }

            // signInit, each signUpdate and signFinal each return bytes, which are concatenated in
            // call order to form the signature.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(sd.signInit());

            byte[] buffer = new byte[1024];
            int c = 0;
            while ((c = inputStream.read(buffer)) > 0) {
                out.write(sd.signUpdate(buffer, 0, c));
            }
            out.write(sd.signFinal());
            byte[] signature = out.toByteArray();

            //时间戳
            if (!TextUtils.isEmpty(mTSAUrl)) {
                // The time-stamp covers the last signer: its attribute 22 is read as hex, decoded
                // and handed to HttpGetTimeStamp with SHA-256 set as the hash algorithm.
                int iSign = sd.getSignerCount() - 1;
                String signature0 = sd.getStringAttribute(22, iSign);
                HttpGetTimeStamp httpGetTimeStamp = new HttpGetTimeStamp();
                httpGetTimeStamp.setHttpImplement(new OkHttpManager());
                AlgorithmIdentifier algo = AlgorithmIdentifier.CreateAlgorithmIdentifier("2.16.840.1.101.3.4.2.1"); // SHA-256
                httpGetTimeStamp.setHashAlgorithm(algo);
                httpGetTimeStamp.setData(Util.HexDecode(signature0));
                httpGetTimeStamp.getTimeStamp(mTSAUrl); //发送http请求，接收返回的时间戳信息
                // The token is wrapped as a SET OF and added under the time-stamp token OID as an
                // unsigned attribute, leaving the signed attributes intact. encode then replaces
                // the streamed output.
                sd.addUnsignedAttribute(iSign, "1.2.840.113549.1.9.16.2.14", Util.encodeSetOf(httpGetTimeStamp.getTimeStampToken()));
                signature = sd.encode();
            }
            return signature;
        } catch (Exception e) {
            // Every failure, including the messages thrown above, reaches PDFBox as an IOException
            // whose text has the device error appended.
            String msg = InnerDeviceError.getErrorMsg(mDeviceType);
            throw new IOException(e.getMessage() + " " + msg);
        } finally {
            // Both native handles are freed on success and failure alike.
            if (cert != null) {
                cert.free();
            }
            if (sd != null) {
                sd.free();
            }
        }
    }

    public String getmAlgo() {
        return mAlgo;
    }

    /**
     * Strips hyphens and uppercases the name before prefix matching, so SHA-256WithRSA becomes
     * SHA256WITHRSA and maps to 4. SHA1 maps to 2, SHA512 to 6, SM3 to 25, and any other name
     * falls back to 4.
     */
    public int getSignAlgo(String algo) {
        algo = algo.replace("-", "").toUpperCase();
        int sig_algo = 4;
        if (algo.startsWith("SHA1")) {
            sig_algo = 2;
        } else if (algo.startsWith("SHA256")) {
            sig_algo = 4;
        } else if (algo.startsWith("SHA512")) {
            sig_algo = 6;
        } else if (algo.startsWith("SM3")) {
            sig_algo = 25;
        }
        return sig_algo;
    }

    /**
     * Stores the caller's list itself. sign reads these lists only when revocation info was
     * enabled in the constructor.
     */
    public void setCRLList(List<byte[]> crls) {
        mCrlList = crls;
    }

    public void setOCSPList(List<byte[]> ocsps) {
        mOcspList = ocsps;
    }

    public List<byte[]> getCRLList() {
        return mCrlList;
    }

    public List<byte[]> getOCSPList() {
        return mOcspList;
    }
}
