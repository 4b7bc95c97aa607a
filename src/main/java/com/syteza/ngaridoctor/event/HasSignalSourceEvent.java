/*
 * Carries one int in a public field, which defaults to 0.
 */
package com.syteza.ngaridoctor.event;

public class HasSignalSourceEvent {
    public int hasSource;
}
