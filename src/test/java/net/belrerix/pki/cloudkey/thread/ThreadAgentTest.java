/*
 * Checks two ordering rules of ContextThreadAgent. With an inline executor, a task that returns at
 * once still gets onFinished before onResult once the main looper runs. Cancelling a task blocked
 * in the background leaves the caller's interrupt flag clear.
 */
package net.belrerix.pki.cloudkey.thread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ThreadAgentTest {

    /** A task that answers at once still has its result come after the wait shown on onFinished. */
    @Test
    public void finishedComesBeforeTheResultOfATaskThatAnswersAtOnce() {
        final List<String> calls = new ArrayList<>();
        // The executor is InlineExecutorService, which runs submitted tasks on the calling thread.
        // The finally block resets the holder to null even when the test fails, so later tests
        // don't inherit it.
        ExecutorHolder.instance = new ExecutorHolder();
        ExecutorHolder.instance.executor = new InlineExecutorService();
        try {
            ContextThreadAgent agent = new ContextThreadAgent(RuntimeEnvironment.getApplication());
            agent.setListener(new ThreadCallback<Object>() {
                @Override
                public void onFinished() {
                    calls.add("finished");
                }

                @Override
                public void onResult(boolean success, Object result) {
                    calls.add("result");
                }
            });
            agent.execute(new BackgroundTask<Object>() {
                @Override
                protected Object doInBackground() {
                    return null;
                }
            });
            // This runs what the agent posted to the main looper, and the order of the callbacks
            // is checked only after it.
            ShadowLooper.idleMainLooper();
        } finally {
            ExecutorHolder.instance = null;
        }
        // A list's toString gives "[finished, result]" when onFinished was recorded first.
        assertEquals("[finished, result]", calls.toString());
    }

    /** Cancelling a running task (a page closed during a request) leaves the canceller's thread uninterrupted. */
    @Test
    public void cancelDoesNotInterruptTheCallingThread() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        ContextThreadAgent agent = new ContextThreadAgent(RuntimeEnvironment.getApplication());
        // No executor is swapped in here, and the task blocks on a latch that is never counted
        // down, so only an interrupt ends it.
        agent.execute(new BackgroundTask<Object>() {
            @Override
            protected Object doInBackground() {
                started.countDown();
                try {
                    new CountDownLatch(1).await();
                } catch (InterruptedException e) {
                    // cancelled
                }
                return null;
            }
        });
        // The test waits until the task is actually running, so cancel reaches a running task
        // rather than a queued one.
        started.await();
        agent.cancel();
        // Thread.interrupted reads and clears the current thread's flag; false means cancel didn't
        // interrupt the test thread.
        assertFalse(Thread.interrupted());
    }
}
