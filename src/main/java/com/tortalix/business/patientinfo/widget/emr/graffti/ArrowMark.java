/*
 * Arrow from a press point to an end set while dragging.
 */
package com.tortalix.business.patientinfo.widget.emr.graffti;

import android.graphics.Point;

public final class ArrowMark {
    Point start;
    Point end;

    ArrowMark(Point start) {
        this.start = start;
    }
}
