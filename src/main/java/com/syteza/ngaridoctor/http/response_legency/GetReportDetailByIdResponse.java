/*
 * Wraps a single lab report reply with a numeric code and a BodyBean. The BodyBean holds the
 * report header, a list of result lines and optional cloud image settings. GetReportDetailResponse
 * reuses the same BodyBean for each entry of its lab list, so a change here changes both replies.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

public class GetReportDetailByIdResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Qualified with the outer class name; this is the same nested BodyBean declared below.
     */
    private GetReportDetailByIdResponse.BodyBean body;


    public GetReportDetailByIdResponse.BodyBean getBody() {
        return body;
    }

    public void setBody(GetReportDetailByIdResponse.BodyBean body) {
        this.body = body;
    }

    /**
     * Most header fields are private and bound through their accessors, while the later ones are
     * public and bound directly. A new field needs either public access or an accessor pair to be
     * filled from the reply.
     */
    public static class BodyBean implements Serializable {
        /**
         * Bound through getTotal and setTotal further down, not next to the other accessors.
         */
        private int total;

        private String examItemSummary;
        private int labReportId;
        private String clinicId;
        private String mpiid;
        /**
         * requireOrgan is the numeric id and requireOrganText its display string; they come from
         * the reply separately and are not kept in step by this class.
         */
        private int requireOrgan;
        private String requireOrganText;
        /**
         * Times and dates here are plain strings, so any parsing or formatting is left to the
         * caller.
         */
        private String sampleExecuteTime;
        private String exeOrganText;
        private String typeCode;
        private String typeName;
        private String testItemName;
        private String reportId;
        private String rePortDoctorName;
        private String rePortDepartName;
        private String rePortDate;
        /**
         * An int flag carried under the name exception. It is 0 when the reply omits it.
         */
        private int exception;
        /**
         * The report's result lines. It may be null when the reply has no detail list, so callers
         * should check before iterating.
         */
        private List<DetailListBean> detailList;
        public String organName; //机构名称
        public String requireDepartName; //申请科室
        public String requireDoctorName; //申请医生
        public String checkDoctorName; //报告医生
        public String exeDate; //采样时间
        public String requireDate; //申请时间
        public String sampleTypeName; //标本类型
        /**
         * cloudImageOpen and cloudImageConfig arrive as separate fields. The config object may be
         * null even when the flag is true, since nothing here links them.
         */
        public boolean cloudImageOpen; //云影像是否开启
        public CloudImageConfig cloudImageConfig; //云影象的配置信息
        /**
         * A public string with no accessor, bound directly by name like the other public fields.
         */
        public String cdrImageUrl;

        /**
         * The accessors from here down only read or write their field; none validates or converts
         * the value.
         */
        public String getExamItemSummary() {
            return examItemSummary;
        }

        public void setExamItemSummary(String examItemSummary) {
            this.examItemSummary = examItemSummary;
        }

        public int getLabReportId() {
            return labReportId;
        }

        public void setLabReportId(int labReportId) {
            this.labReportId = labReportId;
        }

        public String getClinicId() {
            return clinicId;
        }

        public void setClinicId(String clinicId) {
            this.clinicId = clinicId;
        }

        public String getMpiid() {
            return mpiid;
        }

        public void setMpiid(String mpiid) {
            this.mpiid = mpiid;
        }

        public int getRequireOrgan() {
            return requireOrgan;
        }

        public void setRequireOrgan(int requireOrgan) {
            this.requireOrgan = requireOrgan;
        }

        public String getSampleExecuteTime() {
            return sampleExecuteTime;
        }

        public void setSampleExecuteTime(String sampleExecuteTime) {
            this.sampleExecuteTime = sampleExecuteTime;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTestItemName() {
            return testItemName;
        }

        public void setTestItemName(String testItemName) {
            this.testItemName = testItemName;
        }

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }

        public String getRePortDoctorName() {
            return rePortDoctorName;
        }

        public void setRePortDoctorName(String rePortDoctorName) {
            this.rePortDoctorName = rePortDoctorName;
        }

        public String getRePortDepartName() {
            return rePortDepartName;
        }

        public void setRePortDepartName(String rePortDepartName) {
            this.rePortDepartName = rePortDepartName;
        }

        public String getRePortDate() {
            return rePortDate;
        }

        public void setRePortDate(String rePortDate) {
            this.rePortDate = rePortDate;
        }

        /**
         * The getter and setter pair makes the bound property name exception, which matches the
         * private field.
         */
        public int getException() {
            return exception;
        }

        public void setException(int exception) {
            this.exception = exception;
        }

        /**
         * Provides the binding path for the private total field declared at the top of the bean.
         */
        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * requireOrganText and exeOrganText are bound through these accessors, which sit apart
         * from the numeric requireOrgan pair.
         */
        public String getRequireOrganText() {
            return requireOrganText;
        }

        public void setRequireOrganText(String requireOrganText) {
            this.requireOrganText = requireOrganText;
        }

        public String getExeOrganText() {
            return exeOrganText;
        }

        public void setExeOrganText(String exeOrganText) {
            this.exeOrganText = exeOrganText;
        }

        /**
         * Returns the stored list itself, so changes made through it change this bean's contents.
         */
        public List<DetailListBean> getDetailList() {
            return detailList;
        }

        public void setDetailList(List<DetailListBean> detailList) {
            this.detailList = detailList;
        }

        /**
         * One result line of the report. labReportId repeats the parent's id, and
         * labReportDetailId identifies the line.
         */
        public static class DetailListBean implements Serializable {

            private int labReportDetailId;
            private int labReportId;
            /**
             * The result, unit, message and qualitation fields are all strings, so numeric results
             * stay as text until a caller parses them.
             */
            private String testResult;
            private String resultUnit;
            private String resultMessage;
            private String resultQualitation;
            /**
             * referenceRange is a whole range as text, while referenceHeight and referenceLow hold
             * the two bounds separately. Any comparison with testResult needs the caller to parse
             * both sides.
             */
            private String referenceRange;
            private String referenceHeight;
            private String referenceLow;
            private String testItemName;

            /**
             * The reference bound accessors come first but behave like the rest: a plain read or
             * write of the field.
             */
            public String getReferenceHeight() {
                return referenceHeight;
            }

            public void setReferenceHeight(String referenceHeight) {
                this.referenceHeight = referenceHeight;
            }

            public String getReferenceLow() {
                return referenceLow;
            }

            public void setReferenceLow(String referenceLow) {
                this.referenceLow = referenceLow;
            }

            public int getLabReportDetailId() {
                return labReportDetailId;
            }

            public void setLabReportDetailId(int labReportDetailId) {
                this.labReportDetailId = labReportDetailId;
            }

            public int getLabReportId() {
                return labReportId;
            }

            public void setLabReportId(int labReportId) {
                this.labReportId = labReportId;
            }

            /**
             * The line's own item name, separate from the parent's testItemName field.
             */
            public String getTestItemName() {
                return testItemName;
            }

            public void setTestItemName(String testItemName) {
                this.testItemName = testItemName;
            }

            public String getTestResult() {
                return testResult;
            }

            public void setTestResult(String testResult) {
                this.testResult = testResult;
            }

            public String getResultUnit() {
                return resultUnit;
            }

            public void setResultUnit(String resultUnit) {
                this.resultUnit = resultUnit;
            }

            public String getResultMessage() {
                return resultMessage;
            }

            public void setResultMessage(String resultMessage) {
                this.resultMessage = resultMessage;
            }

            public String getResultQualitation() {
                return resultQualitation;
            }

            public void setResultQualitation(String resultQualitation) {
                this.resultQualitation = resultQualitation;
            }

            public String getReferenceRange() {
                return referenceRange;
            }

            public void setReferenceRange(String referenceRange) {
                this.referenceRange = referenceRange;
            }
        }

        //云影像配置信息
        public static class CloudImageConfig implements Serializable {
            /**
             * url and skipUrl are two separate link strings, both bound directly as public fields.
             */
            public String url; //链接的URL
            public String boundId; //绑定id
            public String skipUrl; //跳转Url
            /**
             * An int mode that is 0 when the reply omits it.
             */
            public int readType; //阅读模式
        }
    }
}
