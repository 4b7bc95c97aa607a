package net.belrerix.pki.cloudkey.common;

import android.support.annotation.NonNull;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiObserver;

/**
 * Callback-based counterpart of IBelrerixCloudKeyUI: most methods return nothing and report through
 * BelrerixCloudKeyCallBack. signDirectWithCloudKeyQRV2 and startVerify take no callback, so their
 * outcome is not handed back through this interface.
 */
public interface IBelrerixCloudKeyV3UI {

    /**
     * 开启授权签名业务绑定指定的单位
     *
     * @param specifyForUnit
     * @param callBack
     */
    void startSealManage(@NonNull String specifyForUnit, BelrerixCloudKeyCallBack<Void> callBack);

    /**
     * 开启授权管理服务
     *
     * @param callBack
     */
    void startAuthorizationManage(@NonNull String authAccount, BelrerixCloudKeyCallBack<Void> callBack);

    /**
     * 开启授权申请服务
     *
     * @param callBack
     */
    void startAuthorizationApply(@NonNull String authAccount, BelrerixCloudKeyCallBack<Void> callBack);

    /**
     * 跳转到登出账号页面
     *
     * @param callBack
     */
    void startLogoutManage(String account, BelrerixCloudKeyCallBack<Void> callBack);

    /**
     * 以签章风格启动电子签章系统（电子影像服务）
     *
     * @param callBack
     */
    void startEleSignSys(String specifyForUnit, BelrerixCloudKeyCallBack<Void> callBack);

    /**
     * 打开其他功能控制面板
     *
     * @param account               期望操作的account
     * @param showCloudKeyCallBack
     */
    void showCloudKeyControlPanel(@NonNull String account, BelrerixCloudKeyCallBack<Void> showCloudKeyCallBack);

    /**
     * 注册人脸
     *
     * @param cloudKeyQR 云密钥二维码v2
     */
    @Deprecated
    void startFaceRegister(@NonNull CloudKeyQRV2 cloudKeyQR, BelrerixCloudKeyCallBack<Boolean> belrerixCloudKeyCallBack);

    /**
     * 提前验证模式, 在指定的业务模式方法调用前进行验证
     *
     * @param cert     证书
     * @param qrMethod 验证方式
     * @param callBack 业务模式方法, 将结果返回
     */
    void startAuthWithSpecifyModel(Certificate cert, int qrMethod, BelrerixCloudKeyCallBack<Boolean> callBack);

    /**
     * 设备绑定 - 输入独立绑定期望对接的account(或用户证书),采用设备的证书绑定方式
     *
     * @param anyAccount 期望提前连接的account(或用户证书) [ !!! 如果绑定证书不存在, 默认返回绑定失败]
     * @param callBack   设备绑定结果状态
     */
    void startDeviceBind(@NonNull String anyAccount, BelrerixCloudKeyCallBack<Boolean> callBack);

    /**
     * 直接通过二维码绑定设备
     *
     * @param cloudKeyQR 二维码
     * @param callBack   绑定结果
     */
    void startBindDirectly(@NonNull CloudKeyQRV2 cloudKeyQR, BelrerixCloudKeyCallBack<Boolean> callBack);

    /**
     * 绑定设备和生物识别
     *
     * @param cloudKeyQRV2 云密钥二维码
     * @param callBack     绑定结果
     */
    void startBindBioAndDevice(@NonNull CloudKeyQRV2 cloudKeyQRV2, BelrerixCloudKeyCallBack<Boolean> callBack);

    /**
     * 特定接口：根据指定的请求上下文场景触发生物识别
     *
     * @param cloudKeyQRV2 二维码识别数据
     * @param optionalUser 操作的用户,可以为空, 由用户选择用户 若不为空，找到匹配的用户后触发生物识别
     * @param callBack     生命周期的回调
     */
    void startBioWithDeviceAuth(@NonNull CloudKeyQRV2 cloudKeyQRV2, String optionalUser, BelrerixCloudKeyCallBack<Boolean> callBack);

    /**
     * 特定接口：显示密码输入界面，帮助用户输入密码
     *
     * @param cloudKeyQRV2 二维码数据
     * @param optionalUser 操作的用户
     * @param callBack     密码输入结果回调
     */
    void startPwdWithDeviceAuth(@NonNull CloudKeyQRV2 cloudKeyQRV2, String optionalUser, BelrerixCloudKeyCallBack<Boolean> callBack);

    /**
     * 特定接口: 开启人脸识别
     *
     * @param cloudKeyQRV2 二维码, 提供相关参数
     * @param optionalUser 获取的用户
     * @param callBack     人脸识别结果回传
     */
    void startFaceAuth(@NonNull CloudKeyQRV2 cloudKeyQRV2, String optionalUser, BelrerixCloudKeyCallBack<Boolean> callBack);


    /**
     * 直接使用云密钥二维码数据进行签名
     *
     * @param qrMethod   云密钥的返回的二维码方式
     * @param signMethod 签名的hash算法
     * @param input_data 输入的源数据
     * @param signCert   签名证书
     * @param cloudKeyQR 二维码数据
     */
    void signDirectWithCloudKeyQRV2(int qrMethod, int signMethod, byte[] input_data,
                                    @NonNull Certificate signCert, CloudKeyQRV2 cloudKeyQR);

    void startVerify(int verifyMode, @NonNull String account, @NonNull String srcData, String inputData);

    /**
     * Same signature as in IBelrerixCloudKeyUI, so a class implementing both interfaces satisfies
     * both with one method.
     */
    void setCloudKeyUIObserver(CloudKeyUiObserver uiObserver);
}
