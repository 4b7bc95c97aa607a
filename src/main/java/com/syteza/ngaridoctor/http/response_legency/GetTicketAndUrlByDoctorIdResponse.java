/*
 * Wraps, in the ResponseWraper envelope, a body with two QR code strings for a doctor, one in wxQr
 * and one in aliQr.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;

/**
 * 医生二维码
 */
public class GetTicketAndUrlByDoctorIdResponse extends ResponseWraper<GetTicketAndUrlByDoctorIdResponse.Body> implements Serializable {
    public static class Body implements Serializable {
        public String wxQr;
        public String aliQr;
    }
}
