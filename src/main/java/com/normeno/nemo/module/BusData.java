package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * Who opens a talk video and in which room; travels inside CommonDataBean.
 */
public class BusData implements Serializable {
    public String doctorName;
    public String doctorId;
    public String avatar;
    public String roomNumber;
    public String roomPwd;
    public String proTitleText;
    public Session session;
}
