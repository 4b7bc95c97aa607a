/*
 * Runs a Runnable and reports start, a failure when it throws a RuntimeException, and finish. No
 * success message is sent, so onSuccess is never called.
 */
package com.tortalix.lib.common.database.task;

public class DbRunnable extends DbTaskBase implements Runnable {
    private Runnable task;
    public DbRunnable(Runnable runnable, DbListener listener) {
        super(listener);
        task = runnable;
    }

    @Override
    public void run() {
        notifyStart();
        try {
            task.run();
        } catch (RuntimeException e) {
            handler.sendEmptyMessage(3);
        }
        notifyFinish();
    }
}
