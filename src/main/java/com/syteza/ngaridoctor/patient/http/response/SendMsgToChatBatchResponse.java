/*
 * Batch send result made of a result string and two lists of ChatBatchErroMessage, an inner class
 * that declares no fields.
 */
package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;
import java.util.List;

public class SendMsgToChatBatchResponse implements Serializable {


    public String result;
    public List<ChatBatchErroMessage> sessionIds;
    public List<ChatBatchErroMessage> errorMsg;

    public class ChatBatchErroMessage implements Serializable{

    }

}
