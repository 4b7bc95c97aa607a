/*
 * Reply bean that VideoSocketManager parses for the TX_RTC start, shutdown and refuse topics. It
 * reads payload.sender to skip the doctor's own start reply, and payload.roomId for shutdown and
 * refuse.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class ResponseTxBean extends BaseCmdBean {
    public static class Payload implements Serializable {

        public String userId;
        public String roomId;
        public String orderId;
        public String remark;
        public String sender;
        public String patientName;
        public String doctorUserId;
        public String patientUserId;
        public String thirdAppVideoConsult;
        public int doctorId;
    }

    public Payload payload;

}
