/*
 * Keeps a process-wide list of weak references to activities so the app can check whether an
 * Activity class is open, drop an activity, and finish them all on exit. Weak references let
 * finished activities be collected even if removeActivity is never called. Cleared entries are
 * skipped but stay in the list. The list is created by the first addActivity call, and the lookup
 * and remove methods return early while it is still null.
 */
package com.tortalix.common.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStats {
    private List<WeakReference<Activity>> activityRefs;
    private volatile static ActivityStats instance;

    private ActivityStats() {
    }

    public static ActivityStats getInstance() {
        if (instance == null) {
            synchronized (ActivityStats.class) {
                if (instance == null) {
                    instance = new ActivityStats();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityRefs == null) {
            activityRefs = new ArrayList<>();
        }

        //把入栈的Activity加入弱引用集合
        WeakReference<Activity> reference = new WeakReference<>(activity);
        activityRefs.add(reference);
    }

    /**
     * 判断类名为className的类是否在当前的Activity栈中的Activity如果包含则返回true
     *
     * @param className 类名
     */
    public boolean isContainActivity(String className) {

        if (activityRefs == null || activityRefs.size() == 0) {
            return false;
        }
        boolean isContain = false;
        for (int i = 0; i < activityRefs.size(); i++) {
            WeakReference<Activity> reference = activityRefs.get(i);
            if (reference.get() == null) {
                continue;
            }
            // className must be the package-qualified name that getComponentName().getClassName()
            // returns, not just the simple name such as MainActivity.
            String cls = reference.get().getComponentName().getClassName();
            if (cls.equals(className)) {
                isContain = true;
                break;
            }

        }
        return isContain;
    }

    /**
     * 移除某个Activity
     */
    public void removeActivity(Activity activity) {
        if (activityRefs == null || activityRefs.size() == 0) {
            return;
        }


        for (int i = 0; i < activityRefs.size(); i++) {

            WeakReference reference = activityRefs.get(i);
            if (reference.get() == null) {
                continue;
            }

            // Matches by identity, and breaking right after remove keeps the index loop from
            // running over the shifted list.
            if (reference.get() == activity) {
                activityRefs.remove(reference);
                break;
            }
        }


    }

    /**
     * 退出程序
     */
    public void exitApp() {

        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();

            if (reference == null) {
                continue;
            }
            Activity activity = reference.get();


            if (activity != null) {
                // Activities already finishing or destroyed are not finished again, but their
                // references are still removed.
                if (!activity.isDestroyed() && !activity.isFinishing())
                    activity.finish();
                // Removing through the iterator avoids ConcurrentModificationException; cleared
                // references are left in place.
                iterator.remove();
            }

        }

    }
}
