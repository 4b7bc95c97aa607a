/*
 * Runs environment initialization off the caller's thread. doInit reports onStart synchronously
 * and queues an InitTask on a single-thread executor; the task's result reaches the listener
 * through an InitHandler on the main looper.
 */
package com.tortalix.business.support.deptspatient.init;

import android.content.Context;

import com.tortalix.envrionment.GlobalCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EnvironmentHelper {

    private ExecutorService executor;
    private InitHandler handler;
    private Context context;

    /**
     * 环境初始化构造器
     *
     * @param context      上下文
     * @param initListener 回调接口
     */
    public EnvironmentHelper(Context context, InitListener initListener) {
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.context = context;
        this.handler = new InitHandler(initListener);
    }

    /**
     * 设置指定的host
     *
     * @param context 上下文
     * @param host    服务器地址
     * @param idx     服务器地址类别
     */
    public void setHost(Context context, String host, String idx) {
        //存储Host
        GlobalCache.updateHost(context, host, idx);
    }

    /**
     * 初始化
     *
     * @param username 用户名
     */
    public void doInit(String username) {
        if (handler.listener != null) {
            handler.listener.onStart();
        }
        executor.execute(new InitTask(context, handler, username));
    }

    /**
     * 释放
     */
    public void onDestroy() {
        if (executor != null && !executor.isShutdown()) {
            // A shut-down executor rejects new tasks, so doInit must not be called after
            // onDestroy.
            executor.shutdownNow();
        }
        if (handler != null) {
            // Clearing messages 1 and 2 and the listener stops posted or late results from
            // reaching a destroyed caller.
            handler.removeMessages(2);
            handler.removeMessages(1);
            handler.listener = null;
        }
    }
}
