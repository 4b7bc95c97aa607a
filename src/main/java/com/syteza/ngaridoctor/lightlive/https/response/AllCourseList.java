/*
 * Carries a page of courses in courseList; like DraftList, it has no other field.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.CourseBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of courses.
 */
public class AllCourseList implements Serializable {
    public List<CourseBean> courseList;
}
