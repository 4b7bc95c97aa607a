package com.syteza.ngaridoctor.eventbus;

import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

/**
 * Two jobs: it hands each listener interface (DoctorSelectListener, AppointSourceListener ...) from
 * the screen that registered it to the screen that produces the result, and it passes the app's
 * lifecycle (start, foreground, background, login ...) on to the modules.
 */
public class AppEventBus {
    /** The @Module classes of the app; those left out of a build are skipped. */
    private static final String[] MODULES = {
            "com.syteza.ngaridoctor.DoctorAppModule",
            "com.hyphenate.easeui.EaseModuleLife",
            "com.normeno.nemo.NemoModule",
            "com.syteza.ngaridoctor.consultation.module.ConsultationModule"
    };
    private static AppEventBus instance;

    private final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();
    private final List<ModuleLifecycle> modules = new ArrayList<>();

    private AppEventBus() {
        for (String name : MODULES) {
            try {
                modules.add((ModuleLifecycle) Class.forName(name).newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void init() {
        getInstance();
    }

    public static synchronized AppEventBus getInstance() {
        if (instance == null) {
            instance = new AppEventBus();
        }
        return instance;
    }

    /**
     * The last listener registered for the type answers; when it is removed, the one registered
     * before it answers again.
     */
    public <T> void subscribe(Class<T> type, T listener) {
        listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** As subscribe, and the listener is removed when the lifecycle ends (e.g. on DESTROY). */
    public <T, E> void subscribe(final Class<T> type, final T listener, LifecycleTransformer<E> lifecycle) {
        subscribe(type, listener);
        Observable.<E>never().compose(lifecycle).ignoreElements().subscribe(new Action() {
            @Override
            public void run() {
                listeners.get(type).remove(listener);
            }
        });
    }

    /** The last listener registered for the type that is still there, or null. */
    public <T> T get(Class<T> type) {
        List<Object> registered = listeners.get(type);
        if (registered == null || registered.isEmpty()) {
            return null;
        }
        return type.cast(registered.get(registered.size() - 1));
    }

    public void onInit() {
        for (ModuleLifecycle module : modules) {
            module.onCreate();
        }
    }

    public void onStart() {
        for (ModuleLifecycle module : modules) {
            module.onForeground();
        }
    }

    public void onStop() {
        for (ModuleLifecycle module : modules) {
            module.onBackground();
        }
    }

    public void onReset() {
        for (ModuleLifecycle module : modules) {
            module.onRestore();
        }
    }

    public void onLowMemory() {
        for (ModuleLifecycle module : modules) {
            module.onLowMemory();
        }
    }

    public void onLogin() {
        for (ModuleLifecycle module : modules) {
            module.onLogin();
        }
    }

    public void onLogout() {
        for (ModuleLifecycle module : modules) {
            module.onLogout();
        }
    }
}
