/*
 * Wraps one int index, set by the constructor and left publicly mutable.
 */
package com.syteza.ngaridoctor.event;

public class PageIndex {
    public int index;

    public PageIndex(int index) {
        this.index = index;
    }
}
