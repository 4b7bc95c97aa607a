package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.MindGift;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 心意分页
 */
public class MindGiftService_findMyMindGiftPagesByDoctorIdResponse extends ArrayList<MindGift> implements Serializable {
}
