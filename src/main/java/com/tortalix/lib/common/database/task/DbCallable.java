/*
 * Runs a Callable on the calling thread and reports start, then its result or a failure, then
 * finish, to a DbListener.
 */
package com.tortalix.lib.common.database.task;

import java.util.concurrent.Callable;

public class DbCallable extends DbTaskBase implements Runnable {
    private Callable callable;

    public DbCallable(Callable callable, DbListener listener) {
        super(listener);
        this.callable = callable;
    }

    @Override
    public void run() {
        notifyStart();
        try {
            Object callV = callable.call();
            handler.sendMessage(handler.obtainMessage(2, callV));
        } catch (Exception e) {
            // Any Exception becomes onFailure with no details, and finish still follows.
            handler.sendEmptyMessage(3);
        }
        notifyFinish();
    }
}
