/*
 * Answer that splits appoint records into two lists, completed and unfinished.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.AppointRecordBean;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约记录列表
 */
public class AppointBeanListResponse implements Serializable {
    /**
     * Either list stays null if the answer lacks it.
     */
    public ArrayList<AppointRecordBean> completed;
    public ArrayList<AppointRecordBean> unfinished;
}
