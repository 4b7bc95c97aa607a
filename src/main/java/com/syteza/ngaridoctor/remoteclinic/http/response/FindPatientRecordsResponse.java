package com.syteza.ngaridoctor.remoteclinic.http.response;

import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 云门诊共享中的患者记录（today's or history records of the doctor's patients)
 */
public class FindPatientRecordsResponse extends ArrayList<FindToDoTodayResponse.Param1> implements Serializable {
}
