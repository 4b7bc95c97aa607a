/*
 * Holds a category or tag as a type code, display text and kind: 0 for table categories, 1 for
 * header tags and 2 for content tags.
 */
package com.tortalix.business.patientinfo.widget.basic.diagnose;

final class DiagnosisItem {
    int type;
    String name;
    int kind;

    DiagnosisItem(int type, String name) {
        this.type = type;
        this.name = name;
        this.kind = 0;
    }

    DiagnosisItem(int type, String name, int kind) {
        this.type = type;
        this.name = name;
        this.kind = kind;
    }
}
