/*
 * Maps an evaluation detail reply whose fields sit at the top level, with no code or body wrapper.
 * The evaluation record comes with a status text, a sensitive-word flag, a list of dimension
 * scores and a list of tabs. Each score wraps one FirstDimension, and each tab is a code with its
 * display text.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

public class GetEvaluationDetailByIdResponse implements Serializable {


    public EvaluationBean evaluation;

    public String statusText;
    public boolean haveSensitiveWord;
    /**
     * 各维度评分
     */
    public List<EvaluationScore> evaluationScore;
    /**
     * 评价标签
     */
    public List<PatientFeedbackRelationTabListBean> evaluationTab;

    /**
     * Holds raw ids and codes next to their display strings, for example organId with organIdText
     * and serviceType with serviceTypeText. A change to one may need a matching change to the
     * other.
     */
    public static class EvaluationBean implements Serializable {

        public String id;
        public int serviceType;
        public int serviceId;
        /**
         * totalScore and virtualScore are strings, unlike the numeric scores in the list reply, so
         * callers must parse them to compute with them.
         */
        public String totalScore;
        public String createTime;
        public String lastModify;
        public String userType;
        public int organId;
        public int doctorId;
        public int hideFlag;
        public String virtualScore;
        public float virtualStar;
        public String filtText;
        public int statusFlag;
        public int complainStatus;
        public int readFlag;
        public String mpiId;
        public int userId;
        public String feedName;
        public int evaluationType;
        public String mobile;
        public int departmentId;
        public String disPlayName;
        public double evaValue;
        public String evaDate;
        public String evaText;
        public String serviceDate;
        public String auditDate;
        /**
         * An int flag; it is 0 when the reply leaves it out.
         */
        public int logicalDeleted;
        public String organIdText;
        public String doctorIdText;
        public String serviceTypeText;
        public String departmentIdText;
        public String evaluationTypeText;
        public int evaTargetType;
        public String hideFlagText;
        public String statusFlagText;
        public String complainStatusText;


    }

    /**
     * One scored dimension, with an int score and an int star count. parentDimensionId holds the
     * id of another dimension, which lets dimensions nest by id.
     */
    public static class FirstDimension implements Serializable {


        public int id;
        public int dimensionId;
        public int serviceId;
        public int dimensionScore;
        public int dimensionStar;
        public String dimensionText;
        public int parentDimensionId;


    }

    /**
     * Wraps exactly one FirstDimension, so each list element in evaluationScore adds one level of
     * nesting before the score values.
     */
    public static class EvaluationScore implements Serializable {

        public FirstDimension firstDimension;

    }

    /**
     * Same two fields as the tab bean in Evaluation_FindValidEvaByDoctorIdResponse, but this one
     * implements Serializable so it can travel inside this reply.
     */
    public static class PatientFeedbackRelationTabListBean implements Serializable {

        public String tabTotem;
        public String tabTotemText;

    }

}
