/*
 * Serializable holder of one int num, set by the constructor and publicly writable.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * 数字传递
 */
public class SelectNum implements Serializable {
    public int num;

    public SelectNum(int num) {
        this.num = num;
    }
}
