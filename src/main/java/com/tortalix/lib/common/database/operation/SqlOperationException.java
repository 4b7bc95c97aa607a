/*
 * A checked exception whose message is the operation name and the detail joined by a colon.
 */
package com.tortalix.lib.common.database.operation;

public class SqlOperationException extends Exception {
    public SqlOperationException(String operation, String msg) {
        super(operation + ":" + msg);
    }
}
