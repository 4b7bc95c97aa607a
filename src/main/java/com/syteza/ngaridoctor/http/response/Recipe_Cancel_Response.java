/*
 * The result of cancelling a prescription, as a success boolean and a message.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 撤销处方结果
 */
public class Recipe_Cancel_Response implements Serializable {
    public boolean result;
    public String msg;
}
