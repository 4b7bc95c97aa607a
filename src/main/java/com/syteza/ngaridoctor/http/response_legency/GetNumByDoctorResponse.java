/*
 * Wraps, in the ResponseWraper envelope, a body with one int field, feedbakDocNum, which is the
 * doctor's praise count.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;

/**
 * 被赞数
 */
public class GetNumByDoctorResponse extends ResponseWraper<GetNumByDoctorResponse.GetNumByDoctorBody> implements Serializable {
    public static class GetNumByDoctorBody implements Serializable {
        public int feedbakDocNum;
    }
}
