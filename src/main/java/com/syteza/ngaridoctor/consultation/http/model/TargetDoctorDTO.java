/*
 * Holds the target institution, department and doctor ids as plain ints.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import java.io.Serializable;

public class TargetDoctorDTO implements Serializable {
    /**
     * 机构
     */
    public int targetOrgan;
    /**
     * 科室
     */
    public int targetDepart;
    /**
     * 医生
     */
    public int targetDoctor;

    /**
     * The Integer arguments are auto-unboxed into int fields, so passing null for any of them
     * throws NullPointerException.
     */
    public TargetDoctorDTO(Integer targetOrgan, Integer targetDepart, Integer targetDoctor) {
        this.targetOrgan = targetOrgan;
        this.targetDepart = targetDepart;
        this.targetDoctor = targetDoctor;
    }
}
