/*
 * Serializable record of one lab report message. It holds report ids, test item name, report date
 * and type, and patient card fields. Every field is a String except the int labReportId.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

public class MessageExamination implements Serializable{


    /**
     * testItemName : 阿尔法-L-岩藻糖苷酶-KZ
     * rePortDate : 2016年6月15日 00:00
     * organID : 1
     * cardType : 门诊病历号
     * cardOrgan : 1
     * rePortType : 医技
     */
    public int labReportId;

    public String reportID;
    public String testItemName;
    public String rePortDate;
    public String organID;
    public String cardType;
    public String cardOrgan;
    public String rePortType;
    public String mpiName;
    public String mpiID;
    public String reportSeq;
    public String cardID;
}
