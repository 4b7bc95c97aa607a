package net.belrerix.pki.crypto.android.interfaces;

import android.app.Activity;
import android.content.Context;

import net.belrerix.pki.PkiException;

/** 
 * 构造及UK管理 base api 
 */

public interface BelrerixCryptoInterface {
    /**
     * 初始化环境
     * @param context context
     */
    void init(Context context) throws PkiException;

    /**
     * 刷新UK状态
     * @throws PkiException 异常
     */
    void refresh() throws PkiException;

    /**
     * 获取蓝牙设备管理类
     * @return 蓝牙接口类
     * @throws PkiException 异常
     */
    BluetoothInterface getBluetoothInterface() throws PkiException;

    /**
     * 获取UK设备管理类
     * @return UK接口类
     * @throws PkiException 异常
     */
    DeviceSetInterface getDeviceSetInterface() throws PkiException;

    /**
     * 对独立文件进行签名接口类
     * @return 签名接口类
     * @throws PkiException 异常
     */
    SignatureInterface getSignatureInterface() throws PkiException;

    /**
     * 对签名文件进行校验接口类
     * @return 签名校验类
     * @throws PkiException 异常
     */
    SignedDataVerifyInterface getSignedDataVerifyInterface() throws PkiException;

    /**
     * 签名数据接口类
     * @return 签名数据接口类
     * @throws PkiException 异常
     */
    SignedDataSignInterface getSignedDataSignInterface() throws PkiException;
    
     /**
     * 加密文件接口类
     * @return 加密文件接口类
     * @throws PkiException 异常
     */
    EnvelopedDataEncryptInterface getEnvelopedDataEncryptInterface() throws PkiException;

     /**
     * 解密文件接口类
     * @return 解密文件接口类
     * @throws PkiException 异常
     */
    EnvelopedDataDecryptInterface getEnvelopedDataDecryptInterface() throws PkiException;

    /**
     * smime接口类
     * @return smime接口类
     * @throws PkiException 异常
     */
    SmimeInterface getSmimeInterface() throws PkiException;

    /**
     * pdf文件签名校验接口类
     * @return pdf文件签名校验接口类
     * @throws PkiException 异常
     */
    PdfSignInterface getPdfSignInterface() throws PkiException;

    /**
     * 证书及证书验证接口类
     * @return 证书及证书验证接口类
     * @throws PkiException 异常
     */
    CertInterface getCertInterface() throws PkiException;

    /**
     * 时间戳接口类
     * @return 时间戳接口类
     * @throws PkiException 异常
     */
    TimeStampInterface getTimeStampInterface() throws PkiException;

    /**
    * 二维码扫码签名接口类
    * @return 二维码扫码签名接口类
    * @throws PkiException 异常
    */
    QrcodeSignInterface getQrcodeSignInterface() throws PkiException;

    /**
     * 获取云端密钥接口类
     * @return 云端密钥接口类
     * @throws PkiException 异常
     */
    Object getBelrerixCloudKeyInterface() throws PkiException;

    /**
     * 添加额外参数
     * @param key key值
     * @param value value值
     */
    void addExtraParam(String key, String value);

    /**
     * 删除增加参数
     * @param key key值
     */
    void removeExtraParam(String key);

    /**
     * 指定增加适配的DeviceItem
     * @param type 设备类型
     * @param device 设备名
     * @throws PkiException 异常
     */
    void createDevice(int type, String device) throws PkiException;

    /**
     * 结束调用
     * @throws PkiException 异常
     */
    void end() throws PkiException;

    /**
     * 更新当前APP存续的activity
     */
    void updateActivity(Activity activity);
}
