/*
 * Concrete AsyncResponseHandler whose four callbacks all do nothing, for requests whose outcome
 * needs no reaction.
 */
package com.tortalix.lib.common.http.handler;

public class AsyncResponseHandlerImpl extends AsyncResponseHandler {

    @Override
    public void onStart() {}

    @Override
    public void onSuccess(String response) {}

    @Override
    public void onFailure(String errorMsg) {}

    @Override
    public void onFinish() {}
}
