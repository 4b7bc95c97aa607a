/*
 * Rectangle mark between two opposite corners, with the end set by dragging.
 */
package com.tortalix.business.patientinfo.widget.emr.graffti;

import android.graphics.Point;
import android.graphics.Rect;

public final class RectMark {
    private Point start;
    Point end;

    private Rect bounds;

    RectMark(Point start) {
        this.start = start;
        bounds = new Rect();
    }

    /**
     * Sorts the corners so left is at most right and top at most bottom, reusing one Rect per
     * mark. Example: start (50,80) and end (20,30) give left 20, top 30, right 50, bottom 80.
     */
    final Rect toRect() {
        if (start.x < end.x) {
            if (start.y < end.y) {
                bounds.set(start.x, start.y, end.x, end.y);
            } else {
                bounds.set(start.x, end.y, end.x, start.y);
            }
        } else {
            if (start.y < end.y) {
                bounds.set(end.x, start.y, start.x, end.y);
            } else {
                bounds.set(end.x, end.y, start.x, start.y);
            }
        }
        return bounds;
    }
}
