package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.GroupAppointResource;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分组号源
 */
public class AppointGroupResourcelist extends ArrayList<GroupAppointResource> implements Serializable {
}
