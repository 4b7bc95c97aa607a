/*
 * Serializable pair of a display text and an integer key, both held in public fields.
 */
package com.syteza.ngaridoctor.consultation.bean;

import java.io.Serializable;

public class MeetclinicType implements Serializable {
    public String valueTxt;
    public int keyTxt;
}
