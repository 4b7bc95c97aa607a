/*
 * Serializable holder for one int status value, given at construction.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class DoctorStatusChange implements Serializable{

    public int status;

    public DoctorStatusChange(int status){
        this.status=status;
    }

}
