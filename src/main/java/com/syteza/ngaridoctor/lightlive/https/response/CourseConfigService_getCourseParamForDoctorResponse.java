/*
 * Reply of the course-parameter call: whether the doctor may change the live-course price, the
 * price itself, lists of system background and invitation-card materials, and the initial course
 * props. Each material pairs an OSS id with its token.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.CoursePropsInitData;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseConfigService_getCourseParamForDoctorResponse implements Serializable {

    public boolean canModifyLiveCoursePrice;
    public double liveCoursePrice;
    public ArrayList<SysCourseMaterials> sysCourseMaterials;//系统模板背景
    public ArrayList<InvitationCardMaterials> invitationCardMaterials; //系统邀请函
    public ArrayList<CoursePropsInitData> liveCoursePropsList;


    /**
     * Both nested material classes hold the same two fields but stay separate types, one for each
     * list above.
     */
    public static class SysCourseMaterials implements Serializable {

        public String materialOssId;
        public String materialOssIdToken;

    }

    public static class InvitationCardMaterials implements Serializable {
        public String materialOssId;
        public String materialOssIdToken;
    }

}
