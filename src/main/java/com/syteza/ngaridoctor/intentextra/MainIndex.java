/*
 * Entries of the main screen, each with two public, mutable flags, showNew and showNotUse; as
 * declared, only INDEX_MEETCLINIC and INDEX_PATIENTMANAGER start with showNew true, and none
 * starts with showNotUse true.
 */
package com.syteza.ngaridoctor.intentextra;

public enum MainIndex {
    INDEX_INQUERY(false, false),

    INDEX_APPOINMENT(false, false),

    INDEX_TRANSFER(false, false),

    INDEX_MEETCLINIC(true, false),

    INDEX_PATIENTMANAGER(true, false),

    INDEX_VIDEO(false, false),

    INDEX_EXAMINATION(false, false),

    INDEX_ELECTRONIC(false, false),

    INDEX_FORUM(false, false);

    public boolean showNew;
    public boolean showNotUse;

    MainIndex(boolean showNew, boolean showNotUse) {
        this.showNew = showNew;
        this.showNotUse = showNotUse;
    }
}
