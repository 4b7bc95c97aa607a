/*
 * Pairs an app id with a user signature, both Strings.
 */
package com.syteza.ngaridoctor.http.response;

public class UseridSignBean {

    public String appId;
    public String userSig;
}
