package com.syteza.ngaridoctor.transfer.listener;

/**
 * Told when a cell of the document grid is tapped.
 */
public interface DocListClickListener {
    void onDocListClicked();
}
