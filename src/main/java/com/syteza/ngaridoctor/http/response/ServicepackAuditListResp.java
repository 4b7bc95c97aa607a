/*
 * Wraps a ServicepackAuditList body with an int status code.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class ServicepackAuditListResp implements Serializable {

    public int code;
    public ServicepackAuditList body;
}
