/*
 * Serializable holder pairing an admission doctor and number source with an in-doctor and its
 * source, plus two flags, a price description and a business type.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.io.Serializable;

public class AppointSourceEvent implements Serializable {
    public Doctor admissionDoctor;
    public AppointSource admissionNumSource;
    public Doctor inDoctor;
    public AppointSource inDoctorSource;
    public boolean isAllAppointSource;
    public boolean isCloud;
    public String priceDesc;
    public int bussType;
}
