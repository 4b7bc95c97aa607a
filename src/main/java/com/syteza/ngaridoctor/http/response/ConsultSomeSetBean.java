/*
 * Holds one prescription flag from the consult settings, false by default.
 */
package com.syteza.ngaridoctor.http.response;

public class ConsultSomeSetBean {

    public boolean prescription;
}
