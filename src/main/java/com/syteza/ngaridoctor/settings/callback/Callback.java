/*
 * Generic single-method consumer: accept receives one value of type T.
 */
package com.syteza.ngaridoctor.settings.callback;

public interface Callback<T> {
    void accept(T t);
}
