package com.syteza.ngaridoctor.inquire.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电话咨询单的全部留言
 */
public class ConsultMessageService_findMessageForPhoneConsultResponse extends ArrayList<ConsultMessage> implements Serializable {
}
