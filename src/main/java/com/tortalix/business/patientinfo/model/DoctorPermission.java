/*
 * A named permission and whether it is allowed; with no setters, allow reads false until it is
 * filled.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 医生的病历操作权限
 */
public class DoctorPermission {
    private String name;
    private boolean allow;

    public String getName() {
        return name;
    }

    public boolean isAllow() {
        return allow;
    }
}
