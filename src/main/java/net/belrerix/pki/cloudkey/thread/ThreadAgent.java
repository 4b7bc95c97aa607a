/*
 * Submits one BackgroundTask to a shared thread pool and relays its callbacks to a ThreadCallback
 * listener on the main thread. start makes the agent the task's listener, so the pool thread's
 * onResult reaches this class, which reposts it through a Handler built from the context's main
 * looper and marks the status SHUTDOWN. setContext with a non-null context must come before start,
 * because onFinished and onResult both post through that handler. setTask must also come first, or
 * start does nothing.
 */
package net.belrerix.pki.cloudkey.thread;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.belrerix.pki.cloudkey.utility.CKLog;

/**
 * 线程代理类，用于代理一个异步线程任务，并做状态切换。
 */
abstract class ThreadAgent implements ThreadCallback {

    /**
     * Receives the relayed callbacks on the main thread; a null listener drops them.
     */
    ThreadCallback listener;

    private ExecutorService executor;
    private BackgroundTask task;
    private Context context;
    private Handler handler;

    private Future future;

    /**
     * start sets RUNNING and a delivered result sets SHUTDOWN; isRunning checks only for RUNNING.
     */
    QuickSignThreadStatus status;

    public ThreadAgent() {

    }

    @Override
    public void onFinished() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
        // Resetting future means a later cancel can only interrupt tasks submitted after this
        // call.
        future = null;

        if (this.context != null) {
            handler = new Handler(this.context.getMainLooper());
        }
    }

    public void setListener(ThreadCallback<?> listener) {
        CKLog.d("abc", "setSampleThreadListener Set");
        this.listener = listener;
    }

    public void execute(BackgroundTask task) {
        setTask(task);
        start();
    }

    @Override
    public void onResult(final boolean success, final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                status = QuickSignThreadStatus.SHUTDOWN;
                if (ThreadAgent.this.listener != null) {
                    ThreadAgent.this.listener.onResult(success, result);
                }
            }
        });
    }

    /**
     * 在启动异步任务前必须先设置这个
     */
    public void setTask(BackgroundTask task) {
        this.task = task;

    }

    public boolean isRunning() {
        return status == QuickSignThreadStatus.RUNNING;
    }

    /**
     * The failure report goes through this agent's own onResult, so the listener still receives it
     * on the main thread; future.cancel(true) then interrupts the pool thread if the task is still
     * running.
     */
    public void cancel() {
        // 以失败结果通知当前异步线程任务的监听器，然后将其置空，这样任务结束后就不会再回调
        if (task != null && task.listener != null) {
            task.listener.onResult(false, null);
            task.listener = null;
        }
        if (future != null) {
            future.cancel(true);
        }
    }

    public synchronized void start() {
        if (task == null) {
            return;
        }
        task.listener = this;

        // Reuses this agent's executor until it is shut down, then takes or rebuilds the one in
        // ExecutorHolder.
        if (executor == null || executor.isShutdown()) {
            if (ExecutorHolder.instance == null) {
                ExecutorHolder.instance = new ExecutorHolder();
            }
            ExecutorHolder holder = ExecutorHolder.instance;
            if (holder.executor == null || holder.executor.isShutdown() || holder.executor.isTerminated()) {
                holder.executor = Executors.newCachedThreadPool();
            }
            executor = holder.executor;
        }
        // This fires on submission, not on completion. The listener's onFinished is queued on the
        // main thread right before the task is handed to the pool, so ahead of the task's result.
        onFinished();
        future = executor.submit(task);
        status = QuickSignThreadStatus.RUNNING;
    }

    public enum QuickSignThreadStatus {

        UNAVAILABLE,
        STANDBY,    // 就绪状态
        RUNNING,    // 运行中
        SHUTDOWN    // 关闭
    }
}
