/*
 * Serialisable holder whose fields are all strings. The constructors fill userId and tokenId, and
 * optionally doctorId, leaving every other field null. The three-argument form chains to the
 * two-argument one.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * A party of the signalling socket: who registers, who is called or rejected.
 */
public class EndPoint implements Serializable {
    public String userId;
    public String tokenId;
    public String roleId;
    public String doctorId;
    public String appType;
    public String appVersion;
    public String isInVideo;
    public String client;
    public String version;

    public EndPoint() {
    }

    public EndPoint(String userId, String tokenId) {
        this.userId = userId;
        this.tokenId = tokenId;
    }

    public EndPoint(String userId, String tokenId, String doctorId) {
        this(userId, tokenId);
        this.doctorId = doctorId;
    }
}
