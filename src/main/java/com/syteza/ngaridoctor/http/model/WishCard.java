/*
 * Holds one card's send date, gift details and patient name and photo as public String fields,
 * each null until set.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class WishCard implements Serializable {
    public String sendDate;
    public String giftName;
    public String giftIcon;
    public String mindGiftId;
    public String patientName;
    public String patientPhoto;
    public String giftDesc;
}
