/*
 * Carries no data; its type alone makes OrderAuditListFragment reload its list.
 */
package com.syteza.ngaridoctor.servicepack.event;

import java.io.Serializable;

public class ServicepackAuditListRefresh implements Serializable {
}
