/*
 * A response that carries the live-course administrator messages for a doctor as a list.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.MessageBean;
import java.io.Serializable;
import java.util.List;

/**
 * 直播课程管理员消息
 */
public class Live_findCourseAdminMsgForDoctorResponse implements Serializable {
    public List<MessageBean> data;
}
