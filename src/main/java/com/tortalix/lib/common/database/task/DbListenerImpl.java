/*
 * A no-op DbListener, so a subclass overrides only the callbacks it needs.
 */
package com.tortalix.lib.common.database.task;

public class DbListenerImpl implements DbListener {

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onFinish() {

    }
}
