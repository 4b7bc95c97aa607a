/*
 * Declares the client contract of the cloud key service as abstract methods only, with no fields
 * or code, so callers depend only on these signatures. Each method stands for one service call and
 * returns its own response pojo type. The calls cover login by phone, PIN, face, QR code or
 * certificate, user and certificate queries, authorising other users and their SMS login, PDF and
 * raw-hash signing, batch decryption, seals, push messages, update queries, tokens and logout.
 * Many methods take an Android Handler for progress and a Certificate. Some declare PkiException
 * and others do not, so only the former need a try block at the call site.
 */
package net.belrerix.pki.cloudkey.model;

import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoApply;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceCert;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiBindDeviceQrcode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiCheckTokenStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiDeviceLoginCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiDeviceRegisterCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiEleSignRandom;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiGetLoginInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiGetOprInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentifyPinBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentifyPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceDataBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceDataLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiLoginQRCode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiLogout;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiLogoutToken;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiQRCodeStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiSysInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserDeviceRegistTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserInfoGet;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserPinChange;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserRegistLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserUidGet;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserApply;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserConfig;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserGetSurplusNum;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserList;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserListAuthorized;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserSmsLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserSmsLoginVerify;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseBatchAuthUserStateChange;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseCertSearch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePDFSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePkiDecryptBatch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePkiSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgLoginConfirm;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgRecvConfirm;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgRegister;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgUnregister;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseSealDownload;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseSealUpload;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseSoftwareUpdateQuery;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseUserDoLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseUserLoginPhoneValidCode;

/**
 * 云钥匙服务接口
 */
public abstract class CloudKeyService2 {

    /**
     * 获取使用手机登录的验证码
     * loginType:1手机验证
     *
     * @param deviceId
     * @param certificate
     * @throws PkiException
     */
    public abstract CKServiceResponseUserLoginPhoneValidCode getUserLoginPhoneValidCode(final int desType, final String deviceId,
                                                               final Certificate certificate, final Handler handler) throws PkiException;

    /**
     * 获取系统信息
     */
    public abstract CKServiceResponseApiSysInfo getSysInfo();

	/**
	 * 登录
	 *
	 * @param extend    0：自注册用户，bit0：移动设备登录注册用户
	 * @param loginType 登录类型，1手机登录，2授权登录，3注册登录，4UKEY登录
	 * @param uuid      用户ID
	 * @param pin       用户密码
	 * @param code      验证码
	 */
    public abstract CKServiceResponseUserDoLogin doUserLogin(final int extend, final int loginType,
                                                   final String uuid, final String pin, final Integer code,
                                                   final Certificate certificate, final Handler handler) throws PkiException;

    /**
     * 获取用户基本信息
     *
     * @param selectCert 参考 {@link Certificate#getInfoAsHexString(int, String)}
     * @param oid        为加密证书的OID
     * @throws PkiException
     */
    public abstract CKServiceResponseApiUserInfoGet getUserInfo(final String selectCert, final String oid, final Handler listener) throws PkiException;

    /**
     * 用于以证书方式登录云钥匙，登陆后可以获取到OPRID, 该oprid相当于token
     */
    public abstract CKServiceResponseApiEleSignRandom eleSignRandom(final String pass, final String Authkey);

    /**
     * 登录签名验证
     * @param selectCert 用户证书
     * @return 结果
     */
    public abstract CKServiceResponseApiGetLoginInfo fetchLoginInfo(final String selectCert) throws PkiException;

    /**
     * 绑定验证码登录
     * @param loginType
     * @param loginID
     * @param ruleData
     * @param deviceID
     */
    public abstract CKServiceResponseApiIdentifyPinLogin loginWithIdentifyPin(final String loginType,
                                                           final String loginID, final String ruleData,final String deviceID, final Handler listener) throws PkiException;

    /**
     * UKEY登录二维码
     */
    public abstract CKServiceResponseApiLoginQRCode createLoginQrCode(final int viewWidth,
                                                      final Certificate certificate, final Handler listener) throws PkiException;
    /**
     * 获取二维码状态
     * @param qrCodeData 二维码
     */
    public abstract CKServiceResponseApiQRCodeStatus getQrCodeStatus(final String qrCodeData, final Handler listener);

