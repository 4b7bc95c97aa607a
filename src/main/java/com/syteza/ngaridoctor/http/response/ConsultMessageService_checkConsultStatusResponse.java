/*
 * Two flags about a consult chat; each stays false when missing.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 咨询会话状态
 */
public class ConsultMessageService_checkConsultStatusResponse implements Serializable {
    public boolean groupEnable;
    public boolean hasAdditionMessage;
}
