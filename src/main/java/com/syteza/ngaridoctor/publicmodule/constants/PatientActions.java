package com.syteza.ngaridoctor.publicmodule.constants;

/**
 * Actions offered on a patient's page.
 */
public class PatientActions {
    public static final int CHECK = 1;
    public static final int RECIPE = 2;
}
