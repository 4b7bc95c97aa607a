package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * 健康指导
 */

public class FollowChatTrigger implements Serializable {


    //主键
    public int id;
    //医生编号
    public int doctorId;

    //开通结束天数
    public int openDays;

    //总共开通次数
    public int openTotal;

    //是否在会话期间
    public int hasEndStatus;

    //静默期结束日期
    public String lastModifyTime;

    //聊天组sessionId
    public String sessionId;
}
