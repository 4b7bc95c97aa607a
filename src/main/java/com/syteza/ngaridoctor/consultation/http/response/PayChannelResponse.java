/*
 * Serializable response holding one payment channel in the string payWay.
 */
package com.syteza.ngaridoctor.consultation.http.response;

import java.io.Serializable;

/**
 * 会诊可用的支付渠道
 */
public class PayChannelResponse implements Serializable {
    public String payWay;
}
