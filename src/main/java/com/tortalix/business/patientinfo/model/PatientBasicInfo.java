/*
 * Holds a patient's basic record: the int keys syxh and yexh, record and outpatient numbers, name,
 * birth date, care level name, admission date, ybsm, weight, the administrative address and phone
 * fields, and a list of GmxxInfo allergy entries. Every field except the two int keys and the list
 * is a String. It is a plain holder with getters and setters and no logic beyond toString.
 */
package com.tortalix.business.patientinfo.model;

import java.util.List;

public class PatientBasicInfo {
    /**
     * Both keys are ints, so a key the source never set reads 0, which cannot be told apart from a
     * real 0.
     */
    private int syxh; // 首页序号
    private int yexh; // 病人信息序号
    private String blh; // 住院病历号
    private String mzh; // 门诊号
    private String name; // 姓名
    private String birth; // 出生年月日
    private String hlmc; // 护理等级名称
    private String ryrq; // 住院日期
    private String ybsm; // 医保扫描

    /**
     * This is null until setGmxxList is called. The getter returns the stored list itself, so
     * changes made through it show up in this object.
     */
    private List<GmxxInfo> gmxxList; // 过敏信息

    /**
     * weight is kept as a String, so any unit or formatting stays as received, and callers must
     * parse it before doing arithmetic.
     */
    private String weight; // 体重
    private String xzssmc; //=行政所属名称！！！
    private String xzqxdm; //=行政区县代码！！！
    private String xzqxmc; //=行政区县名称！！！
    private String xzdzjd; //=行政地址街道！！！
    private String xzlxdh; //=行政联系电话！！！

    public int getSyxh() {
        return syxh;
    }

    public void setSyxh(int syxh) {
        this.syxh = syxh;
    }

    public int getYexh() {
        return yexh;
    }

    public void setYexh(int yexh) {
        this.yexh = yexh;
    }

    public String getBlh() {
        return blh;
    }

    public void setBlh(String blh) {
        this.blh = blh;
    }

    public String getMzh() {
        return mzh;
    }

    public void setMzh(String mzh) {
        this.mzh = mzh;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getHlmc() {
        return hlmc;
    }

    public void setHlmc(String hlmc) {
        this.hlmc = hlmc;
    }

    public String getRyrq() {
        return ryrq;
    }

    public void setRyrq(String ryrq) {
        this.ryrq = ryrq;
    }

    public void setYbsm(String ybsm) {
        this.ybsm = ybsm;
    }

    public String getYbsm() {
        return ybsm;
    }

    public List<GmxxInfo> getGmxxList() {
        return gmxxList;
    }

    public void setGmxxList(List<GmxxInfo> gmxxList) {
        this.gmxxList = gmxxList;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getXzssmc() {
        return xzssmc;
    }

    public void setXzssmc(String xzssmc) {
        this.xzssmc = xzssmc;
    }

    public String getXzqxmc() {
        return xzqxmc;
    }

    public void setXzqxmc(String xzqxmc) {
        this.xzqxmc = xzqxmc;
    }

    public String getXzdzjd() {
        return xzdzjd;
    }

    public void setXzdzjd(String xzdzjd) {
        this.xzdzjd = xzdzjd;
    }

    public String getXzlxdh() {
        return xzlxdh;
    }

    public void setXzlxdh(String xzlxdh) {
        this.xzlxdh = xzlxdh;
    }

    /**
     * Lists every field in declaration order. gmxxList prints through the list's toString, and
     * since GmxxInfo does not override toString, its entries print as class name and hash.
     */
    @Override
    public String toString() {
        return "PatientBasicInfo{" +
                "syxh=" + syxh +
                ", yexh=" + yexh +
                ", blh='" + blh + '\'' +
                ", mzh='" + mzh + '\'' +
                ", name='" + name + '\'' +
                ", birth='" + birth + '\'' +
                ", hlmc='" + hlmc + '\'' +
                ", ryrq='" + ryrq + '\'' +
                ", ybsm='" + ybsm + '\'' +
                ", gmxxList=" + gmxxList +
                ", weight='" + weight + '\'' +
                ", xzssmc='" + xzssmc + '\'' +
                ", xzqxdm='" + xzqxdm + '\'' +
                ", xzqxmc='" + xzqxmc + '\'' +
                ", xzdzjd='" + xzdzjd + '\'' +
                ", xzlxdh='" + xzlxdh + '\'' +
                '}';
    }

    /**
     * One allergy entry, made up of the drug name ypmc and the reaction code gmlx. As an inner
     * class, each instance is tied to an enclosing PatientBasicInfo.
     */
    public class GmxxInfo {
        private String ypmc; // 药品名称
        /**
         * gmlx holds the code as text, so checks against the codes listed below compare strings
         * such as "1", not ints.
         */
        private String gmlx; // 过敏反应：
//        过敏类型1：严重过敏；
//        2：偶见过敏；
//        3：过敏；
//        4：耐药；
//        5：无；
//        6：不良反应

        public String getYpmc() {
            return ypmc;
        }

        public void setYpmc(String ypmc) {
            this.ypmc = ypmc;
        }

        public String getGmlx() {
            return gmlx;
        }

        public void setGmlx(String gmlx) {
            this.gmlx = gmlx;
        }
    }

}
