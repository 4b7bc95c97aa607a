/*
 * Answer with one flag, false when the answer lacks it.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 咨询单可接收状态
 */
public class ConsultInfo implements Serializable {
    public boolean canAcceptConsult;
}
