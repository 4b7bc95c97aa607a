/*
 * Holds a reply as a list of session summaries with one Param per entry. Each Param gives the
 * latest message's content, type, time and sender, along with an unread count, a linked business
 * id and patient details. All fields are public and filled directly, and the class has no logic.
 */
package com.syteza.ngaridoctor.inquire.http.response.thirdparty;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultSessionListWithNotReadCountResponse extends ArrayList<ConsultSessionListWithNotReadCountResponse.Param> implements Serializable {

    public static class Param implements Serializable {
        /**
         * 最新消息内容
         */
        public String msgContent;
        public int msgType;
        public String createTime;//时间
        public String senderId;
        public String senderName;
        public String senderRole;
        public int requestMode;//类型
        public int notReadNum;//未读消息个数
        public String groupName;
        public int busId;//消息所属关联业务ID
        public String mpiId;//患者ID
        public String patientName;//患者姓名
        public int patientPhoto;//患者头像
        public int senderPortrait;//发送人头像
    }
}
