/*
 * Mutable holder of a boolean flag and a text string, defaulting to false and null.
 */
package com.syteza.ngaridoctor.event;

public class TextFlagEvent {
    public boolean flag;
    public String text;
}
