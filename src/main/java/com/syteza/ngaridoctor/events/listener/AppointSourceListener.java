package com.syteza.ngaridoctor.events.listener;

import com.syteza.ngaridoctor.event.AppointSourceEvent;

/**
 * Registered on AppEventBus by a screen that asks for an appointment source; the source picker
 * hands the chosen source to it.
 */
public interface AppointSourceListener {
    void onAppointSourceSelected(AppointSourceEvent event);
}
