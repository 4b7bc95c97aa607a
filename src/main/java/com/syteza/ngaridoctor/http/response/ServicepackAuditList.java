/*
 * Splits ServicepackAudit entries into unfinished and finished lists; either stays null if not
 * set.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ServicepackAuditList implements Serializable {


    public ArrayList<ServicepackAudit> unfinished;
    public ArrayList<ServicepackAudit> finished;
}