    /**
     * 绑定二维码登录
     * @param qrCodeData
     */
    public abstract CKServiceResponseApiBindDeviceQrcode bindDeviceQrcode(String qrCodeData, Handler listener);

    /**
     * 查询用户信息
     */
    public abstract CKServiceResponseCertSearch searchCerts(final String name, final Handler listener) throws PkiException;

    /**
     * 用户人脸识别上传
     *
     * @param faceData          人脸图片的base64编码数据列表
     * @param selectCert        参考 {@link Certificate#getInfoAsHexString(int, String)}
     * @param formatDescriptStr 描述文件格式
     * @param extend            以逗号分割的字符串：包括证件类型,证件号,密码 以及  其他扩展内容
     * @param handler           回调函数
     * @return 上传结果
     * @throws PkiException
     */
    public abstract CKServiceResponseApiIdentityFaceDataBind bindIdentityFaceData(final String[] faceData, final String selectCert, final Certificate certificate,
                                                               final int formatDescriptStr, final int descSeLenght, final String extend,
                                                               final Handler handler) throws PkiException;

    /**
     * 证书变更口令
     */
    public abstract CKServiceResponseApiUserPinChange changeUserPin(final String oldPinCode, final String newPinCode,
                                                        final String selectCert, final Handler listener);


    /**
     * 远程用户授权申请
     *
     * @param appId        应用ID
     * @param appOperId    业务操作流水号
     * @throws PkiException
     */
    public abstract CKServiceResponseAuthorizedUserApply applyAuthorizedUser(final String appId, final String appOperId,
                                                           final CKServiceAuthUserInfoApply certConfig,
                                                           final Handler listener) throws PkiException;

    /**
     * 发送短信验证码
     *
     * @param type      0：用户绑定设备发送短信接口  1：授权用户手机登陆发送短信接口
     * @param mobile    被授权人手机号码
     * @param listener  回调函数
     * @throws PkiException
     */
    public abstract CKServiceResponseAuthorizedUserSmsLogin loginAuthorizedUserWithSms(final int type, final int extend,
                                                              final String mobile, final Certificate certificate,
                                                              final Handler listener) throws PkiException;

    /**
     * 短信登录，验证短信校验码
     * @param opSn         短信验证接口发送短信生成的流水号
     * @param smsCode      短信码
     * @param certificate  参考 {@link Certificate#getInfoAsHexString(int, String)}
     * @param handler      回调函数
     * @throws PkiException
     */
     public abstract CKServiceResponseAuthorizedUserSmsLoginVerify verifyAuthorizedUserSmsLogin(final Certificate certificate, final String opSn,
                                                                  final int smsCode, final Handler handler) throws PkiException;

	/**
	 * 获取用户在 标准应用服务被授权列表，开放给已授权的盟主，被授权人列表
	 *
	 * @param appId            应用ID
	 * @param certificate      授权人证书
	 * @param page             当前的页码
	 * @param pageSize         每页的显示记录的数目
	 * @throws PkiException
	 */
	public abstract CKServiceResponseAuthorizedUserList listAuthorizedUsers(final String appId,
														  final CKServiceCert certificate, final Integer page,final Integer pageSize) throws PkiException;

    /**
     * 授权用户列表，返回用户被授权的应用，和用户对应的oid
     * @param certificate  参考 {@link Certificate#getInfoAsHexString(int, String)}
     * @throws PkiException
     */
    public abstract CKServiceResponseAuthorizedUserListAuthorized listAuthorizedUsersByCert(final Certificate certificate, final  Handler handler) throws PkiException;
    /**
     * 批量更改被授权用户状态
     *
     * @param appId      应用ID
     * @param ids        被授权id列表
     * @param authStatus 新的状态，-1，作废，1，申请 ，2，正常的授权用户
     * @throws PkiException
     */
    public abstract CKServiceResponseBatchAuthUserStateChange changeAuthUserStateBatch(final String appId, final List<Integer> ids,
                                                                final  int authStatus, final Handler listener) throws PkiException;

