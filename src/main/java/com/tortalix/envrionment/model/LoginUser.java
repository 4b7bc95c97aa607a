/*
 * Mutable bean for the logged-in user's profile and login state, set and read field by field
 * through plain getters and setters. The booleans start as false and the Strings as null until
 * set. CrashHandler reads getId from it to tag uploaded crash logs.
 */
package com.tortalix.envrionment.model;

import android.support.annotation.NonNull;

/**
 * Suppresses unused warnings, as several accessors have no caller in this code.
 */
@SuppressWarnings("unused")
public class LoginUser {

    private String id;
    private String name;
    private String ksdm;
    private String ksmc;
    private String bqdm;
    private String bqmc;
    private boolean yxdl;       // 有效登陆
    private String jzdlxx;      // 禁止登陆信息
    private boolean spzcdl;     // 是否支持注册登录
    /**
     * The accessors are named getPhone and setPhone, so anything that maps by field name sees
     * loginphone instead.
     */
    private String loginphone;  // 登录手机号
    /**
     * Field isLogin pairs with isLogin() and setLogin(); because the field and the getter share a
     * name, the setter drops the prefix.
     */
    private boolean isLogin;    // 是否登录成功
    private String hospital_name;
    private String password;
    private String zcmc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKsdm() {
        return ksdm;
    }

    public void setKsdm(String ksdm) {
        this.ksdm = ksdm;
    }

    public String getKsmc() {
        return ksmc;
    }

    public void setKsmc(String ksmc) {
        this.ksmc = ksmc;
    }

    public String getBqdm() {
        return bqdm;
    }

    public void setBqdm(String bqdm) {
        this.bqdm = bqdm;
    }

    public String getBqmc() {
        return bqmc;
    }

    public void setBqmc(String bqmc) {
        this.bqmc = bqmc;
    }

    public boolean isYxdl() {
        return yxdl;
    }

    public void setYxdl(boolean yxdl) {
        this.yxdl = yxdl;
    }

    public String getJzdlxx() {
        return jzdlxx;
    }

    public void setJzdlxx(String jzdlxx) {
        this.jzdlxx = jzdlxx;
    }

    public boolean isSpzcdl() {
        return spzcdl;
    }

    public void setSpzcdl(boolean spzcdl) {
        this.spzcdl = spzcdl;
    }

    public String getPhone() {
        return loginphone;
    }

    public void setPhone(String phone) {
        this.loginphone = phone;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getZcmc() {
        return zcmc;
    }

    public void setZcmc(String zcmc) {
        this.zcmc = zcmc;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every field, password included, exactly as stored, with null shown as the text
        // null.
        return "LoginUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", ksdm='" + ksdm + '\'' +
                ", ksmc='" + ksmc + '\'' +
                ", bqdm='" + bqdm + '\'' +
                ", bqmc='" + bqmc + '\'' +
                ", yxdl=" + yxdl +
                ", jzdlxx='" + jzdlxx + '\'' +
                ", spzcdl=" + spzcdl +
                ", loginphone='" + loginphone + '\'' +
                ", isLogin=" + isLogin +
                ", hospital_name='" + hospital_name + '\'' +
                ", password='" + password + '\'' +
                ", zcmc='" + zcmc + '\'' +
                '}';
    }
}
