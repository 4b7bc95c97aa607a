/*
 * Defines shared constants: integer result codes handed to callbacks, bind states, theme ids, and
 * bit flags for operate types in the v3 QR code. getMsg turns a result code into its Chinese
 * message text. Result codes are mostly negative for local or protocol failures (-1 to -12) and
 * positive for feature-specific failures (13 to 23), with 1 and 0 for success and failure. Some
 * groups reuse the same numbers: the bind states -1, 0 and 1 equal UNEXPECTED_SERVER_RESPONSE,
 * FAIL and OK, so the caller must know which group a value comes from.
 */
package net.belrerix.pki.cloudkey.common;

public final class BelrerixCloudKeyConstant {
    public final static String BELRERIX_CLOUD_KEY_DEVICE_TYPE_NAME = "BELRERIX_CLOUD_KEY";

    /// 逻辑函数成功
    public final static int BELRERIX_CLOUD_KEY_OK = 1;
    /**
     * Success is 1 and failure is 0, so a plain boolean-style test of a result only tells these
     * two apart. The negative codes also count as "not OK".
     */
    public final static int BELRERIX_CLOUD_KEY_FAIL = 0;

    // 服务端返回服务码
    // 非预期的云密钥服务响应
    public final static int BELRERIX_CLOUD_KEY_CODE_UNEXPECTED_SERVER_RESPONSE = -1;
    public final static int BELRERIX_CLOUD_KEY_CODE_ILLEGAL_RESPONSE_CONTENT = -2; // 服务端返回无效内容
    public final static int BELRERIX_CLOUD_KEY_CODE_OVERFLOWED = -3;

    /**
     * The general NOT_FOUND is -4. The user-specific (23) and certificate-specific (22) variants
     * are positive and each has its own message in getMsg.
     */
    public final static int BELRERIX_CLOUD_KEY_NOT_FOUND = -4;
    public final static int BELRERIX_CLOUD_KEY_USER_NOT_FOUND = 23;
    public final static int BELRERIX_CLOUD_KEY_CERT_NOT_FOUND = 22;

    /**
     * Per the callback contract, every cancellation is reported with this code, with any extra
     * data in the data argument.
     */
    public final static int BELRERIX_CLOUD_KEY_USER_CANCEL = -5;// 用户取消

    //=========================================
    // 绑定状态
    public static final int BELRERIX_CLOUD_KEY_BIND_UNKNOW = -1;// 绑定状态未知
    public static final int BELRERIX_CLOUD_KEY_UNBOUND = 0;// 未绑定
    public static final int BELRERIX_CLOUD_KEY_BIND = 1;// 已绑定
    //=========================================
    public final static int BELRERIX_CLOUD_KEY_DB_OPERATE_ERROR = -6;// 本地数据库操作失败
    /**
     * getMsg describes this code specifically as a QR scan timeout.
     */
    public final static int BELRERIX_CLOUD_KEY_POLLING_TIMEOUT = -7; /* 流程超时 */
    public final static int BELRERIX_CLOUD_KEY_ILLEGAL_USERTOKEN = -8;

    /**
     * Separate from CODE_OVERFLOWED (-3), which gets the generic message "数量超出上限" in getMsg.
     */
    public final static int BELRERIX_CLOUD_KEY_TO_MUCH_CERT = -9;  //设备中的证书数量超出上限

    public final static int BELRERIX_CLOUD_KEY_DEVICE_NOT_EXIST = -10;


    public final static int BELRERIX_CLOUD_KEY_PLEASE_VERIFY_FIRST = -11;// 请先完成验证

    public final static int BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL = -12;// 网络操作被中断


    /**
     * The positive codes start at 13. Values 2 to 12 are not defined as results, so getMsg returns
     * "UNDEFINED" for them.
     */
    public final static int BELRERIX_CLOUD_KEY_FP_OPERATE_FAIL = 13;// 指纹操作失败
    public final static int BELRERIX_CLOUD_KEY_OPERATE_UNSUPPORT = 14;// 指定操作不支持
    public final static int BELRERIX_CLOUD_KEY_INVALID_AUTH_DEVICE = 15;// 当前设备与绑定设备不一致
    public final static int BELRERIX_CLOUD_KEY_FACE_CAPTURE_FAIL = 16;// 刷脸不成功

    public final static int BELRERIX_CLOUD_KEY_NETWORK_NO_RESPONSE = 17;// 服务无响应
    public final static int BELRERIX_CLOUD_KEY_QR_DECODE_FAIL = 18;// 二维码数据,解码失败
    public final static int BELRERIX_CLOUD_KEY_ILLEGAL_ACCOUNT = 19;// 异常的用户账号
    public final static int BELRERIX_CLOUD_KEY_FINGERPRINT_NOT_SUPPORT = 20;// "请检查您的设备是否支持指纹验证，并确认是否已开通该功能"
    public final static int BELRERIX_CLOUD_KEY_FINGERPRINT_AUTH_FAIL = 21;// 指纹认证操作失败

