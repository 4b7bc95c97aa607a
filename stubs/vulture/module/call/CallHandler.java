// Stand-in for the video-meeting SDK's call handler (vulture.module.call), which no registry serves:
// it takes the roster (who is in the meeting) the engine posts, as a pair of captured and emitted info.
package vulture.module.call;

import vulture.module.call.sdk.CallSdkJniListener;

public class CallHandler {
    private CallSdkJniListener.PostRosterInfo rosterInfo;

    static void handleRosterInfo(CallHandler handler, CallSdkJniListener.PostRosterInfo captured, CallSdkJniListener.PostRosterInfo emitted) {
        handler.rosterInfo = emitted != null ? emitted : captured;
    }
}
