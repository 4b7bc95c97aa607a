/*
 * Extends the consultation detail response with an execution status, an invite-pay status and a
 * finish reason, and defines named status codes. Per the exeStatus comment, its values run 0, 1,
 * 2, 3, 5, 6 and 10. The constants below use a separate, wider set that includes -1 and values up
 * to 19.
 */
package com.syteza.ngaridoctor.consultation.http.response;

import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;

import java.io.Serializable;

/**
 * @description : 支付会诊详情theMeetClinicOrder
 */

public class MeetClinicPayDetailResponse extends MeetClinicDetailResponse implements Serializable {
    /**
     * 执行状态 执行状态：0：未执行，1：接诊，2：完成，3：申请退款， 5：驳回，6：处理退款，10：撤销(未付款)
     */
    public int exeStatus;
    /**
     * 未付款／申请退款／退款拒绝／申请处理退款／完成申请退款／完成退款拒绝
     */
    public int invitePayStatus;
    /**
     * 结束原因
     */
    public String finishCause;


    /**
     * The codes are not contiguous or in numeric order (-1, 0, 1, 2, 19, 9, 7, 8, 12 to 15, 17,
     * 18), so check every existing value before adding a new one.
     */
    public static final int STATUS_UNPAID = -1;
    public static final int STATUS_UNSOLVE = 0;
    /**
     * 待接诊
     */
    public static final int STATUS_UNDERSOLVE = 1;
    /**
     * 已完成
     */
    public static final int STATUS_COMPLETE = 2;
    /**
     * 待处理头可以处理
     */
    public static final int STATUS_UNPAID_CAN_PAY = 19;

    /**
     * 已取消
     */
    public static final int STATUS_CANCEL = 9;
    /**
     * 退款审核中
     */
    public static final int STATUS_REFUND_AUDITING = 7;
    /**
     * 已拒绝
     */
    public static final int STATUS_REJECT = 8;
    /**
     * 已取消(退款成功)
     */
    public static final int STATUS_REFUNDED_CANCEL = 12;
    /**
     * 已结束(退款成功)
     */
    public static final int STATUS_REFUNDED_END = 13;
    /**
     * 已取消(退款失败)
     */
    public static final int STATUS_REFUND_FAIL_CANCEL = 14;
    /**
     * 已结束(退款失败)
     */
    public static final int STATUS_REFUND_FAIL_END = 15;
    /**
     * 已取消（拒绝）
     * status=8 实际拒绝 刷新的时候为取消
     */
    public static final int STATUS_REFUNDED_REJECT = 17;
    /**
     * 已结束（拒绝）
     * status=8 实际拒绝 刷新的时候为取消
     */
    public static final int STATUS_REFUND_FAIL_REJECT = 18;
}
