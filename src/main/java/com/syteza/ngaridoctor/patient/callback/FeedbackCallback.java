package com.syteza.ngaridoctor.patient.callback;

/**
 * Told when a document is picked in the feedback's document list.
 */
public interface FeedbackCallback {
    void onDocSelected(Object doc);
}
