/*
 * Callbacks for one database task, delivered by DbTaskBase's main-thread handler.
 */
package com.tortalix.lib.common.database.task;

public interface DbListener {
    void onStart();

    void onSuccess(Object result);

    void onFailure();

    void onFinish();
}
