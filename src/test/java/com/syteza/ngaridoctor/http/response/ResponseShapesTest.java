/*
 * Reads sample JSON of each answer shape through one shared Jackson ObjectMapper. Each test then
 * checks the getters of the class that shape maps to.
 */
package com.syteza.ngaridoctor.http.response;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syteza.ngaridoctor.http.model.AppointRecordForCC;
import com.syteza.ngaridoctor.http.response_legency.CalendarResponse;

import org.junit.Test;

import eh.entity.dic.TelClinicFlag;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server's answers come in three shapes: code/msg/body, a bare array, and records that the
 * cloud clinic extends. Each must read into the class that its callers cast to.
 */
public class ResponseShapesTest {

    /**
     * Unknown properties are ignored, so answers with more fields than a class declares still read
     * instead of failing.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Test
    public void wrappedAnswerKeepsCodeAndTypedBody() throws Exception {
        // LocalDate.toString gives ISO yyyy-MM-dd text, so the body's first element must equal
        // that same string.
        String day = LocalDate.now().toString();
        CalendarResponse response = mapper.readValue(
                "{\"code\":200,\"msg\":\"ok\",\"body\":[\"" + day + "\"]}", CalendarResponse.class);
        assertEquals(200, response.getCode());
        assertEquals(day, response.getBody().get(0));
    }

    @Test
    public void bareArrayAnswerReadsIntoListResponse() throws Exception {
        // A top-level JSON array reads straight into DoctorListResponse, which the test indexes
        // with get like a list.
        DoctorListResponse doctors = mapper.readValue("[{\"doctorId\":7,\"name\":\"Li\"}]", DoctorListResponse.class);
        assertEquals(Integer.valueOf(7), doctors.get(0).getDoctorId());
        assertEquals("Li", doctors.get(0).getName());
    }

    @Test
    public void cloudClinicRecordReadsAppointRecordFields() throws Exception {
        // The key appointRecordId comes back through getId. The number 1 under online reads into
        // the field as true.
        AppointRecordForCC record = mapper.readValue(
                "{\"appointRecordId\":5,\"telClinicFlag\":1,\"online\":1}", AppointRecordForCC.class);
        assertEquals(Integer.valueOf(5), record.getId());
        assertEquals(TelClinicFlag.Appoint.value(), record.getTelClinicFlag());
        assertTrue(record.online);
    }
}
