/*
 * A gift card with the gift's name, the MindGift itself and the Patient it belongs to.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.bus.MindGift;
import eh.entity.mpi.Patient;
import java.io.Serializable;

/**
 * 心意祝福卡
 */
public class BlessCard implements Serializable {
    public String giftName;
    public MindGift mind;
    public Patient patient;
}