    /**
     * 获取被授权用户在某个标准应用的签名次数，认证次数
     *
     * @param id       被授权人id
     * @param listener 回调函数
     */
    public abstract CKServiceResponseAuthorizedUserGetSurplusNum getAuthorizedUserSurplusNum(final int id, final Handler listener);


    /**
     * PDF签名
     *
     * @param selectCert   参考 {@link Certificate#getInfoAsHexString(int, String)}
     * @param pdfOrigin    经过 base64后的PDF数据
     * @param pageNum      需要签名的pdf的页码
     * @param signDraw     签名图像的位置
     * @param signDrawData base64后的签名图像数据
     * @param signInfo     签名理由
     * @param extend       扩展项目
     * @return 签名结果
     */
    public abstract CKServiceResponsePDFSign signPdf(final String selectCert, final String pdfOrigin,
                                               final int pageNum, final Rect signDraw, final String signDrawData,
                                               final String signInfo, final boolean visible, final String extend) throws PkiException;

    /**
     * 原始数据签名，上传数据的hash值，服务器在云上签名
     *
     * @param selectCert 参考 {@link Certificate#getInfoAsHexString(int, String)}
     * @param hashAlg    签名摘要算法
     * @param toBeHashed 需要签名的数据，需要base64编码
     * @return 签名结果数据
     * @throws PkiException
     */
    public abstract CKServiceResponsePkiSign signPki(final String selectCert, final int hashAlg,
                                               final String toBeHashed, final Certificate certificate, final Handler listener) throws PkiException;

    /**
     * 解密数据，服务器在云上解密
     *
     * @return 解密结果数据
     * @throws PkiException
     */
    public abstract CKServiceResponsePkiDecryptBatch decryptPkiBatch(final Certificate certificate, final Handler listener) throws PkiException;

    /**
     * 下载印章信息，根据印章ID获取印章数据
     */
    public abstract CKServiceResponseSealDownload downloadSeal(String sealId, final Handler listener) throws PkiException;

    /**
     * 上传印章信息
     */
    public abstract CKServiceResponseSealUpload uploadSeal(final String selectCert, String sealName,
                                                  String sealData, final int codeType, final Handler listener) throws PkiException;

    /***
     * 获取版本升级信息
     */
    public abstract CKServiceResponseSoftwareUpdateQuery querySoftwareUpdate(@NonNull String appCode, @NonNull String appVersion, @NonNull String arch, final Handler listener);

    /**
     * 用户注册推送消息服务
     * @param pushType
     * @param pushDeviceToken
     * @param certificate
     */
    public abstract CKServiceResponsePushMsgRegister registerPushMsg(final Integer pushType, final String pushDeviceToken, final Certificate certificate) throws PkiException;

    /**
     * 用户注销推送消息服务
     * @param pushType
     * @param pushDeviceToken
     * @param certificate
     */
    public abstract CKServiceResponsePushMsgUnregister unregisterPushMsg(final Integer pushType, final String pushDeviceToken, final Certificate certificate) throws PkiException;

    /**
     * 登录确认
     * @param uid
     * @param pushToken
     * @param loginToken
     * @param approve
     */
    public abstract CKServiceResponsePushMsgLoginConfirm confirmPushMsgLogin(final String uid, final String pushToken, final String loginToken, final int approve, final String extend) throws PkiException;

    /**
     * 确认收到消息
     * @param pushType
     * @param pushToken
     * @param cert
     */
    public abstract CKServiceResponsePushMsgRecvConfirm confirmPushMsgReceive(final String pushType, final Integer pushToken, final Certificate cert) throws PkiException;

    /**
     * 查询用户备注
     * @param uid
     * @param extend
     */
    public abstract CKServiceResponseApiUserUidGet getUserUid(final String uid, final String extend, final Handler listener);

    /**
     * Binds a PIN-type identifier from three strings and a Handler, and may throw PkiException.
     * Unlike loginWithIdentifyPin it takes no deviceID and no ruleData; encryptData is passed in
     * their place, already as a string.
     */
    public abstract CKServiceResponseApiIdentifyPinBind bindIdentifyPin(final String authType, final String loginID, final String encryptData, final Handler handler) throws PkiException;

