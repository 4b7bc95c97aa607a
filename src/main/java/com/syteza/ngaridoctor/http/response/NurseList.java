/*
 * Holds ServicepackNurse entries under nursingDTOS plus the haveCount flag, false by default.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.ServicepackNurse;

import java.io.Serializable;
import java.util.ArrayList;

public class NurseList implements Serializable{

    public ArrayList<ServicepackNurse> nursingDTOS;
    public boolean haveCount;//是否显示数量
}
