package com.syteza.ngaridoctor.consultation.http.response;

import java.io.Serializable;

/**
 * @description : 会诊申请应答。
 */
public class MeetClinicRequestForYjResponse implements Serializable {
    /**
     * 是否有支付费用，0 没有
     */
    public int ischarge;
    /**
     * 是否请求成功 true成功 false 失败
     */
    public boolean result;

    /**
     * 会诊申请id
     */
    public int meetClinicId;
}
