package com.syteza.ngaridoctor.transfer.listener;

/**
 * Told when the attached documents change, and by the confirm screens when the transfer type is
 * picked; a host implements the calls it cares about.
 */
public interface DocListChangedListener {
    void onDocListChanged(Object o);

    default void onTransferTypeChanged(int type) {
    }

    default void onTransferTypeSelected(int type) {
    }
}
