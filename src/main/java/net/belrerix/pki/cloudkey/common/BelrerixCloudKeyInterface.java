package net.belrerix.pki.cloudkey.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

public interface BelrerixCloudKeyInterface {

    /**
     * 获取账号标识
     *
     * @param certificate 用户证书
     * @return 用户标识
     */
    String BelrerixCloudKeyGetAccount(@NonNull Certificate certificate) throws PkiException;

    /**
     * 判断认证用户是否已选择
     *
     * @param account            认证参数
     * @param account_identifier 用户证书
     * @throws PkiException PkiException
     */
    boolean BelrerixCloudKeyIsAuthUserSelected(
            Integer account,
            @NonNull Certificate account_identifier
    ) throws PkiException;

    /**
     * 云密钥初始化配置
     *
     * @param activity_weak 持有应用上下文引用
     * @param certPath      配置参数
     * @param certPwd       配置参数
     * @return
     */
    int BelrerixCloudKeyInitConfig(@NonNull AppCompatActivity activity_weak, @NonNull String certPath, @NonNull Integer certPwd);

    /**
     * 释放会话资源
     *
     * @return BELRERIX_CLOUD_KEY_OK:成功;  FAIL:失败;
     */
    int BelrerixCloudKeyEnd() throws PkiException;

    /**
     * 远程PDF签名
     *
     * @param account_identifier 签名证书
     * @param input              待签名的PDF输入流
     * @param output             签名后的PDF输出流
     * @param reason             签名原因
     * @param location           签名地点
     */
    void BelrerixCloudKeyRemotePDFSign(
            @NonNull Certificate account_identifier,
            @NonNull InputStream input,
            @NonNull OutputStream output,
            int mode,
            int page,
            int pos_x,
            int pos_y,
            int distence,
            String reason,
            String location
    ) throws PkiException, IOException;

    /**
     * 获取印章
     *
     * @param account 账号
     */
    byte[] BelrerixCloudKeyGetSeal(@NonNull String account) throws PkiException;

    /**
     * 释放指定账号
     *
     * @return BELRERIX_CLOUD_KEY_OK:成功;  FAIL:失败;
     */
    int BelrerixCloudKeyFree(@NonNull String account) throws PkiException;

    /**
     * 获取证书
     *
     * @param clientName  客户端名称
     * @param cert_serial 证书流水号
     */
    byte[] BelrerixCloudKeyGetCert(@NonNull String clientName, @NonNull String cert_serial) throws PkiException;

    /**
     * 从数据库中删除设备信息
     *
     * @param clientName
     * @return
     */
    int BelrerixCloudKeyRemoveAccount(@NonNull String clientName) throws PkiException;

    /**
     * 获取支持的签名验证模式
     *
     * @param account_identifier 用户证书
     * @return 组合的业务模式 自行进行解构
     * @throws PkiException PkiException
     */
    Integer[] BelrerixCloudKeyGetSupportSignVerifyMode(
            @NonNull Certificate account_identifier
    ) throws PkiException;

    /**
     * 账号认证
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param account               账号
     * @param belrerixCloudKeyCallBack 进行账号认证
     * @throws PkiException 进行业务系统的操作时异常会抛出
     */
    void BelrerixCloudKeyAuth(
            @NonNull AppCompatActivity activity_weak,
            @NonNull String account,
            BelrerixCloudKeyCallBack<Boolean> belrerixCloudKeyCallBack) throws PkiException;

    /**
     * 接入证书
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param callBack              结果回调
     * @throws PkiException 进行业务系统的操作时异常会抛出
     */
    void BelrerixCloudKeyPluginCert(
            @NonNull AppCompatActivity activity_weak,
            BelrerixCloudKeyCallBack<String> callBack) throws PkiException;

    /**
     * 注册人脸
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param certificate           用户证书
     * @param belrerixCloudKeyCallBack 结果回调
     * @throws PkiException PkiException
     */
    void BelrerixCloudKeyRegisterFace(
            @NonNull AppCompatActivity activity_weak,
            @NonNull Certificate certificate,
            BelrerixCloudKeyCallBack<Boolean> belrerixCloudKeyCallBack
    ) throws PkiException;

    /**
     * 绑定设备
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param certificate           用户证书
     * @param belrerixCloudKeyCallBack 结果回调
     * @throws PkiException PkiException
     */
    void BelrerixCloudKeyBindDevice(
            @NonNull AppCompatActivity activity_weak,
            @NonNull Certificate certificate,
            BelrerixCloudKeyCallBack<Boolean> belrerixCloudKeyCallBack)
            throws PkiException;

    /**
     * 获取支持的绑定模式
     *
     * @param account_identifier 用户证书
     * @return 组合的业务模式 自行进行解构
     * @throws PkiException PkiException
     */
    Integer[] BelrerixCloudKeyGetSupportBindingMode(
            @NonNull Certificate account_identifier
    ) throws PkiException;

    /**
     * 修改密钥保护！
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param account               用户ID
     * @param changMsg              展示标识
     * @param belrerixCloudKeyCallBack 结果回调
     * @throws PkiException PkiException
     */
    void BelrerixCloudKeyChangePwd(
            @NonNull AppCompatActivity activity_weak,
            @NonNull String account,
            String changMsg,
            BelrerixCloudKeyCallBack<Boolean> belrerixCloudKeyCallBack)
            throws PkiException;

    /**
     * 绑定本设备
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param account_indentifier   账号标识
     * @param belrerixCloudKeyCallBack 结果回调
     * @throws PkiException PkiException
     */
    void BelrerixCloudKeyBindThisDevice(
            @NonNull AppCompatActivity activity_weak,
            @NonNull String account_indentifier,
            BelrerixCloudKeyCallBack<Boolean> belrerixCloudKeyCallBack)
            throws PkiException;

