/*
 * Holds a delete flag and two int positions, each 0 or false when unset.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 我的表单
 */
public class FindMyFormListResponse implements Serializable {
    public boolean isdelete;
    public int inposition;
    public int outposition;
}
