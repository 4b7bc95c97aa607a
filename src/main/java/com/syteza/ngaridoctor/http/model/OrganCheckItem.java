/*
 * Describes one check item offered by an organ as a Serializable bean of private fields with plain
 * getters and setters, plus two public fields outside that pattern. Accessors only store and
 * return values, so setters can be called in any order and nothing is checked.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class OrganCheckItem implements Serializable {
    private int organItemId;

    public void setOrganItemId(int organItemId) {
        this.organItemId = organItemId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public void setCheckItemId(int checkItemId) {
        this.checkItemId = checkItemId;
    }

    public void setCheckAppointId(int checkAppointId) {
        this.checkAppointId = checkAppointId;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public void setOrganItemCode(String organItemCode) {
        this.organItemCode = organItemCode;
    }

    /**
     * Stored as a double, so decimal prices may not be held exactly; the public String price field
     * below is separate and is not updated by this setter.
     */
    public void setCheckPrice(double checkPrice) {
        this.checkPrice = checkPrice;
    }

    public void setCheckAddr(String checkAddr) {
        this.checkAddr = checkAddr;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getOrganItemId() {
        return organItemId;
    }

    public int getOrganId() {
        return organId;
    }

    public int getCheckItemId() {
        return checkItemId;
    }

    public int getCheckAppointId() {
        return checkAppointId;
    }

    public String getCheckItemName() {
        return checkItemName;
    }

    public String getOrganItemCode() {
        return organItemCode;
    }

    public double getCheckPrice() {
        return checkPrice;
    }

    public String getCheckAddr() {
        return checkAddr;
    }

    public String getMemo() {
        return memo;
    }

    private int organId;//医院Id
    private int checkItemId;//检查小项的Id
    private int checkAppointId;
    private String checkItemName; //检查小项名称
    private String organItemCode;
    private double checkPrice;//检查价格
    private String checkAddr;
    private String memo;
    public String price;
    /**
     * Public int with no accessor, defaulting to 0 until a caller assigns it.
     */
    public int appointType;
}
