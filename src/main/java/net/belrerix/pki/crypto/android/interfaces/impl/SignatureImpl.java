/*
 * Wraps a device-backed Signature for plain signing and a public-key Signature for verifying, both
 * built from the certificate and algorithm that init stores. To sign, it looks up the device that
 * holds the certificate and prompts for a PIN when the device needs a password UI and none was
 * given. It then verifies that PIN if the device requires it and asks the device for a signing
 * object. To verify, it builds a Signature straight from the certificate's public key. The two
 * kinds share one object slot, and mVerifyObj records which kind it holds, so moving between sign
 * and verify calls frees and rebuilds the object.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.content.Context;
import android.text.TextUtils;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.PublicKey;
import net.belrerix.pki.Signature;
import net.belrerix.pki.crypto.android.core.DeviceItem;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.core.KeyxVerifyPwd;
import net.belrerix.pki.crypto.android.err.InnerDeviceError;
import net.belrerix.pki.crypto.android.exceptions.DeviceNotFoundException;
import net.belrerix.pki.crypto.android.exceptions.PinErrorException;
import net.belrerix.pki.crypto.android.exceptions.UserCancelException;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.interfaces.SignatureInterface;
import net.belrerix.pki.crypto.android.utils.CertUtil;
import net.belrerix.pki.crypto.android.utils.DeviceUtils;
import net.belrerix.pki.crypto.android.utils.PasswordInputUtil;

public class SignatureImpl implements SignatureInterface {
    /**
     * -1 means init has not run, and both object builders reject it.
     */
    private int signAlgo = -1;
    Certificate certCode = null;
    private Signature sign = null;
    /**
     * Holds the PIN from init or from the prompt and is kept for later rebuilds. It is cleared
     * after a wrong PIN, so the next attempt prompts again on devices that use a password UI.
     */
    private String password = null;
    /**
     * The type of the last device looked up, used to read and clear that device's InnerDeviceError
     * message.
     */
    private int mDeviceType = 0;
    /**
     * True when the slot holds a public-key verifier rather than a device signer.
     */
    private boolean mVerifyObj = false;

    // 简单非p7签名和验签
    @Override
    public void init(int signAlgo, Certificate cert, String password) throws PkiException {
        // Only stores the parameters; no device work happens until a sign or verify call, so a bad
        // certificate or PIN shows up there.
        this.signAlgo = signAlgo;
        this.certCode = cert;
        this.password = password;
    }

    // 释放资源
    @Override
    public void free() {
        // Repeated calls do nothing once the slot is null.
        if (null != sign) {
            sign.free();
            sign = null;
        }
    }

    private boolean createSignSignObj() throws PkiException {
        if (certCode == null || signAlgo == -1) {
            throw new PkiException("call init first");
        }
        // An existing object of either kind is released before a new one replaces it.
        if (sign != null) {
            free();
        }

        // 检测证书是否符合规范
        CertUtil.verifyCertValid(certCode);

        // The device is the one DeviceManager associates with the certificate; if none is found,
        // DeviceNotFoundException is thrown.
        DeviceItem deviceItem = DeviceManager.getInstance().getDeviceItemByCert(certCode);
        if (deviceItem == null || deviceItem.getDevice() == null) {
            throw new DeviceNotFoundException("找不到相关设备");
        }

        mDeviceType = DeviceUtils.getDeviceType(deviceItem.getDevice());
        InnerDeviceError.clear(mDeviceType);

        GeneralDevice device = deviceItem.getDevice();
        // 需要密码校验的设备,在此时弹出密码输入框
        if (DeviceUtils.isNeedPasswordUI(device)) {
            if (TextUtils.isEmpty(password)) {
                Context context = PKISetting.getInstance().getActivity();
                if (context == null) {
                    context = PKISetting.getInstance().getApplicationContext();
                }
                PasswordInputUtil inputUtil = new PasswordInputUtil(context, certCode, device);
                password = inputUtil.getPassword();
            }

            if (TextUtils.isEmpty(password)) {
                // 用户取消输入
                throw new UserCancelException("取消输入");
            }
        }
        // The PIN is attached to the device as its verify-password object whether or not a prompt
        // was needed.
        device.setVerifyPwdUIObject(new KeyxVerifyPwd(password));
        if (DeviceUtils.isNeedPasswordVerify(device)) {
            if (!device.verifyPwd(1, password)) {
                // errmsg,错误为证书密码错误或关联PIN码,需要调用GeneralDevice.getPwdRetryNumber获取剩余次数
                String errMsg = "PIN码错误";
                try {
                    // Reading the retry count is best effort: any failure leaves the basic
                    // message, and a count of 0 adds nothing.
                    int remain = device.getPwdRetryNumber(1);
                    if (remain > 0) {
                        errMsg = "PIN码错误,剩余次数" + remain;
                    }
                } catch (Exception e) {
                }
                password = null;
                throw new PinErrorException(errMsg);
            }
        }

        sign = device.getSignatureObjectForSign(certCode, signAlgo);
        mVerifyObj = false;

        if (sign == null) {
            throw new PkiException("无法创建签名对象 " + InnerDeviceError.getErrorMsg(mDeviceType));
        }
        InnerDeviceError.clear(mDeviceType);

        return true;
    }

    /**
     * 对算法运行前的数据进行签名,通常为原文计算摘要,经Base64后的内容
     *
     * @param data 算法运行前的数据
     * @return 签名数据
     * @throws PkiException PkiException
     */
    @Override
    public byte[] signHash(byte[] data) throws PkiException {
        if (data == null || data.length == 0) {
            throw new PkiException("invalid param");
        }
        // hash就创建, 不能复用
        createSignSignObj();

        try {
            // A device failure is rethrown with the device's pending error text appended to the
            // message.
            return sign.signHash(data);
        } catch (Exception e) {
            String msg = InnerDeviceError.getErrorMsg(mDeviceType);

            throw new PkiException(e.getMessage() + " " + msg);
        }
    }

    /**
     * 分段签名,需要初始化时指定`非摘要`算法,且内部计算摘要后再签名
     *
     * @param data       签名原文内容
     * @param dataOffset 偏移量
     * @param dataLen    数据长度
     * @throws PkiException PkiException
     */
    @Override
    public void signUpdate(byte[] data, int dataOffset, int dataLen) throws PkiException {
        if (data == null || data.length == 0) {
            throw new PkiException("invalid param");
        }
        // The first update, or one that follows verify work, builds a fresh device signer. Later
        // updates reuse that signer and keep adding data.
        if (sign == null || mVerifyObj) {
            createSignSignObj();
        }

        sign.update(data, dataOffset, dataLen);
    }

    /**
     * 对分段签名内容进行签名
     *
     * @return 签名结果
     * @throws PkiException PkiException
     */
    @Override
    public byte[] sign() throws PkiException {
        // Finishes whatever signUpdate has accumulated; init alone builds no object, so at least
        // one signUpdate must come first.
        if (sign == null) {
            throw new PkiException("call init first");
        }
        try {
            return sign.sign();
        } catch (Exception e) {
            String msg = InnerDeviceError.getErrorMsg(mDeviceType);
            throw new PkiException(e.getMessage() + " " + msg);
        }
    }

    /**
     * 分段验签,适用于原文较大的情况,需要初始化时指定`非摘要`算法,且内部计算摘要后再验签
     *
     * @param data 要验签的数据
     * @throws PkiException PkiException
     */
    @Override
    public void verifyUpdate(byte[] data, int offset, int len) throws PkiException {
        if (data == null || data.length == 0) {
            throw new PkiException("invalid param");
        }
        // Mirrors signUpdate: a signer in the slot is swapped for a verifier before any data is
        // fed.
        if (sign == null || !mVerifyObj) {
            createVerifySignObj();
        }

        sign.update(data, offset, len);
    }


    private boolean createVerifySignObj() throws PkiException {
        if (certCode == null || signAlgo == -1) {
            throw new PkiException("call init first");
        }
        if (sign != null) {
            free();
        }

        // The verifier needs no device or PIN, only the certificate's public key.
        PublicKey key = certCode.getPublicKey(268435458);
        sign = new Signature(signAlgo, key);
        mVerifyObj = true;

        return true;
    }

    /**
     * 验签
     *
     * @param sign 签名结果
     * @return 是否验签成功
     * @throws PkiException PkiException
     */
    @Override
    public boolean verify(byte[] sign) throws PkiException {
        if (sign == null || sign.length == 0) {
            throw new PkiException("invalid param");
        }
        // Checks against the data fed through verifyUpdate; the parameter hides the field, which
        // is why the field is read through this.sign.
        if (this.sign == null) {
            throw new PkiException("call init first");
        }
        return this.sign.verify(sign);
    }

    /**
     * 对hash结果进行签名验签
     *
     * @param input     原文内容的hash结果
     * @param signature 签名结果
     * @return 是否验签成功
     * @throws PkiException PkiException
     */
    @Override
    public boolean verifyHash(byte[] input, byte[] signature) throws PkiException {
        if (input == null || input.length == 0 || signature == null || signature.length == 0) {
            throw new PkiException("invalid param");
        }
        // A new verifier is built on every call and replaces any object in progress.
        createVerifySignObj();
        return sign.verifyHash(input, signature);
    }

    /**
     * 计算sm2算法时的"Za"结果
     *
     * @param sm2Id 用户ID。字节数组类型，可以为空
     * @return Za计算结果
     * @throws PkiException PkiException
     */
    @Override
    public byte[] computeSM2Z(byte[] sm2Id) throws PkiException {
        if (this.certCode == null) {
            throw new PkiException("call init first");
        }
        PublicKey key = certCode.getPublicKey(268435458);

        // Only an SM2 key has a Z value, so any other key is rejected.
        if (!key.isSM2()) {
            throw new PkiException("该证书非SM2证书");
        }

        // A null or empty id uses the one-argument form; otherwise the given id is passed through.
        if (sm2Id == null || sm2Id.length == 0) {
            return key.ComputeSM2Z(28672);
        } else {
            return key.ComputeSM2Z(28672, sm2Id);
        }

    }
}
