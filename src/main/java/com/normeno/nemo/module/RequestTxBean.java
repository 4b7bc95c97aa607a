/*
 * Command bean that adds an endPoint of string fields: doctor and patient user ids and names, a
 * room id, an order id, a remark and a sender.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class RequestTxBean extends BaseCmdBean{

    public static class Endpoint implements Serializable {
        public String thirdAppVideoConsult;
        public String doctorUserId;
        public String patientUserId;
        public String roomId;
        public String orderId;
        public String remark;
        public String sender;
        public String patientName;
        public String doctorName;
    }

    public Endpoint endPoint;
}
