/*
 * Wraps one Android MotionEvent in a public field for passing onward.
 */
package com.syteza.ngaridoctor.event;

import android.view.MotionEvent;

public class TouchEvent {
    public MotionEvent event;

    public TouchEvent(MotionEvent event){
        this.event=event;
    }
}
