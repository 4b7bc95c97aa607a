package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;
import java.util.List;

/**
 * 点赞记录; a 粉丝 row is read as a member row (its memberDoctor and doctorGroup)
 */
public class FindFeedInfoAndPhotoByDoctorIdResponse extends ResponseWraper<List<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody>> implements Serializable {
    public static class FindFeedInfoAndPhotoByDoctorIdBody extends GetDoctorGroupAndDoctorByDoctorIdResponse.Body implements Serializable {
        public String feedName;
        public String requestName;
        public String serviceTypeText;
        public String photo;
        public String time;
    }
}
