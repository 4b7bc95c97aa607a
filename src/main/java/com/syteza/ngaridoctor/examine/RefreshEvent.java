package com.syteza.ngaridoctor.examine;

/**
 * Posted when a check or lab request was made or cancelled, so that the record lists reload.
 */
public class RefreshEvent {
}