    /**
     * Takes the business serial appOperId and a CKServiceAuthUserInfoExtend config. Unlike
     * applyAuthorizedUser it takes no appId, and it needs the extend config type rather than
     * CKServiceAuthUserInfoApply.
     */
    public abstract CKServiceResponseAuthorizedUserExtend extendAuthorizedUser(String appOperId, CKServiceAuthUserInfoExtend certConfig, Handler handler) throws PkiException;

    /**
     * Takes an operator ID string, such as the OPRID that the comment on eleSignRandom describes,
     * plus a progress Handler, and may throw PkiException.
     */
    public abstract CKServiceResponseApiGetOprInfo getOprInfo(String oprID, final Handler listener)throws PkiException;

    /**
     * Both logout methods return CKServiceResponseApiLogout and take no Handler; this one needs
     * only the device ID.
     */
    public abstract CKServiceResponseApiLogout logout(final String deviceID) throws PkiException;

    /**
     * Same result type as logout, but the user is also named by selectCert, given in the form used
     * by the other selectCert parameters here.
     */
    public abstract CKServiceResponseApiLogout logoutWithId(final String selectCert, final String deviceID) throws PkiException;

    /**
     * Takes only an application ID and a Handler; no token string is passed, unlike
     * requestLogoutToken.
     */
    public abstract CKServiceResponseApiCheckTokenStatus checkTokenStatus(final String appID, final Handler handler) throws PkiException ;
    /**
     * 设备登录验证码发送
     * @param loginType
     * @param loginID
     * @param deviceID
     * @param handler
     * @throws PkiException
     */
    public abstract CKServiceResponseApiDeviceLoginCheck deviceLoginCheck(final String loginType, final int otpType, final String loginID,
                                                           final String deviceID,final Handler handler) throws PkiException ;

    /**
     * 设备注册验证码发送
     * @param registType
     * @param loginID
     * @param handler
     * @throws PkiException
     */
    public abstract CKServiceResponseApiDeviceRegisterCheck deviceRegisterCheck(final String registType, final int otpType,
                                                              final String loginID, final Handler handler) throws PkiException ;

    /**
     * 获取用户登录方式
     * @param handler
     * @throws PkiException
     */
    public abstract CKServiceResponseApiUserLoginTypeBitValue getUserLoginTypeBitValue(final Certificate ukey, final Handler handler) throws PkiException ;

    /**
     * 是否支持设备注册
     * @throws PkiException
     */
    public abstract CKServiceResponseApiUserRegistLoginTypeBitValue getUserRegistLoginTypeBitValue(final int extend, final int bitValue, final Certificate cert)  throws PkiException;

    /**
     * 获取设备注册方式
     * @param handler
     * @throws PkiException
     */
    public abstract CKServiceResponseApiUserDeviceRegistTypeBitValue getUserDeviceRegistTypeBitValue(final Certificate ukey, final Handler handler) throws PkiException ;

    /**
     * 人脸绑定
     */
    public abstract CKServiceResponseApiIdentityFaceBind bindIdentityFace(final String loginID, final String deviceID, final String extend,
                                                           final Handler handler, final String... faceData);

    /**
     * 人脸数据登录
     */
    public abstract CKServiceResponseApiIdentityFaceDataLogin loginWithIdentityFaceData(final String loginID, final String faceData, final String deviceID,
                                                                final Certificate certificate, final int formatDescriptStr,
                                                                final int descSeLength, final String extend,
                                                                final Handler handler) throws PkiException;

    /**
     * 人脸登录
     */
    public abstract CKServiceResponseApiIdentityFaceLogin loginWithIdentityFace(final String loginType, final String loginID, final String faceData,
                                                            final String deviceID, final String extend, final Handler handler);

    /**
     * 注销令牌
     */
    public abstract CKServiceResponseApiLogoutToken requestLogoutToken(final Certificate certificate, final String token) throws PkiException;

    /**
     * 授权用户口令登录
     */
    public abstract CKServiceResponseAuthorizedUserPinLogin loginAuthorizedUserWithPin(final Certificate certificate, final String pin, final int extend,
                                                              final int loginType, final Handler handler) throws PkiException;

    /**
     * 获取授权用户配置
     */
    public abstract CKServiceResponseAuthorizedUserConfig getAuthorizedUserConfig(final String appId, final Handler handler) throws PkiException;
}
