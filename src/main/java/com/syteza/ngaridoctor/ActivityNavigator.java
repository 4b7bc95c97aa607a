package com.syteza.ngaridoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's open activities, the last resumed on top: the current one, and closing some of them
 * (back to one screen, the screens of a finished flow, all).
 */
public class ActivityNavigator {
    private static final List<Activity> stack = new ArrayList<>();
    /** Each activity and the one that was on top when it was created (the screen it was opened from). */
    private static final Map<Activity, Activity> openers = new WeakHashMap<>();

    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                openers.put(activity, getCurrentActivity());
                stack.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // An activity brought to front (e.g. FLAG_ACTIVITY_REORDER_TO_FRONT) moves to the top.
                if (stack.remove(activity)) {
                    stack.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                stack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Activity getCurrentActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public static Activity findActivity(Class<?> cls) {
        for (Activity activity : stack) {
            if (activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    public static boolean isOpened(Class<?> cls) {
        return findActivity(cls) != null;
    }

    /** Whether an activity with this simple class name is open. */
    public static boolean isOpen(String simpleName) {
        for (Activity activity : stack) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public static int countActivities(Class<?> cls) {
        int count = 0;
        for (Activity activity : stack) {
            if (activity.getClass() == cls) {
                count++;
            }
        }
        return count;
    }

    public static void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(stack)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the activities of these classes, and with more than one class the screens between
     * them too (from the last open one of the lowest to the last open one of the highest): the
     * screens of a flow from its first to its last.
     */
    public static void finishActivities(Class<?>... classes) {
        int first = stack.size();
        int last = -1;
        for (Class<?> cls : classes) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).getClass() == cls) {
                    first = Math.min(first, i);
                    last = Math.max(last, i);
                    break;
                }
            }
        }
        if (classes.length > 1) {
            for (int i = first; i <= last; i++) {
                stack.get(i).finish();
            }
        }
        for (Class<?> cls : classes) {
            finishActivity(cls);
        }
    }

    /**
     * Finishes every activity above the last open one of class target. With other classes given
     * (the screens of a picker opened from target), those close too and so does target itself:
     * the app goes back to the screen the picker was opened from.
     */
    public static void backTo(Class<?> target, Class<?>... others) {
        int index = stack.size() - 1;
        while (index >= 0 && stack.get(index).getClass() != target) {
            index--;
        }
        if (index >= 0) {
            for (Activity activity : new ArrayList<>(stack.subList(others.length > 0 ? index : index + 1, stack.size()))) {
                activity.finish();
            }
        }
        finishActivities(others);
    }

    /**
     * Finishes the screens of the flow that has just ended, except those of class cls. The flow is
     * the top screen (the caller) and, where the screen that began it has closed itself at its end
     * (a bridge), every screen from the lowest one whose opener has closed up (the bottom screen,
     * whose opener closed long ago, not counted). The screens below the flow stay.
     */
    public static void finishAllExcept(Class<?> cls) {
        int start = stack.size() - 1;
        for (int i = 1; i < stack.size() - 1; i++) {
            Activity opener = openers.get(stack.get(i));
            if (opener != null && (opener.isFinishing() || !stack.contains(opener))) {
                start = i;
                break;
            }
        }
        for (Activity activity : new ArrayList<>(stack.subList(Math.max(start, 0), stack.size()))) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(stack)) {
            activity.finish();
        }
    }

    /** A finishing activity leaves the stack at once, before it is destroyed. */
    public static void onActivityFinish(Activity activity, boolean reorderedToFront) {
        stack.remove(activity);
    }
}
