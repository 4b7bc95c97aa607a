/*
 * Runs a subclass's doInBackground on the executing thread and reports a success flag plus its
 * result to the attached ThreadCallback.
 */
package net.belrerix.pki.cloudkey.thread;

public abstract class BackgroundTask<T> implements Runnable{

    ThreadCallback listener;

    @Override
    public final void run() {
        boolean executeOk = false;
        T object = null;
        try {
            object = doInBackground();
            executeOk = true;
        } catch (InternalError e) {

        } catch (Throwable e) {
            executeOk = true;
            e.printStackTrace();
        } finally {
            if (listener != null) {
                listener.onResult(executeOk, object);
            }
            // Clearing the listener makes each report one-shot.
            listener = null;
        }
    }

    protected abstract T doInBackground();
}
