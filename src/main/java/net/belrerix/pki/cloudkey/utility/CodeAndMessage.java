/*
 * Shared constants used across the app: method result codes, Handler event codes for HTTP
 * progress, polling intervals and timeouts, and small enumerations for token usage, device binding
 * checks, user and login types, and verification modes. Separate groups reuse the same numbers.
 * RESPONSE_STATUS_SYS_ERROR and FILE_NOT_EXIST are both -1, and SIGNATURE_VERIFY_FALSE and
 * CLOUDKEY_SERVICE_STATUS_QR_EXPIRED are both -7. A value therefore identifies a case only
 * together with the call or group it came from. QR_SCAN_TIME_INTERVAL and
 * USER_TOKEN_VALIDITY_PERIOD are not final, so any code can reassign them at runtime, and every
 * later reader sees the change.
 */
package net.belrerix.pki.cloudkey.utility;

/**
 * 用于定义返回码,所有方法的返回码都需要定义在这个类里面<br>
 *
 */
public class CodeAndMessage {

    /**
     * ERROR and OK form a plain 0/1 failure-and-success pair, separate from the negative detailed
     * codes below.
     */
    public static final int ERROR = 0;

    /**
     * 成功
     */
    public final static int OK = 1;

    /**
     * 系统错误
     */
    public final static int RESPONSE_STATUS_SYS_ERROR = -1;

    /**
     * 用户未登陆
     */
    public final static int RESPONSE_STATUS_USER_NOT_LOGIN = -2;

    /**
     * 参数错误
     */
    public final static int RESPONSE_STATUS_PARAMETER_ERROR = 100;

    /**
     * 文件不存在
     */
    public final static int FILE_NOT_EXIST = -1;

    /**
     * 参数错误
     */
    public final static int PARAM_ERROR = -3;

    /**
     * 不是签名数据
     **/
    public final static int NOT_A_SIGNEDDATA = -4;

    /***
     * 文件读取错误
     */
    public final static int IO_ERROR = -5;

    /***
     * 网址格式错误
     */
    public final static int URL_FORMAT_ERROR = -6;

    /***
     * 签名验证失败
     */
    public final static int SIGNATURE_VERIFY_FALSE = -7;

    /***
     * 二维码已经过期
     */
    public final static int CLOUDKEY_SERVICE_STATUS_QR_EXPIRED = -7;

    /***
     * 连接错误
     */
    public final static int CONNECT_ERROR = -8;

    /**
     * 错误
     */
    public final static int RESPONSE_STATUS_UNDEFINE = -9999;

    /**
     * 等待二维码扫描时间
     */
    public static int QR_SCAN_TIME_INTERVAL = 120;

    /**
     * 二维码轮询间隔
     */
    public static final int QRCODE_POLLING_INTERVAL = 3;

    /**
     * These HTTP event codes run from 0x10001 (65537) to 0x10009, a range well away from the small
     * result codes in this class. Both kinds can therefore travel in a Message's what field
     * without being mistaken for each other.
     */
    public static final int QS_HTTP_EVENT_SEND_START = 0x10001;
    public static final int QS_HTTP_EVENT_SENDING = 0x10002;
    public static final int QS_HTTP_EVENT_SEND_FINISHED = 0x10003;
    public static final int QS_HTTP_EVENT_DOWNLOAD_START = 0x10004;
    public static final int QS_HTTP_EVENT_DOWNLOADING = 0x10005;
    public static final int QS_HTTP_EVENT_DOWNLOAD_FINISH = 0x10006;
    public static final int QS_HTTP_EVENT_ERROR_OCCUR = 0x10007;
    public static final int QS_HTTP_EVENT_COMPLETE = 0x10008;
    public static final int QS_HTTP_EVENT_NETWORK_UNAVAILABLE = 0x10009;

    /**
     * String markers, unlike the int codes, are meant for places that carry text rather than
     * numbers.
     */
    public static final String ERROR_OCCUR = "error_occur";
    public static final String TIME_OUT = "time_out";

    /**
     * 轮询二维码状态超时
     */
    public static final int QRCODE_POLLING_TIMEOUT = 120;

    /**
     * 项目TAG
     */
    public static final String PROJECT_TAG = "belrerix_debug";

