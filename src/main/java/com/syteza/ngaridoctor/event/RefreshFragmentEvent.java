/*
 * Serializable holder of a single int position given at construction and publicly writable.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class RefreshFragmentEvent implements Serializable{
    public int position;

    public RefreshFragmentEvent(int position){
        this.position=position;
    }
}
