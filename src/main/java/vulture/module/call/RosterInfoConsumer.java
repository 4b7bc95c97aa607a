/*
 * Wraps a CallHandler and a roster-info value captured at creation into an RxJava Consumer, so
 * each emitted roster info goes to CallHandler.handleRosterInfo together with both captured
 * values.
 */
package vulture.module.call;

import io.reactivex.functions.Consumer;

import vulture.module.call.sdk.CallSdkJniListener;

final class RosterInfoConsumer implements Consumer<CallSdkJniListener.PostRosterInfo>
{
    private final CallHandler handler;
    private final CallSdkJniListener.PostRosterInfo info;

    private RosterInfoConsumer(final CallHandler handler, final CallSdkJniListener.PostRosterInfo info)
    {
        this.handler = handler;
        this.info = info;
    }

    public static Consumer<CallSdkJniListener.PostRosterInfo> create(final CallHandler handler, final CallSdkJniListener.PostRosterInfo info)
    {
        return new RosterInfoConsumer(handler, info);
    }

    @Override
    public void accept(final CallSdkJniListener.PostRosterInfo rosterInfo)
    {
        // The captured info is passed before the newly emitted one, so both values reach the
        // handler.
        CallHandler.handleRosterInfo(this.handler, this.info, rosterInfo);
    }
}
