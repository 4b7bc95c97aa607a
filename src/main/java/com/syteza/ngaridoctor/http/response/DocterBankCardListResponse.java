package com.syteza.ngaridoctor.http.response;

import eh.entity.base.DoctorBankCard;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 银行卡列表
 */
public class DocterBankCardListResponse extends ArrayList<DoctorBankCard> implements Serializable {
}
