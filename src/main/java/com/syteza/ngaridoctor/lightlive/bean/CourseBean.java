/*
 * Serializable holder for one live course: identity and name, sign-up counts, dates, status,
 * price, speaker details, images with their tokens, tags and props, all as public fields with no
 * logic.
 */
package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//课程实体bean
public class CourseBean implements Serializable {
    public int courseId;
    public String courseName;
    public int signUpNum;
    public String createDate;
    public String lastModify;
    public String courseStatusText;
    public double coursePrice;

    public String sessionId;
    public String startTime;
    public String coursePhotoToken;
    /**
     * Image fields come in pairs with a matching Token field, as do the speaker photo and the
     * invitation card background.
     */
    public String coursePhoto;
    public int depart;
    public String departText;
    public int organ;
    public String organText;
    public int courseStatus; //课程状态
    public int speakerId;
    public String remindFlagText;
    public String speakerName;
    public String speakerPhoto;
    public String proTitleText;
    public String speakerIntroduce;
    public String courseIntroduce;
    public String invitationCardBackgroundToken;
    public String invitationCardBackground;
    public String speakerIdText;
    public int speakerPhotoType;
    public int liveType;
    public boolean canDeleteFlag; // 是否可删除
    public boolean draftFlag; // 是否草稿
    public List<String> liveCourseTabsList;
    /**
     * Kept apart from signUpNum, so the real and the virtual counts are stored separately.
     */
    public int signUpVirtualNum;  //虚拟人数
    public int remindFlag; //提醒标示
    public String address;
    public String countDownStr;
    public ArrayList<CoursePropsInitData> liveCoursePropsList;


}