    /**
     * 签名数据
     */
    public final static int TOKEN_USAGE_FOR_SIGN = 0;
    /**
     * 绑定数据
     */
    public final static int TOKEN_USAGE_FOR_BIND = 1;

    /**
     * 设备添加校验设备hash已绑定
     */
    public final static int REGISTER_DEVICE_CHECK_DEVICE_HASH_BOUND = 1;

    /**
     * 设备添加校验账号hash已经存在
     */
    public final static int REGISTER_DEVICE_CHECK_ACCOUNT_HASH_BE_BOUND = 2;

    /**
     * 设备添加校验账号从未绑定过设备
     */
    public final static int REGISTER_DEVICE_CHECK_NEVER_BIND = 0;

    /**
     * 用户认证登陆
     */
    public final static int USER_TYPE_AUTH_USER = 1;

    /**
     * 用户证书登陆
     */
    public final static int USER_TYPE_CERT_USER = 0;

    /**
     * 服务器返回错误码
     */
    public final static int INVILUE_SERVER_RESPONSE = -9;

    /**
     * 普通的设备名称
     */
    public final static String CLOUD_KEY_DEVICE_NAME = "belrerix_cloudkey";

    /**
     * 29 * 60 * 1000 = 1,740,000 ms, which is 29 minutes. The product is computed in int and then
     * widened to long; it is far below the int limit.
     */
    public static long USER_TOKEN_VALIDITY_PERIOD = 29 * 60 * 1000;

    /**
     * 证书个数上限
     */
    public final static int MAX_CERT_COUNT = 10;

    /**
     * 签发证书输入项CN最大长度
     */
    public final static int MAX_CN_TEXT_LENGTH = 10;

    /**
     * This uses -2, the same value as RESPONSE_STATUS_USER_NOT_LOGIN, so it is distinguishable
     * only by context.
     */
    public final static int SETTING_RECORDER_ERROR = -2;

    /**
     * 指纹是否录入
     */
    public final static int USER_FINGERPRINT_REGISTER_STATUS_NOT_REGISTER = 1;
    /**
     * Here 0 means the fingerprint is registered and 1 means not registered. This is the reverse
     * of the OK = 1 / ERROR = 0 convention, so check against these names rather than OK.
     */
    public final static int USER_FINGERPRINT_REGISTER_STATUS_REGISTERED = 0;

    /**
     * 扫描二维码更新状态
     */
    public final static int USER_LOGIN_QR_POLLING_STATUS_OK = 0;
    /**
     * The polling result has three states: 0 means done, 1 means poll again, and -1 means stop
     * with failure.
     */
    public final static int USER_LOGIN_QR_POLLING_STATUS_TRY_AGAIN = 1;
    public final static int USER_LOGIN_QR_POLLING_STATUS_FAIL = -1;

    /**
     * 绑定时两种验证方式
     */
    public final static int VERIFY_FOR_BIND_OPERATE_ACCOUNT_PWD = 1;
    /**
     * The two verification choices for binding are 1 (account password) and 2 (SMS).
     */
    public final static int VERIFY_FOR_BIND_OPERATE_SMS = 2;

    /**
     * 人脸数据格式为图像
     */
    public static final int FACE_DATA_TYPE_IMAGE = 0;
    /**
     * 错误二维码文件格式或内容
     */
    public static final int FILE_FORMAT_ERROR = -10;

    /**
     * The two QR operation types are 1 (binding) and 2 (sign/verify). They match TOKEN_USAGE
     * values only by coincidence: binding is 1 here but TOKEN_USAGE_FOR_BIND is also 1, while
     * signing is 0 there.
     */
    public static final int QRCODE_OPERATE_TYPE_BINDING = 1;
    public static final int QRCODE_OPERATE_TYPE_SIGNVERIFY = 2;

    /**
     * 登录方式
     */
    public final static int USER_LOGIN_TYPE_PIN_AND_ACCOUNT = 1;
    /**
     * The three login types are numbered 1 to 3. Each combines the PIN with one further factor:
     * account, phone number plus SMS code, or phone number plus fingerprint.
     */
    public final static int USER_LOGIN_TYPE_PIN_AND_PHONE_NUM_AND_SMS_CODE = 2;
    public final static int USER_LOGIN_TYPE_PIN_AND_PHONE_NUM_AND_FINGERPRINT = 3;
}
