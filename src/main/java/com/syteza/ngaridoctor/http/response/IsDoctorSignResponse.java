/*
 * Signature check result: a flag and the signature image string.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class IsDoctorSignResponse implements Serializable{

    public boolean flag;
    public String signImage;
}
