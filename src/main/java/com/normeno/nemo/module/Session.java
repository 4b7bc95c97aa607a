/*
 * Serializable holder of a session id and an integer request mode.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class Session implements Serializable{
    public String id;

    public int requestMode;
}
