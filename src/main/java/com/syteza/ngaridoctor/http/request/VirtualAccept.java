package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;

/**
 * The argument of receiveVirtualCloud: the doctor accepts a remote clinic in one of its
 * employments (organ, department, price and source level of that employment).
 */
public class VirtualAccept implements Serializable {

    public int doctorId;
    public String telClinicId;
    public Integer organId;
    public Double clinicPrice;
    public Integer sourceLevel;
    public String appointDepartId;
    public String appointDepartName;
}