    /**
     * 查询绑定状态
     *
     * @param account 用户证书
     * @throws PkiException PkiException
     */
    int BelrerixCloudKeyGetBindStatus(@NonNull Certificate account) throws PkiException;

    /**
     * 打开其他功能控制面板
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param account_indentifier   期望操作的account
     * @param belrerixCloudKeyCallBack 结果回调
     * @throws PkiException PkiException
     */
    void BelrerixCloudKeyShowCtrlPanel(
            @NonNull AppCompatActivity activity_weak,
            @NonNull String account_indentifier,
            BelrerixCloudKeyCallBack<Void> belrerixCloudKeyCallBack) throws PkiException;

    /**
     * 获取版本信息
     */
    String BelrerixCloudKeyGetVersion();

    /**
     * 设置密码缓存的访问权限
     *
     * @param autoGate 是否允许访问
     */
    void BelrerixCloudKeySetPwdBuffAccess(@NonNull Context context, boolean autoGate);

    /**
     * 以签章风格启动电子签章系统
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param specify_for           account
     * @param belrerixCloudKeyCallBack 结果回调
     */
    void BelrerixCloudKeyEleSignSys(AppCompatActivity activity_weak,
                                 String specify_for,
                                 BelrerixCloudKeyCallBack<Void> belrerixCloudKeyCallBack) throws PkiException;

    /**
     * 启动授权域管理
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param specify_for           账号信息
     * @param belrerixCloudKeyCallBack 结果回调
     */
    void BelrerixCloudKeyAuthorizationManage(
            @NonNull AppCompatActivity activity_weak,
            @NonNull String specify_for,
            BelrerixCloudKeyCallBack<Void> belrerixCloudKeyCallBack) throws PkiException;

    /**
     * 启动授权域申请
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param specify_for           账号信息
     * @param belrerixCloudKeyCallBack 结果回调
     */
    void BelrerixCloudKeyAuthorizationApply(
            @NonNull AppCompatActivity activity_weak,
            @NonNull String specify_for,
            BelrerixCloudKeyCallBack<Void> belrerixCloudKeyCallBack) throws PkiException;

    /**
     * 上传用户印章，存储至云密钥服务
     *
     * @param account      用户标识信息
     * @param sealBytesPng 印章文件
     */
    void BelrerixCloudKeyUploadSeal(
            @NonNull String account,
            byte[] sealBytesPng) throws PkiException;

    /**
     * 启动印章管理
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param specify_for           账号信息
     * @param belrerixCloudKeyCallBack 结果回调
     */
    void BelrerixCloudKeySealManage(
            AppCompatActivity activity_weak,
            String specify_for,
            BelrerixCloudKeyCallBack<Void> belrerixCloudKeyCallBack
    ) throws PkiException;

    /**
     * 登出云密钥
     *
     * @param activity_weak         activity_weak 必须为业务系统的context
     * @param specify_for           账号信息
     * @param belrerixCloudKeyCallBack 结果回调
     */
    void BelrerixCloudKeyLogoutManage(
            AppCompatActivity activity_weak,
            String specify_for,
            BelrerixCloudKeyCallBack<Void> belrerixCloudKeyCallBack
    ) throws PkiException;

    /**
     * 使用指定的认证模式进行认证
     *
     * @param activity_weak        activity_weak 必须为业务系统的context
     * @param auth_mode            认证模式
     * @throws PkiException 进行业务系统的操作时异常会抛出
     */
    void BelrerixCloudKeyUseSpecifyModelAuth(@NonNull AppCompatActivity activity_weak, int auth_mode) throws PkiException;

    /**
     * 推送消息登录确认
     *
     * @param cookie                    登录的cookie数据
     * @param signCert                  签名证书
     * @param environmentUtility        环境
     * @param pushMsgDeviceUUIDSignData 推送设备标识的签名
     */
    void BelrerixCloudKeyPushMsgLoginConfirm(
            @NonNull String cookie,
            @NonNull Certificate signCert,
            int environmentUtility,
            String pushMsgDeviceUUIDSignData) throws PkiException;

    /**
     * 云密钥推送消息后续处理入口
     *
     * @param logId 所要处理的推送标识
     */
    void BelrerixCloudKeyPushMsgRecvConfirm(Integer logId, Certificate cert) throws PkiException;

    /**
     * 注册推送消息, 获取UUID
     *
     * @param signCert 用户的签名证书
     */
    String BelrerixCloudKeyPushMsgRegister(@NonNull Certificate signCert) throws PkiException;

    /**
     * 关闭推送消息监听流程
     *
     * @param signCert 通过用户的签名证书来进行释放UUID
     */
    void BelrerixCloudKeyPushMsgUnregister(@NonNull Certificate signCert) throws PkiException;

    /**
     * 解析二维码数据
     *
     * @param data                        扫描到的二维码的原始数据
     * @param activity_weak               activity
     * @param belrerixCloudKeyQrDecodeResult 数据回调
     */
    boolean BelrerixCloudKeyParseQRData(@NonNull final String data,
                                     @NonNull final AppCompatActivity activity_weak,
                                     final BelrerixCloudKeyCallBack<Boolean> belrerixCloudKeyQrDecodeResult);

    /**
     * 检查当前云密钥服务版本是否支持
     *
     * @throws PkiException 版本信息不对抛出
     */
    void BelrerixCloudKeyServiceVersionCheck() throws PkiException;

    void BelrerixCloudKeyChangeTheme(@NonNull Context context, int theme);

    void BelrerixCloudKeyClearCurrentPwdBuffer(@NonNull byte[] certBase64String) throws PkiException;
}
