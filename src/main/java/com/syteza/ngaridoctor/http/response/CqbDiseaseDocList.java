/*
 * One entry that pairs a Doctor with a ConsultSet.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;

import java.io.Serializable;

public class CqbDiseaseDocList implements Serializable {

    public ConsultSet consultSetDTO;
    public Doctor doctorDTO;
}
