package net.belrerix.pki.cloudkey.thread;

/**
 * 异步线程任务结果回调接口。
 * {@link BackgroundTask}在后台线程中调用onResult方法。
 */
public interface ThreadCallback<T> {

    /**
     * 任务提交后回调；{@link ThreadAgent}会把这个回调转到主线程的UI消息循环中执行。
     */
    void onFinished();

    /**
     * 异步线程任务执行结束的回调方法，第二个参数是对应异步线程的执行结果，需要自己转型
     * @param success false表示执行中发生了InternalError或任务被取消
     * @param task 业务代码的运行结果。必须强制转型为某个具体类型。如果业务代码发生了异常，可能返回null，一定要小心处理
     */
    void onResult(boolean success, T task);
}
