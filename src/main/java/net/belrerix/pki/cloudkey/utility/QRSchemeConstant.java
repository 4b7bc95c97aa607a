package net.belrerix.pki.cloudkey.utility;

/**
 * 二维码格式配置信息
 */
public class QRSchemeConstant {
    //V2云KEY认证二维码
    public static final String CLOUD_KEY_V2_AUTH = "netcack1";
    //V2云KEY绑定二维码
    public static final String CLOUD_KEY_V2_BIND = "netcack2";
    //V2云KEY设置服务器地址二维码
    public static final String CLOUD_KEY_V2_SET_CKSERVER_URL = "netcack0";
    //旧版云KEY二维码
    public static final String CLOUD_KEY = "netcack";
}
