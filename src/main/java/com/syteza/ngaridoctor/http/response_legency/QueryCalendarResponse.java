/*
 * Only declares two nested bean types for today's schedule: a body bean, and inside it a completed
 * bean.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * 今日管理日程
 */
public class QueryCalendarResponse implements Serializable {
    public static class BodyBean implements Serializable {
        public static class CompletedBean implements Serializable {
        }
    }
}