    /**
     * Formatted with a space, "V 1.3.0", unlike the "V1.x.0" service version strings in
     * BelrerixCloudKeyConfiguration.
     */
    public final static String BELRERIX_CLOUD_KEY_VERSION = "V 1.3.0";

    //主题
    public static final int BELRERIX_CLOUD_KEY_THEME_DEFAULT = 0;// 默认主题
    /**
     * Theme ids are a separate numbering from result codes. 0 and 1 here mean themes only.
     */
    public static final int BELRERIX_CLOUD_KEY_THEME_JUJUBE = 1;// 枣红主题

    /* 二维码 v3 定义 */
    public static final int QRCODE_V3_OPERATE_TYPE_ALL = 0x00;
    public static final int QRCODE_V3_OPERATE_TYPE_PWD = 0x01;
    public static final int QRCODE_V3_OPERATE_TYPE_PWD_SMS = 0x02;
    public static final int QRCODE_V3_OPERATE_TYPE_PWD_FP = 0x04;
    public static final int QRCODE_V3_OPERATE_TYPE_PWD_FACE = 0x08;
    public static final int QRCODE_V3_OPERATE_TYPE_PWD_DEVICEINFO = 0x10;
    public static final int QRCODE_V3_OPERATE_TYPE_PWD_FP_DEVICEINFO = 0x20;
    public static final int QRCODE_V3_OPERATE_TYPE_PWD_FACE_DEVICEINFO = 0x40;

    //获取信息
    public static String getMsg(final int code) {
        // Looks up by exact value. Every result-code constant above has a case, and any other
        // number returns "UNDEFINED". For example, getMsg(-7) returns the QR timeout text, and
        // getMsg(2) returns "UNDEFINED".
        switch (code) {
            case BELRERIX_CLOUD_KEY_OK:
                return "成功";
            case BELRERIX_CLOUD_KEY_FAIL:
                return "失败";
            case BELRERIX_CLOUD_KEY_CODE_UNEXPECTED_SERVER_RESPONSE:
                return "非预期的云密钥服务响应";
            case BELRERIX_CLOUD_KEY_CODE_ILLEGAL_RESPONSE_CONTENT:
                return "服务端返回无效内容";
            case BELRERIX_CLOUD_KEY_CODE_OVERFLOWED:
                return "数量超出上限";
            case BELRERIX_CLOUD_KEY_NOT_FOUND:
                return "未找到";
            case BELRERIX_CLOUD_KEY_USER_CANCEL:
                return "用户取消操作";
            case BELRERIX_CLOUD_KEY_FP_OPERATE_FAIL:
                return "指纹操作失败";
            case BELRERIX_CLOUD_KEY_OPERATE_UNSUPPORT:
                return "指定操作不支持";
            case BELRERIX_CLOUD_KEY_INVALID_AUTH_DEVICE:
                return "当前设备与绑定设备不一致";
            case BELRERIX_CLOUD_KEY_FACE_CAPTURE_FAIL:
                return "刷脸不成功";
            case BELRERIX_CLOUD_KEY_DB_OPERATE_ERROR:
                return "本地数据库操作失败";
            case BELRERIX_CLOUD_KEY_POLLING_TIMEOUT:
                return "二维码扫码超时";
            case BELRERIX_CLOUD_KEY_ILLEGAL_USERTOKEN:
                return "当前通信句柄无效";
            case BELRERIX_CLOUD_KEY_TO_MUCH_CERT:
                return "设备中的证书数量超出上限";
            case BELRERIX_CLOUD_KEY_DEVICE_NOT_EXIST:
                return "设备不存在";
            case BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL:
                return "网络操作被中断";
            case BELRERIX_CLOUD_KEY_PLEASE_VERIFY_FIRST:
                return "请先完成验证";
            case BELRERIX_CLOUD_KEY_NETWORK_NO_RESPONSE:
                return "服务无响应";
            case BELRERIX_CLOUD_KEY_QR_DECODE_FAIL:
                return "二维码数据,解码失败";
            case BELRERIX_CLOUD_KEY_ILLEGAL_ACCOUNT:
                return "异常的用户账号";
            case BELRERIX_CLOUD_KEY_FINGERPRINT_NOT_SUPPORT:
                return "请检查您的设备是否支持指纹验证，并确认是否已开通该功能";
            case BELRERIX_CLOUD_KEY_FINGERPRINT_AUTH_FAIL:
                return "指纹认证操作失败";
            case BELRERIX_CLOUD_KEY_CERT_NOT_FOUND:
                return "证书未找到";
            case BELRERIX_CLOUD_KEY_USER_NOT_FOUND:
                return "用户未找到";
            default:
                return "UNDEFINED";
        }
    }

}
