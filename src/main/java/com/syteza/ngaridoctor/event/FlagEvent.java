/*
 * Mutable holder of a single public boolean flag, which defaults to false.
 */
package com.syteza.ngaridoctor.event;

public class FlagEvent {
    public boolean flag;
}
