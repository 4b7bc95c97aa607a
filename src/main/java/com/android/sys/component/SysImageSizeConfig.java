/*
 * Strings added directly to an image address: the address plus OrganImage ends in ?w=300&h=300.
 * Each constant starts its own query with ?, and the token value is added straight after
 * ImageToken.
 */
package com.android.sys.component;

/**
 * 图片地址后缀：按用途请求的图片尺寸(以 ? 开始的参数)；令牌参数接在其后。
 */
public final class SysImageSizeConfig {
    /**
     * Private so the class holds only constants and can't be created.
     */
    private SysImageSizeConfig() {
    }

    public static final String DoctorAvatar = "?w=200&h=200";
    public static final String PatientAvatar = "?w=200&h=200";
    public static final String OrganImage = "?w=300&h=300";
    public static final String Image = "?w=800&h=800";
    /**
     * 原图。
     */
    public static final String RawImage = "?raw=1";
    /**
     * 原图并带令牌，其后直接接令牌值。
     */
    public static final String ImageToken = "?raw=1&token=";
}
