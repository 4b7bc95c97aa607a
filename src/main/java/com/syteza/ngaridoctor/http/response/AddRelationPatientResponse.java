/*
 * Answer holding a single int flag.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 关注患者结果
 */
public class AddRelationPatientResponse implements Serializable {
    /**
     * Stays 0 if the answer lacks it.
     */
    public int flag;
}
