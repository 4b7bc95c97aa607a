package com.syteza.ngaridoctor.events.listener;

import com.syteza.ngaridoctor.http.model.DoctorEvent;

/**
 * Receives the doctor picked together with the organ and department it was picked from.
 */
public interface DoctorEventListener {
    void onDoctorEvent(DoctorEvent event);
}
