/*
 * Sets up the parent's contact-button top bar from a paid consultation's detail. It decides
 * whether the logged-in doctor is the requester and which status to pass to setCallDetail.
 */
package com.syteza.ngaridoctor.consultation.payment;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.ConsultationTopbarFragment;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;

import eh.entity.bus.MeetClinicResult;

/**
 * 付费会诊详情的顶栏：与会诊详情相同的短信、电话按钮，按付费会诊单的状态显示。
 */
public class ConsultationPayTopbarFragment extends ConsultationTopbarFragment {

    /**
     * 从会话消息进入时（passFromEaseUi）不再显示联系按钮；mode 目前总是 0。
     */
    public void bindTopbar(MeetClinicPayDetailResponse payDetail, int mode, boolean passFromEaseUi, MeetClinicResult meetClinicResult) {
        // Compares int values, so equal ids match whatever the Integer boxing.
        boolean requester = payDetail.meetClinic.getRequestDoctor().intValue() == AppSession.doctor.getDoctorId().intValue();
        // Passes -1 instead of the order's status when the page was entered from a chat message.
        setCallDetail(payDetail, passFromEaseUi ? -1 : payDetail.status, requester, meetClinicResult);
    }
}
