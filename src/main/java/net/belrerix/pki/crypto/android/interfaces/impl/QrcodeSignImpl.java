/*
 * Drives a QR-code signing round trip. init checks the scanned URL and reads its query parameters.
 * requestSignContent fetches the signing request from the data URL and returns its content as
 * text. signContent signs that content with a chosen certificate and posts the result. The calls
 * must come in that order, because each one checks state left by the one before: mUrl from init,
 * mSignData from the fetch and mSignedData from signing. The server's signformat value selects a
 * PKCS#1 signature through SignatureImpl, or a detached or attached CMS signature through
 * SignedDataSignImpl.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Base64;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.bean.SignDataBean;
import net.belrerix.pki.crypto.android.bean.SignedDataBean;
import net.belrerix.pki.crypto.android.bean.SignedDataRespBean;
import net.belrerix.pki.crypto.android.http.OkHttpManager;
import net.belrerix.pki.crypto.android.interfaces.QrcodeSignInterface;
import net.belrerix.pki.encoding.Hex;

/**
 * 二维码签名
 */
public class QrcodeSignImpl implements QrcodeSignInterface {
    /**
     * Holds the server's signing request as parsed by requestSignContent; it is null until then,
     * and init resets it.
     */
    SignDataBean mSignData;
    /**
     * Holds the whole scanned URL and is set only after parsing succeeds; isNeedAuthCode and
     * requestSignContent check it to tell whether init has run.
     */
    String mUrl;
    // 请求客户签名内容地址
    String mGetdataurl;
    String mApperrurl;
    // 是否需要二次验证
    boolean mIsNeedAuthCode = false;
    // 1 DER签名,2 P7分离,3 P7内容包含
    String[] mSignformat = {"PKCS1", "PKCS7detached", "PKCS7attached"};
    /**
     * Lower-case names that are compared against the server's lower-cased signalgs entries and
     * written into the submission: index 1 is used for non-SM2 certificates and index 2 for SM2
     * certificates.
     */
    String[] mSignalgs = {"sha1withrsa", "sha256withrsa", "sm3withsm2"};
    // 是否需要授权码,值为"1"时需要
    String mGetdataauth;
    
    OkHttpManager mHttpManager;
    
    public QrcodeSignImpl() {
        mHttpManager = new OkHttpManager();
    }
    
    /**
     * 获取二维码中的请求数据
     *
     * @param url url
     * @throws PkiException PkiException
     */
    @Override
    public void init(String url) throws PkiException {
        // A null or empty URL is rejected before parsing, and the prefix check below is
        // case-sensitive.
        if (TextUtils.isEmpty(url)) {
            throw new PkiException("url is empty");
        }
        if (!url.startsWith("BelrerixSignedForm://")) {
            throw new PkiException("url is not start with BelrerixSignedForm://");
        }
        
        Uri uri = Uri.parse(url);
        try {
            // Any failure from parsing, including the missing-parameter PkiExceptions, is rethrown
            // as a PkiException with the same message, and mUrl is assigned only when parsing
            // succeeds.
            parseUri(uri);
            mUrl = url;
            // 初始化
            mSignedData = null;
            mSignData = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PkiException(e.getMessage());
        }
        
    }
    
    /**
     * Each parameter overwrites its field only when it is present and non-empty, so a value from
     * an earlier init remains if the new URL lacks it; the two required fields are checked
     * afterwards. A getdataauth of exactly "1" turns on the auth-code requirement, and any other
     * non-empty value turns it off. A null uri changes nothing.
     */
    public void parseUri(Uri uri) throws UnsupportedEncodingException, PkiException {
        if (uri != null) {
            if (!TextUtils.isEmpty(uri.getQueryParameter("getdataurl"))) {
                mGetdataurl = uri.getQueryParameter("getdataurl");
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter("apperrurl"))) {
                mApperrurl = uri.getQueryParameter("apperrurl");
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter("getdataauth"))) {
                mGetdataauth = uri.getQueryParameter("getdataauth");
            }
            if (TextUtils.isEmpty(mGetdataurl)) {
                throw new PkiException("getdataurl is empty");
            }
            if (TextUtils.isEmpty(mGetdataauth)) {
                throw new PkiException("getdataauth is empty");
            }
            
