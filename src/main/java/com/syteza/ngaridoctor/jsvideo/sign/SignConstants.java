package com.syteza.ngaridoctor.jsvideo.sign;

/**
 * 视频交互签名相关静态常量
 */
public class SignConstants {

    /**
     * key，对应商户ClientID
     */
    public static String signKey = "YOUR_CLIENT_ID";

    /**
     * 盐值
     */
    public static String signSalt = "YOUR_SIGN_SALT";
}
