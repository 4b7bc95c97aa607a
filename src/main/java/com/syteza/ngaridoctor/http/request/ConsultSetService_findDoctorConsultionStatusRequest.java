/*
 * Asks findDoctorConsultionStatus on basic.consultSetService about one doctor and reports
 * ConsultSetService_findDoctorConsultionStatusResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.ConsultSetService_findDoctorConsultionStatusResponse;

import java.lang.reflect.Type;

public class ConsultSetService_findDoctorConsultionStatusRequest implements BaseRequest {

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.consultSetService";
    }

    @Override
    public Type getResponseClass() {
        return ConsultSetService_findDoctorConsultionStatusResponse.class;
    }

    @Override
    public String getMethod() {
        return "findDoctorConsultionStatus";
    }

    /**
     * The only serialized field. Declaring it after the methods does not change the output, and an
     * unset value goes out as 0.
     */
    public int doctorId;
}