            mIsNeedAuthCode = "1".equals(mGetdataauth);
        }
    }
    
    /**
     * 判断是否需要用户输入授权码.
     *
     * @return true：需要输入授权码 false：不需要输入授权码
     * @throws PkiException PkiException
     */
    @Override
    public boolean isNeedAuthCode() throws PkiException {
        // Success of init, at least once, is detected through mUrl.
        if (TextUtils.isEmpty(mUrl)) {
            throw new PkiException("call init first");
        }
        return mIsNeedAuthCode;
    }
    
    /**
     * 请求签名数据，解码并返回
     *
     * @param authCode 用户输入的其他种方式获取的授权码，
     * @return 解码后的签名数据
     * @throws PkiException PkiException
     */
    @Override
    public String requestSignContent(String authCode) throws PkiException {
        if (TextUtils.isEmpty(mUrl)) {
            throw new PkiException("call init first");
        }
        
        String url = mGetdataurl;
        // When no auth code is required, authCode is ignored and the data URL is used unchanged.
        if (mIsNeedAuthCode) {
            if (TextUtils.isEmpty(authCode)) {
                throw new PkiException("need authCode but authCode is empty");
            }
            // 如果带有"?"
            if (mGetdataurl.contains("?")) {
                url = String.format("%s&getdataauthcode=%s", mGetdataurl, authCode);
            } else {
                url = String.format("%s?getdataauthcode=%s", mGetdataurl, authCode);
            }
        }
        
        try {
            // The body is parsed as JSON into SignDataBean. A non-zero errcode is raised with the
            // server's errinfo text, and the failed response stays in mSignData, which signContent
            // then refuses.
            String body = mHttpManager.get(url).body().string();
            mSignData = JSON.parseObject(body, SignDataBean.class);
            
            if (mSignData == null) {
                throw new PkiException("数据请求异常");
            }
            if (mSignData.getErrcode() != 0) {
                throw new PkiException(mSignData.getErrinfo());
            }
            
            // The content field is hex text. Its decoded bytes are read using the charset the
            // server names in contentcharset, so an unknown charset name raises
            // UnsupportedEncodingException, which is an IOException and is rethrown below.
            return new String(Hex.decode(mSignData.getContent()), mSignData.getContentcharset());
            
        } catch (IOException e) {
            throw new PkiException(e.getMessage());
        }
    }
    
    
    /**
     * 使用签名证书进行签名
     *
     * @param signCert    签名证书
     * @param pwdOrAuthen Native签名时,用户输入的PIN码
     * @return 返回服务器返回的报文中errcode, 提示语==errinfo
     * @throws PkiException PkiException
     */
    @Override
    public int signContent(Certificate signCert, String pwdOrAuthen) throws PkiException {
        SignedDataSignImpl signedDataSign = new SignedDataSignImpl();
        SignatureImpl signature = new SignatureImpl();
        CertImpl certUtil = new CertImpl();
        
        // The request must have been fetched, and must have carried errcode 0.
        if (mSignData == null || mSignData.getErrcode() != 0) {
            throw new PkiException("call requestSignContent first");
        }
        
        // getSignAlgo returns -1 when the server's allowed algorithms do not include the one that
        // matches this certificate's key type.
        int signAlgo = getSignAlgo(signCert, certUtil);
        
        if (signAlgo == -1) {
            throw new PkiException("选择证书与算法不匹配");
        }
        
        // 取待签名数据Hex解码
        byte[] data = Hex.decode(mSignData.getContent());
        
        byte[] signData = null;
        
        // Format names are compared exactly, case included. PKCS7detached passes true for a
        // detached signature, and PKCS7attached passes false so that the content is embedded.
        if (mSignformat[0].equals(mSignData.getSignformat())) {
            //DER签名
            signData = pkcs1Sign(signCert, pwdOrAuthen, signature, signAlgo, data);
        } else if (mSignformat[1].equals(mSignData.getSignformat())) {
            //P7分离
            signData = pkcs7Sign(signCert, pwdOrAuthen, true, signedDataSign, signAlgo, data);
        } else if (mSignformat[2].equals(mSignData.getSignformat())) {
            //P7内容包含
            signData = pkcs7Sign(signCert, pwdOrAuthen, false, signedDataSign, signAlgo, data);
        } else {
            throw new PkiException("不支持该签名" + mSignData.getSignformat());
        }
        
        mSignedData = new SignedDataBean();
        mSignedData.setSignatureid(mSignData.getSignatureid());
        
        // The signature bytes go out Base64-encoded, and the hash of the same content bytes goes
        // out as hex.
        String signed = Base64.encode(0, signData);
        mSignedData.setSignatureB64(signed);
        byte[] hash = Hash.computeHash(16384, data);
        
        String contentsha256 = Hex.encode(false, hash);
        
        mSignedData.setContentsha256(contentsha256);
        // The reported algorithm name is chosen again from the certificate type, which matches the
        // name getSignAlgo selected.
        if (certUtil.isSm2(signCert)) {
            mSignedData.setSignalg(mSignalgs[2]);
        } else {
            mSignedData.setSignalg(mSignalgs[1]);
        }
        
        
        // Submission happens at once, so the return value is the server's errcode, which is 0
        // whenever the method returns normally.
        return sendSignedContent();
    }
    
    /**
     * For a plain signature, SignatureImpl builds its device signer on the first signUpdate, and
     * the whole content is fed to it in one chunk.
     */
    private byte[] pkcs1Sign(Certificate signCert, String pwdOrAuthen, SignatureImpl signature, int signAlgo, byte[] data) throws PkiException {
        signature.init(signAlgo, signCert, pwdOrAuthen);
        signature.signUpdate(data, 0, data.length);
        return signature.sign();
    }
    
    /**
     * The algorithm is recorded under certificate key 0, and the include-cert option 2 replaces
     * SignedDataSignImpl's default of 4.
     */
    private byte[] pkcs7Sign(Certificate signCert, String pwdOrAuthen, boolean isDetached, SignedDataSignImpl signedDataSign, int signAlgo, byte[] data)
            throws PkiException {
        signedDataSign.setSignAlgorithm(0, signAlgo);
        signedDataSign.setDetached(isDetached);
        signedDataSign.setSignCertificate(signCert);
        
        signedDataSign.setIncludeCertOption(2);
        return signedDataSign.sign(pwdOrAuthen, data, 0, data.length);
    }
    
    /**
     * Scans the server's signalgs, lower-casing each entry, for the single name this certificate
     * type can use: sm3withsm2 for SM2 and sha256withrsa otherwise. Other entries are ignored, and
     * the result stays -1 when none match. The returned id is what the signing objects receive.
     */
    private int getSignAlgo(Certificate signCert, CertImpl certUtil) throws PkiException {
        // 判断当前证书是否是sm2
        int signAlgo = -1;
        
        if (certUtil.isSm2(signCert)) {
            for (String s : mSignData.getSignalgs()) {
                if (s.toLowerCase().equals(mSignalgs[2])) {
                    signAlgo = 25;
                }
            }
        } else {
            for (String s : mSignData.getSignalgs()) {
                if (s.toLowerCase().equals(mSignalgs[1])) {
                    signAlgo = 4;
                }
            }
        }
        return signAlgo;
    }
    
    
    /**
     * Filled by signContent and posted by sendSignedContent; init resets it to null.
     */
    SignedDataBean mSignedData;
    SignedDataRespBean mSignedDataResp;
    
    /**
     * 返回服务器响应值
     *
     * @return 返回服务器返回的报文中errcode, 提示语==errinfo
     * @throws PkiException PkiException
     */
    public int sendSignedContent() throws PkiException {
        // The body is the JSON form of mSignedData, posted to the signsubmiturl from the fetched
        // request. A null parse or a non-zero errcode throws, so a normal return is always 0.
        if (mSignedData == null) {
            throw new PkiException("call signContent first");
        }
        
        String body = JSON.toJSONString(mSignedData);
        
        try {
            String ret = mHttpManager.postJson(mSignData.getSignsubmiturl(), body).body().string();
            mSignedDataResp = JSON.parseObject(ret, SignedDataRespBean.class);
            if (mSignedDataResp == null) {
                throw new PkiException("请求数据异常");
            }
            if (mSignedDataResp.getErrcode() != 0) {
                throw new PkiException(mSignedDataResp.getErrinfo());
            }
            
            return mSignedDataResp.getErrcode();
        } catch (IOException e) {
            e.printStackTrace();
            throw new PkiException(e.getMessage());
        }
    }
}
