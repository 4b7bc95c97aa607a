package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;
import java.util.List;

/**
 * 点赞记录
 */
public class FindFeedInfoAndPhotoByDoctorIdResponse extends ResponseWraper<List<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody>> implements Serializable {
    public static class FindFeedInfoAndPhotoByDoctorIdBody implements Serializable {
        public String feedName;
        public String requestName;
        public String serviceTypeText;
        public String photo;
        public String time;
    }
}
