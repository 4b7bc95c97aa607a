/*
 * Holds one phrase entry as public fields; doctorId is a String here, and isEdit starts false
 * until a caller sets it.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class PhraseDetail implements Serializable {
    public String createTime;
    public int commonId;
    public int orderId;
    public int bussType;
    public String words;
    public String doctorId;
    public String lastModifyTime;
    public boolean isEdit = false;

}
