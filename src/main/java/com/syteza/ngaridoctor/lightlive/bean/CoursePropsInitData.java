package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;

/**
 * One course property as the server initialises it for a new course (part of the course
 * parameters and of a course); the app passes the list through unchanged.
 */
public class CoursePropsInitData implements Serializable {
}
