/*
 * Carries one text, advertisement, which outside code can only read through its getter.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 机构转诊/远程门诊提示
 */
public class BodyBean implements Serializable {
    /**
     * Private with no setter, so outside code cannot change it.
     */
    private String advertisement;

    public String getAdvertisement() {
        return advertisement;
    }
}
