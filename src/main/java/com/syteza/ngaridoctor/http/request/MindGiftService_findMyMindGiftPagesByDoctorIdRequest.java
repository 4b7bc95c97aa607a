/*
 * Request for gift.mindGiftService.findMyMindGiftPagesByDoctorId. doctorId, index and limit are
 * serialized in that order, and the answer is read as
 * MindGiftService_findMyMindGiftPagesByDoctorIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.MindGiftService_findMyMindGiftPagesByDoctorIdResponse;

import java.lang.reflect.Type;

/**
 * Loads one page of the doctor's mind gifts.
 */
@JsonPropertyOrder({"doctorId", "index", "limit"})
public class MindGiftService_findMyMindGiftPagesByDoctorIdRequest implements BaseRequest {

    public int doctorId;
    // Where the page starts; the code gives it no unit, and it is 0 until set.
    public int index;
    // Page size; as an int it is 0 unless the caller sets it.
    public int limit;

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
        return "findMyMindGiftPagesByDoctorId";
    }

    @Override
    public Type getResponseClass() {
        return MindGiftService_findMyMindGiftPagesByDoctorIdResponse.class;
    }
}
