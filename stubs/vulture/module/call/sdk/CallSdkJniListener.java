// Stand-in for the video-meeting SDK's engine listener (vulture.module.call.sdk), which no registry
// serves: the roster info the engine posts.
package vulture.module.call.sdk;

public interface CallSdkJniListener {
    class PostRosterInfo {
    }
}
