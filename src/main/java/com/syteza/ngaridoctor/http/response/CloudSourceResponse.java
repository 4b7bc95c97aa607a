/*
 * Response that is itself a list of CloundEntry rows. Each row pairs a Doctor with an in-source
 * and an out-source AppointSource, a price description and an isMyself flag.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.io.Serializable;
import java.util.ArrayList;

public class CloudSourceResponse extends ArrayList<CloudSourceResponse.CloundEntry> implements Serializable {

    public static class CloundEntry implements Serializable {
        public AppointSource inSource;
        public Doctor doctor;
        public AppointSource outSource;
        public String priceDesc;
        public boolean isMyself;
    }
}
