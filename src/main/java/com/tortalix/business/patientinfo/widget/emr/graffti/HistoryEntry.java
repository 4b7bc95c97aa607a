/*
 * Records one committed GraffitiView action: a type code and the affected object, plus a position
 * or the replaced text for text moves and edits.
 */
package com.tortalix.business.patientinfo.widget.emr.graffti;

import android.graphics.Point;

public final class HistoryEntry {
    public static final int TYPE_PATH = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_TEXT_MOVE = 4;
    public static final int TYPE_TEXT_EDIT = 5;
    public static final int TYPE_ARROW = 6;
    public static final int TYPE_RECT = 7;

    public int type;
    public Object target;
    public Point point;
    public String text;

    HistoryEntry(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Each constructor fixes the type; point and text stay null unless the matching constructor
     * sets them.
     */
    HistoryEntry(Object target, Point point) {
        this.type = TYPE_TEXT_MOVE;
        this.target = target;
        this.point = point;
    }

    HistoryEntry(Object target, String oldText) {
        this.type = TYPE_TEXT_EDIT;
        this.target = target;
        this.text = oldText;
    }
}
