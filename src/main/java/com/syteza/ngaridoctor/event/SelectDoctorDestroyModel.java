/*
 * A marker class with no fields; only its type carries meaning.
 */
package com.syteza.ngaridoctor.event;

public class SelectDoctorDestroyModel {
}
