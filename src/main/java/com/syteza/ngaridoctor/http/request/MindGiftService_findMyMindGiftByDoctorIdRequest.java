/*
 * Request for gift.mindGiftService.findMyMindGiftByDoctorId. The int doctor id is the only
 * argument and the answer is read as MindGiftService_findMyMindGiftByDoctorIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.MindGiftService_findMyMindGiftByDoctorIdResponse;

import java.lang.reflect.Type;

/**
 * Loads the summary of the doctor's mind gifts.
 */
@JsonPropertyOrder("doctorId")
public class MindGiftService_findMyMindGiftByDoctorIdRequest implements BaseRequest {

    /**
     * An int, 0 until set; the paged request on the same service uses the same key.
     */
    public int doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "gift.mindGiftService";
    }

    @Override
    public String getMethod() {
        return "findMyMindGiftByDoctorId";
    }

    @Override
    public Type getResponseClass() {
        // One summary object, while the paged request reads its own page type.
        return MindGiftService_findMyMindGiftByDoctorIdResponse.class;
    }
}
