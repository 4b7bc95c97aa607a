/*
 * Single-method callback that hands a result back as an untyped Object.
 */
package com.syteza.ngaridoctor.consultation.callback;

public interface ResultCallback {
    void onResult(Object result);
}
