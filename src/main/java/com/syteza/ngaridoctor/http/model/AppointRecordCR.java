package com.syteza.ngaridoctor.http.model;

import eh.entity.bus.AppointRecord;
import java.io.Serializable;

/**
 * 会诊申请中的预约记录
 */
public class AppointRecordCR extends AppointRecord implements Serializable {
}
