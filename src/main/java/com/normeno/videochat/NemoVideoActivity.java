/*
 * Hosts the meeting video in a VideoFragment and passes launch state through static fields. start
 * stores the ready callback and the fragment's action listener, and onCreate takes them, clears
 * them and runs the callback once the fragment is added. While the screen lives it listens to
 * VideoChatManager for call end, peer quit, meeting expiry and Tencent shutdown, and to the Nemo
 * SDK for a disconnect, which hangs up the session. onDestroy removes both listeners, hangs up,
 * clears the calling flag and dispatches EVENT_VIDEO_CLOSED.
 */
package com.normeno.videochat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.nemo.VideoFragment;
import com.syteza.ngaridoctor.AppBootstrap;

import java.lang.ref.WeakReference;

/**
 * The meeting video screen. It starts the call once it is shown, and closes when the call ends,
 * the peer leaves or the meeting expires.
 */
@Route(path = "/videochat/main")
public class NemoVideoActivity extends Activity {
    /** -1 while no video screen exists, 1 while one does. */
    public static int activityState = -1;

    public interface OnReadyListener {
        void onReady();
    }

    /**
     * Set by start and used once by the next onCreate; a second start before that onCreate
     * overwrites both values.
     */
    private static OnReadyListener pendingStarter;
    private static VideoFragment.CallActionListener pendingCallback;
    /**
     * A weak reference, so this static field does not keep a destroyed screen alive; resume uses
     * it to tell whether a screen exists.
     */
    private static WeakReference<NemoVideoActivity> current;

    private final CallListener2 callListener = new CallListener2() {
        @Override
        public boolean onCallEvent(int event, String data) {
            // The finish call is posted to the UI thread, whichever thread dispatch runs on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return true;
        }
    };

    public static void start(Context context, OnReadyListener starter) {
        start(context, starter, null);
    }

    public static void start(Context context, OnReadyListener starter, VideoFragment.CallActionListener callback) {
        pendingStarter = starter;
        pendingCallback = callback;
        Intent intent = new Intent(context, NemoVideoActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Brings the running video back to the front. */
    public static void resume() {
        // Does nothing when no screen was created, or when the screen was destroyed or collected.
        if (current == null || current.get() == null) {
            return;
        }
        Context context = AppBootstrap.getInstance().getAppContext();
        Intent intent = new Intent(context, NemoVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_video_activity_video);
        activityState = 1;
        current = new WeakReference<>(this);
        VideoFragment fragment = new VideoFragment();
        fragment.setCallback(pendingCallback);
        getFragmentManager().beginTransaction().replace(R.id.video_container, fragment).commit();
        VideoChatManager.getInstance().addListener(callListener, VideoChatManager.EVENT_CALL_END
                | VideoChatManager.EVENT_PEER_QUIT | VideoChatManager.EVENT_MEETING_EXPIRED | VideoChatManager.EVENT_TX_SHUTDOWN);
        NemoSDK.getInstance().setNemoSDKListener(new NemoSDKListener() {
            @Override
            public void onCallStateChange(CallState state) {
                if (state == CallState.DISCONNECTED) {
                    VideoChatManager.getInstance().session.hangUp();
                }
            }
        });
        // The pending values are cleared before onReady runs, so a later onCreate of another
        // instance does not start the call a second time.
        OnReadyListener starter = pendingStarter;
        pendingStarter = null;
        pendingCallback = null;
        if (starter != null) {
            starter.onReady();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityState = -1;
        current = null;
        NemoSDK.getInstance().setNemoSDKListener(null);
        VideoChatManager.getInstance().removeListener(callListener);
        VideoChatManager.getInstance().session.hangUp();
        VideoChatManager.getInstance().session.setCalling(false);
        VideoChatManager.getInstance().dispatch(VideoChatManager.EVENT_VIDEO_CLOSED, null);
    }
}
