/*
 * Non-generic counterpart of Callback: accept receives any single Object.
 */
package com.syteza.ngaridoctor.settings.callback;

public interface ObjectCallback {
    void accept(Object object);
}
