/*
 * Checked exception carrying a message, constructible only from within its package.
 */
package com.tortalix.lib.common.runtime_info;

/**
 * 没有对应的实例
 */
public class InstanceEmptyException extends Exception {

    InstanceEmptyException(String msg) {
        super(msg);
    }
}
