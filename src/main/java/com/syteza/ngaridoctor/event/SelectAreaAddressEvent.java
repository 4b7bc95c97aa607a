/*
 * Serializable holder for up to three DicItem selections and two int indexes, all public fields.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.model.DicItem;

import java.io.Serializable;

public class SelectAreaAddressEvent implements Serializable {
       public DicItem princeItem;
    public DicItem cityItem;
    public DicItem dicItem;
    public int princeIndex;
    public int cityIndex;

    /**
     * Leaves every field null or zero for callers to fill in directly.
     */
    public SelectAreaAddressEvent() {

    }

    /**
     * Sets only dicItem. No constructor sets princeItem or cityItem, and here both indexes stay 0.
     */
    public SelectAreaAddressEvent(DicItem dicItem) {
        this.dicItem = dicItem;
    }
    public SelectAreaAddressEvent(DicItem dicItem,int princeindex,int cityindex) {
        this.dicItem = dicItem;
        this.princeIndex= princeindex;
        this.cityIndex= cityindex;
    }
}
