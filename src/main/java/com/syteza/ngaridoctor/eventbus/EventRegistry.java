package com.syteza.ngaridoctor.eventbus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the app's activities: tells its listeners when the app comes to the foreground
 * (onStart), goes to the background (onStop), and when the system recreates an activity of a
 * process it had killed (onReset).
 */
public class EventRegistry implements Application.ActivityLifecycleCallbacks {
    private static EventRegistry instance;
    private final List<EventCallbacks> callbacks = new ArrayList<>();
    private int started;
    private boolean created;

    public interface EventCallbacks {
        void onStart();

        void onStop();

        void onReset();
    }

    public static synchronized EventRegistry with(Context context) {
        if (instance == null) {
            instance = new EventRegistry();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(EventCallbacks callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The first activity of the process comes with saved state only when the process was
        // killed and is being restored.
        if (!created && savedInstanceState != null) {
            for (EventCallbacks callback : callbacks) {
                callback.onReset();
            }
        }
        created = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (EventCallbacks callback : callbacks) {
                callback.onStart();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            for (EventCallbacks callback : callbacks) {
                callback.onStop();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
