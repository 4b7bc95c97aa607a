/*
 * Carries every field of AppointRecord and adds a single online flag for the doctor.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.bus.AppointRecord;
import java.io.Serializable;

/**
 * 云门诊待办中的预约记录
 */
public class AppointRecordForCC extends AppointRecord implements Serializable {
    public boolean online; //医生在线状态
}
