/*
 * Only declares the education dictionary entry, which pairs a key with its display text.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * 学历字典
 */
public class GetEducationResponse implements Serializable {
    public static class Education implements Serializable {
        public String key;
        public String text;
    }
}
