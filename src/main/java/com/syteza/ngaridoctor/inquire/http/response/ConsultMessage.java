/*
 * Plain holder with two public fields: when the message was created and its text.
 */
package com.syteza.ngaridoctor.inquire.http.response;

import java.io.Serializable;
import java.util.Date;

/**
 * 电话咨询单上的一条留言
 */
public class ConsultMessage implements Serializable {
    public Date createTime;
    public String msgContent;
}
