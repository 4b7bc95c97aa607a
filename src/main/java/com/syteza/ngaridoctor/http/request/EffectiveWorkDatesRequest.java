/*
 * Queries effectiveWorkDates on appoint.appointSourceService for a department and organ, with a
 * source type derived from a consult type, and reports EffectiveWorkDatesResponse as the reply
 * type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.EffectiveWorkDatesResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"department", "organId", "sourceType"})
public class EffectiveWorkDatesRequest implements BaseRequest {
    public int department;
    public int organId;
    public int sourceType = 3;

    // Maps a consult type to a source type: 4 gives 2, and any other value, such as 1 or 0, gives
    // 3, which matches the field's initial value.
    public void setSourceType(int consultType) {
        switch (consultType) {
            case 4:
                sourceType = 2;
                break;
            default:
                sourceType = 3;
                break;
        }
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "appoint.appointSourceService";
    }

    @Override
    public Type getResponseClass() {
        return EffectiveWorkDatesResponse.class;
    }

    @Override
    public String getMethod() {
        return "effectiveWorkDates";
    }
}
