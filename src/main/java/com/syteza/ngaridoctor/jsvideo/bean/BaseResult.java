package com.syteza.ngaridoctor.jsvideo.bean;

/**
 * A result of the video service: which multimedia service answered, and from which host.
 */
public class BaseResult {
    private final String multimedia;
    private final String host;

    public BaseResult(String multimedia, String host) {
        this.multimedia = multimedia;
        this.host = host;
    }
}
