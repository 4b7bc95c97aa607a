/*
 * Holds a doctor's received gifts: their count, a double total amount and the gift list itself.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.MindGift;
import java.io.Serializable;
import java.util.List;

/**
 * 收到的心意
 */
public class MindGiftService_findMyMindGiftByDoctorIdResponse implements Serializable {
    public int mindNum;
    public double mindAccount;
    public List<MindGift> mindList;
}
