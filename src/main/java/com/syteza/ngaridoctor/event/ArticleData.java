/*
 * Serializable value carrying two long counters, dianzanCount and liulanCount, both set by the
 * constructor and publicly writable.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class ArticleData implements Serializable{
    public long dianzanCount;
    public long liulanCount;
    public ArticleData(long dianzanCount,long liulanCount){
        this.dianzanCount=dianzanCount;
        this.liulanCount=liulanCount;
    }
}
