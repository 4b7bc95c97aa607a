package com.syteza.ngaridoctor.events.listener;

import eh.entity.base.Doctor;

/**
 * Registered on AppEventBus by a screen that starts a doctor search; the search screen hands the
 * chosen doctor to it.
 */
public interface DoctorSelectListener {
    void onDoctorSelected(Doctor doctor);
}
