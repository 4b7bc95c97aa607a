/*
 * Produces CMS SignedData signatures with a device-held key, either in one sign call or in steps
 * through signInit, signUpdate and signFinal. The setters record the certificate, per-certificate
 * algorithms, the detached flag, the include-cert option, and any CRL, OCSP or Adobe revocation
 * data. initSignedData then builds a fresh SignedData and finds the certificate's device. It has
 * signPrepare obtain and check the PIN and copy the recorded settings in, then adds the revocation
 * data. The algorithm map is emptied after each prepare, so setSignAlgorithm must be called again
 * before every signing. addTimeStamp works on the last SignedData built.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.SignedData;
import net.belrerix.pki.Util;
import net.belrerix.pki.crypto.android.core.DeviceItem;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.core.KeyxVerifyPwd;
import net.belrerix.pki.crypto.android.err.InnerDeviceError;
import net.belrerix.pki.crypto.android.exceptions.DeviceNotFoundException;
import net.belrerix.pki.crypto.android.exceptions.PinErrorException;
import net.belrerix.pki.crypto.android.exceptions.UserCancelException;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.http.OkHttpManager;
import net.belrerix.pki.crypto.android.interfaces.SignedDataSignInterface;
import net.belrerix.pki.crypto.android.utils.CertUtil;
import net.belrerix.pki.crypto.android.utils.DeviceUtils;
import net.belrerix.pki.crypto.android.utils.PasswordInputUtil;
import net.belrerix.pki.encoding.asn1.pki.AlgorithmIdentifier;
import net.belrerix.pki.encoding.asn1.pki.tsp.HttpGetTimeStamp;

public class SignedDataSignImpl implements SignedDataSignInterface {
    // CMS签名

    private HashMap<Integer, Integer> m_signAlgos = new HashMap<Integer, Integer>();
    private Certificate m_signCert = null;
    private int mDeviceType = 0;
    private SignedData m_sign = null;
    private boolean m_detach = false;
    /**
     * Passed to SignedData on each prepare; it stays 4 unless setIncludeCertOption changes it.
     */
    private int m_includeCertOption = 4;
    /**
     * Holds Adobe-style revocation data, added only if either Adobe list is non-empty. All four
     * lists persist until signFinal clears them, so data added before a one-shot sign call is
     * carried into later signings.
     */
    private ArrayList<byte[]> adobeCrlList = new ArrayList<>();
    private ArrayList<byte[]> adobeOCSPList = new ArrayList<>();
    private ArrayList<byte[]> signedDataCrlList = new ArrayList<>();
    private ArrayList<byte[]> signedDataOCSPList = new ArrayList<>();

    private OkHttpManager manager;

    public SignedDataSignImpl() {
        manager = new OkHttpManager();
    }

    /**
     * 添加指定的crl
     *
     * @param crl crl的DER编码
     * @throws PkiException PkiException
     */
    @Override
    public void addCRL(byte[] crl) throws PkiException {
        // A null argument is ignored, and duplicates are kept and added twice.
        if (crl == null) return;
        signedDataCrlList.add(crl);
    }

    /**
     * 添加指定的ocsp
     *
     * @param ocsp ocsp的DER编码
     * @throws PkiException PkiException
     */
    @Override
    public void addOCSP(byte[] ocsp) throws PkiException {
        if (ocsp == null) return;
        signedDataOCSPList.add(ocsp);
    }

    /**
     * 添加Adobe格式DSS并写入CRL
     *
     * @param crl crl的DER编码
     * @throws PkiException PkiException
     */
    @Override
    public void addAdbeRevocationInfoArchivalCRL(byte[] crl) throws PkiException {
        if (crl == null) return;
        adobeCrlList.add(crl);
    }

    /**
     * 添加Adobe格式DSS并写入OCSP
     *
     * @param ocsp ocsp的DER编码
     * @throws PkiException PkiException
     */
    @Override
    public void addAdbeRevocationInfoArchivalOCSP(byte[] ocsp) throws PkiException {
        if (ocsp == null) return;
        adobeOCSPList.add(ocsp);
    }

    /**
     * 设置是否分离,detach默认为false
     *
     * @param detach detach
     * @return boolean
     * @throws PkiException PkiException
     */
    @Override
    public boolean setDetached(boolean detach) throws PkiException {
        // The flag is only recorded here and takes effect at the next initSignedData.
        m_detach = detach;
        return true;
    }



    /**
     * Runs after initSignedData has created m_sign and found the device. The PIN is local to this
     * call, so a prompted value is not kept and each signing prompts again when no PIN is
     * supplied.
     */
    private boolean signPrepare(GeneralDevice device, Certificate cert, String userPin) throws PkiException {
        if (cert == null) {
            throw new PkiException("没有设置签名证书");
        }
        if (device == null) {
            throw new DeviceNotFoundException("没有找到设备");
        }

        // 需要密码界面的设备,在sdk中弹出密码框
        if (DeviceUtils.isNeedPasswordUI(device)) {
            // The prompt uses the current activity if one is set, and the application context
            // otherwise; an empty result counts as cancelling.
            if (TextUtils.isEmpty(userPin)) {
                Context context = PKISetting.getInstance().getActivity();
                if (context == null) {
                    context = PKISetting.getInstance().getApplicationContext();
                }
                PasswordInputUtil inputUtil = new PasswordInputUtil(context, cert, device);
                userPin = inputUtil.getPassword();
            }

            if (TextUtils.isEmpty(userPin)) {
                // 用户取消输入
                throw new UserCancelException("取消输入");
            }
        }

        //设置是否分离
        m_sign.setDetached(m_detach);

        //设置是否需要加入证书链
        m_sign.setIncludeCertOption(m_includeCertOption);

        device.setVerifyPwdUIObject(new KeyxVerifyPwd(userPin));
        // 需要进行pin校验的设备, 在sdk内部进行校验
        if (DeviceUtils.isNeedPasswordVerify(device)) {
            if (!device.verifyPwd(1, userPin)) {
                // errmsg,错误为证书密码错误或关联PIN码,需要调用GeneralDevice.getPwdRetryNumber获取剩余次数
                String errMsg = "PIN码错误";
                try {
                    // Reading the retry count is best effort: a failure keeps the basic message,
                    // and a count of 0 adds nothing.
                    int remain = device.getPwdRetryNumber(1);
                    if (remain > 0) {
                        errMsg = "PIN码错误,剩余次数" + remain;
                    }
                } catch (Exception e) {
                }
                throw new PinErrorException(errMsg);
            }
        }
        // 预设置
        DeviceUtils.prepareDevice(device);
        //设置设备
        m_sign.setDevice(device);
        //设置证书
        m_sign.setSignCertificate(cert);
        // At least one setSignAlgorithm call is needed for each signing, because the map is
        // cleared below. For example, a second sign without a new setSignAlgorithm call fails
        // here.
        if (m_signAlgos.size() == 0) {
            throw new PkiException("没有设置签名算法");
        }
        //设置相应证书的签名算法
        for (Integer key : m_signAlgos.keySet()) {
            Integer value = m_signAlgos.get(key);
            m_sign.setSignAlgorithm(key, value);
        }
        m_signAlgos.clear();
        return true;
    }

    /**
     * 设置签名证书
     *
     * @param cert 签名证书
     * @return boolean
     * @throws PkiException PkiException
     */
    @Override
    public boolean setSignCertificate(Certificate cert) throws PkiException {
        m_signCert = cert;
        return true;
    }

    /**
     * 指定证书对应的签名算法
     *
     * @param certificate 证书类别
     * @param signAlg     签名算法
     * @return boolean
     * @throws PkiException PkiException
     */
    @Override
    public boolean setSignAlgorithm(int certificate, int signAlg) throws PkiException {
        // Keyed by certificate, so a second call with the same key replaces the first.
        m_signAlgos.put(new Integer(certificate), new Integer(signAlg));
        return true;
    }

    /**
     * 设置是否包含证书
     *
     * @param cert 证书类型
     * @return boolean
     * @throws PkiException PkiException
     */

    @Override
    public boolean setIncludeCertOption(int cert) throws PkiException {
        m_includeCertOption = cert;
        return true;
    }

    /**
     * PKCS7签名
     *
     * @param userPin 用户PIN码
     * @param data    签名数据
     * @param off     数据偏移
     * @param len     数据长度
     * @return 签名结果
     * @throws PkiException PkiException
     */
    // 根据输入进行签名并返回经签名后的对象
    @Override
    public byte[] sign(String userPin, byte[] data, int off, int len) throws PkiException {
        // Any failure, including a missing device or a wrong PIN, is rethrown as a PkiException
        // whose message has the device's error text appended.
        try {
            initSignedData(userPin);
            return m_sign.sign(data, off, len);
        } catch (Exception e) {
            String msg = InnerDeviceError.getErrorMsg(mDeviceType);
            throw new PkiException(e.getMessage() + " " + msg);
        }
    }

    /**
     * 创建PKCS7运行环境,使用SignedData类的signInit()方法提供"算法运行前"数据进行签名
     *
     * @param userPin 用户PIN码
     * @return 算法运行前数据
     * @throws PkiException PkiException
     */
    @Override
    public byte[] signInit(String userPin) throws PkiException {
        // Unlike sign, this method lets failures from setup pass through without rewrapping;
        // signUpdate and signFinal continue on the same m_sign.
        initSignedData(userPin);

        return m_sign.signInit();
    }

    /**
     * Any previous SignedData is freed and replaced, so each signing starts fresh. Certificate
     * validity and device lookup come before the PIN step.
     */
    public void initSignedData(String userPin) throws PkiException {
        // free一下
        if (m_sign != null) {
            m_sign.free();
        }

        // Must exist before signPrepare, which writes the detached flag, include-cert option,
        // device, certificate and algorithms into it.
        m_sign = new SignedData(true);
        m_sign.keepTbs(true);

        if (m_signCert == null) {
            throw new PkiException("没有设置签名证书");
        }

        // 检测证书是否符合规范
        CertUtil.verifyCertValid(m_signCert);

        DeviceItem deviceItem = DeviceManager.getInstance().getDeviceItemByCert(m_signCert);
        if (deviceItem == null || deviceItem.getDevice() == null) {
            throw new DeviceNotFoundException("找不到相关设备");
        }

        mDeviceType = DeviceUtils.getDeviceType(deviceItem.getDevice());
        InnerDeviceError.clear(mDeviceType);

        // 准备好pin型设备
        signPrepare(deviceItem.getDevice(), m_signCert, userPin);

        mDeviceType = DeviceUtils.getDeviceType(deviceItem.getDevice());

        // The error state is cleared again after the PIN steps, so later error text reflects only
        // the signing itself.
        InnerDeviceError.clear(mDeviceType);

        if (!adobeCrlList.isEmpty() || !adobeOCSPList.isEmpty()) {
            // Both Adobe lists go in one call as arrays, and an empty list becomes a zero-length
            // array.
            m_sign.setAdbeRevocationInfoArchival(0, adobeCrlList.toArray(new byte[adobeCrlList.size()][]), adobeOCSPList.toArray(new byte[adobeOCSPList.size()][]));
        }

        for (byte[] crl : signedDataCrlList) {
            m_sign.addCRL(crl);
        }

        for (byte[] ocsp : signedDataOCSPList) {
            m_sign.addOCSP(ocsp);
        }
    }

    /**
     * 分段签名内容更新
     *
     * @param data   算法运行前的数据
     * @param poff   偏移
     * @param length 数据长度
     * @return 算法运行前数据
     * @throws PkiException PkiException
     */
    @Override
    public byte[] signUpdate(byte[] data, int poff, int length) throws PkiException {
        // Needs signInit first, because m_sign holds the state between the steps.
        return m_sign.signUpdate(data, poff, length);
    }

    /**
     * 结束PKCS7签名
     *
     * @return 签名结果
     * @throws PkiException PkiException
     */
    @Override
    public byte[] signFinal() throws PkiException {
        try {
            return m_sign.signFinal();
        } catch (Exception e) {
            String msg = InnerDeviceError.getErrorMsg(mDeviceType);
            throw new PkiException(e.getMessage() + " " + msg);
        } finally {
            // The four revocation lists are cleared whether finishing succeeds or fails.
            adobeCrlList.clear();
            adobeOCSPList.clear();
            signedDataCrlList.clear();
            signedDataOCSPList.clear();
        }
    }

    /**
     * 添加时间戳
     *
     * @param tsaUrl 时间戳服务器地址
     * @return 结果源数据
     * @throws PkiException PkiException
     */
    @Override
    public byte[] addTimeStamp(String tsaUrl) throws PkiException {
        // Needs a SignedData from an earlier sign or signInit. The timestamp targets the last
        // signer, at index signerCount - 1.
        if (m_sign == null) {
            throw new PkiException("call init first");
        }

        // 取最后一个签名
        int signerCount = m_sign.getSignerCount();

        // A hex string read from that signer is decoded and sent as the data to timestamp.
        String message = m_sign.getStringAttribute(22, signerCount - 1);
        HttpGetTimeStamp tripTime = new HttpGetTimeStamp();

        /* 设置HTTP实现 */
        tripTime.setHttpImplement(new OkHttpManager());
        /* 设置摘要算法 */
        tripTime.setHashAlgorithm(AlgorithmIdentifier.CreateAlgorithmIdentifier("2.16.840.1.101.3.4.2.1"));
        /* 设置签名的摘要 */
        tripTime.setData(Util.HexDecode(message));

        /* 函数调用后将向时间戳服务器请求回应 */
        tripTime.getTimeStamp(tsaUrl);
        /* 获取时间戳回应中的时间戳令牌 */
        byte[] res = tripTime.getTimeStampToken();
        // The returned token is wrapped as a SET and stored as an unsigned attribute of the same
        // signer, under the listed OID. The whole SignedData is then re-encoded and returned.
        m_sign.addUnsignedAttribute(
                signerCount - 1,
                "1.2.840.113549.1.9.16.2.14",
                Util.encodeSetOf(res));

        return m_sign.encode();
    }
}
