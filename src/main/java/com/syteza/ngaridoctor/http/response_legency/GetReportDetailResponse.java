/*
 * Wraps a report summary reply with a numeric code and a body. The body carries patient details,
 * exam header fields and a list of lab reports. Each lab entry is a full
 * GetReportDetailByIdResponse.BodyBean, so a summary can hold several detailed reports together
 * with their result lines.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

public class GetReportDetailResponse {

    public static final long serialVersionUID = 1L;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    private BodyBean body;


    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Patient fields and summaryDoctor are public and bind directly. The exam fields are private
     * and bind through their accessor pairs.
     */
    public static class BodyBean implements Serializable {
        public String patientName; //患者姓名
        public String patientSex; //患者性别
        public String patientAge; //患者年龄
        public String summaryDoctor; //总检医生
        /**
         * Paired with the public organIdText below, which carries the display string for this id.
         */
        private int organId;
        /**
         * examDate and summaryDate are plain strings, so this bean neither parses nor checks their
         * format.
         */
        private String examDate;
        private String unitName;
        private String summaryDate;
        private String mpiId;
        private String examNo;
        private String suggestions;
        private String review;
        /**
         * An int id that is 0 when the reply omits it.
         */
        private int phyId;
        /**
         * Each element is a whole lab report body with its own result lines and cloud image
         * settings. It may be null when the reply has no labs.
         */
        private List<GetReportDetailByIdResponse.BodyBean> labList;
        /**
         * Public, so it binds by name even though organId next to it needs its accessors.
         */
        public String organIdText;

        /**
         * Each accessor below only reads or writes its field, with no checks.
         */
        public String getExamDate() {
            return examDate;
        }

        public void setExamDate(String examDate) {
            this.examDate = examDate;
        }

        public int getPhyId() {
            return phyId;
        }

        public void setPhyId(int phyId) {
            this.phyId = phyId;
        }

        public String getExamNo() {
            return examNo;
        }

        public void setExamNo(String examNo) {
            this.examNo = examNo;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }


        public String getSummaryDate() {
            return summaryDate;
        }

        public void setSummaryDate(String summaryDate) {
            this.summaryDate = summaryDate;
        }

        public String getMpiId() {
            return mpiId;
        }

        public void setMpiId(String mpiId) {
            this.mpiId = mpiId;
        }

        public String getReview() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public String getSuggestions() {
            return suggestions;
        }

        public void setSuggestions(String suggestions) {
            this.suggestions = suggestions;
        }

        public int getOrganId() {
            return organId;
        }

        public void setOrganId(int organId) {
            this.organId = organId;
        }


        /**
         * Returns the stored list itself, so changes made through it change this body.
         */
        public List<GetReportDetailByIdResponse.BodyBean> getLabList() {
            return labList;
        }

        public void setLabList(List<GetReportDetailByIdResponse.BodyBean> labList) {
            this.labList = labList;
        }
    }
}
