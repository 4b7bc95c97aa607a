/*
 * Keeps per-key application state in a process-wide cache backed by either SharedPreferences or
 * one text file per key under the runtime_info directory. Setters serialize the value to JSON,
 * store it, then cache the object itself. Getters return the cached object when present and read
 * and parse storage only on a cache miss, so the fromFile flag matters only for the first read of
 * a key in a process. Single values and lists use separate methods and default keys: the class
 * name versus the class name plus "[]".
 */
package com.tortalix.lib.common.runtime_info;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.FileUtil;
import com.tortalix.lib.common.util.JSON;
import com.tortalix.lib.common.util.UnCheckCast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 应用运行时产生的数据管理
 */
public class RuntimeInfoManager {
    /**
     * Holds the live objects passed to set and returned by get, so callers share and can mutate
     * the same instance; ConcurrentHashMap accepts no null keys or values.
     */
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    /**
     * Runs queued list file writes one at a time, in submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Held around each queued list file write.
     */
    static final Object lock = new Object();

    public static <T> void set(Context context, @NonNull T info) {
        set(context, info, false);
    }

    public static <T> void set(Context context, @NonNull T info, boolean saveFile) {
        set(context, RuntimeInfoOp.newSetInstance(info), saveFile);
    }

    @NonNull
    public static <T> T get(Context context, @NonNull Class<T> clz) throws InstanceEmptyException {
        return get(context, clz, false);
    }

    @NonNull
    public static <T> T get(Context context, @NonNull Class<T> clz, boolean fromFile) throws InstanceEmptyException {
        return get(context, RuntimeInfoOp.newGetInstance(clz), fromFile);
    }

    public static <T> void set(Context context, @NonNull RuntimeInfoOp<T> info) {
        set(context, info, false);
    }

    /**
     * saveFile picks the destination: true writes the file synchronously on the calling thread,
     * false writes preferences. The cache is updated in either case, even when the file write
     * fails, so this process still sees the new value.
     */
    public static <T> void set(Context context, @NonNull RuntimeInfoOp<T> info, boolean saveFile) {
        L.d(context, "set", "info = " + info);
        T instance = info.value;
        String key = info.key;
        if (saveFile) {
            try {
                FileUtil.writeFile(FileUtil.getDir(context, "/runtime_info/"), key + ".txt", JSON.create(instance));
            } catch (IOException e) {
                L.d(context, "set", "e = " + e.getMessage());
            }
        } else {
            PrefsStore.putString(context, key, JSON.create(instance));
        }
        cache.put(key, instance);
    }

    @NonNull
    public static <T> T get(Context context, @NonNull RuntimeInfoOp<T> info) {
        return get(context, info, false);
    }

    @NonNull
    public static <T> T get(Context context, @NonNull RuntimeInfoOp<T> info, boolean fromFile) {
        try {
            String key = info.key;
            Class<T> clz = info.type;
            // Once a key is cached, later calls return that object no matter which source fromFile
            // names.
            Object object = cache.get(key);

            if (object == null) {
                String localJson = null;
                if (fromFile) {
                    try {
                        localJson = FileUtil.readFile(FileUtil.getDir(context, "/runtime_info/"), key + ".txt");
                    } catch (IOException e) {
                        localJson = null;
                    }
                } else {
                    localJson = PrefsStore.getJson(context, key);
                }
                L.d(context, "get", "localJson = " + localJson);
                // A missing file, unreadable text or unparsable JSON all arrive here as null or
                // unusable input; a preferences read with nothing stored yields "{}".
                object = JSON.parseIgnoreException(localJson, clz);
                if (object == null) {
                    try {
                        // Falls back to a fresh instance from the class's accessible no-argument
                        // constructor. This default is cached but not persisted until set is
                        // called, and a construction failure becomes InstanceEmptyException.
                        object = clz.newInstance();
                    } catch (IllegalAccessException | InstantiationException e) {
                        throw new InstanceEmptyException(e.getMessage());
                    }
                }
                cache.put(key, object);
            }
            L.d(context, "get", clz.getSimpleName() + ".instance = " + object);
            return UnCheckCast.safeCast(object);
        } catch (Throwable e) {
            // rethrows the checked InstanceEmptyException without declaring it
            throw RuntimeInfoManager.<RuntimeException>sneakyThrow(e);
        }
    }

    public static <T> void setList(Context context, @NonNull List<T> instanceList, Class<T> clz) {
        setList(context, instanceList, clz, false);
    }

    public static <T> void setList(Context context, @NonNull List<T> instanceList, Class<T> clz,
            boolean flushToFileSyn) {
        setList(context, ListRuntimeInfoOp.newSetInstance(instanceList, clz), flushToFileSyn);
    }

    @NonNull
    public static <T> List<T> getList(Context context, @NonNull Class<T> clz) {
        return getList(context, clz, false);
    }

    @NonNull
    public static <T> List<T> getList(Context context, @NonNull Class<T> clz, boolean fromFile) {
        return getList(context, ListRuntimeInfoOp.newGetInstance(clz), fromFile);
    }

    public static <T> void setList(Context context, @NonNull ListRuntimeInfoOp<T> listInfo) {
        setList(context, listInfo, false);
    }

    public static <T> void setList(Context context, @NonNull ListRuntimeInfoOp<T> listInfo, boolean flushToFileSyn) {
        L.d(context, "setList", "listInfo = " + listInfo);
        List<T> list = listInfo.list;
        String key = listInfo.key;
        // When true, the JSON string is built here on the calling thread and only the disk write
        // is queued. The method returns before the file is written, and later changes to the list
        // do not reach that file.
        if (flushToFileSyn) {
            final String dir = FileUtil.getDir(context, "/runtime_info/");
            final String name = key + ".txt";
            final String content = JSON.create(list);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            FileUtil.writeFile(dir, name, content);
                        } catch (IOException e) {
                        }
                    }
                }
            });
        } else {
            PrefsStore.putString(context, key, JSON.create(list));
        }
        // Cached right away, so reads in this process see the new list even while the queued file
        // write is pending.
        cache.put(key, list);
    }

    @NonNull
    public static <T> List<T> getList(Context context, @NonNull ListRuntimeInfoOp<T> listInfo) {
        return getList(context, listInfo, false);
    }

    @NonNull
    public static <T> List<T> getList(Context context, @NonNull ListRuntimeInfoOp<T> listInfo, boolean fromFile) {
        String key = listInfo.key;
        Class<T> clz = listInfo.type;
        List<T> ts = UnCheckCast.safeCast(cache.get(key));
        if (ts == null) {
            String localJson = null;
            if (fromFile) {
                try {
                    localJson = FileUtil.readFile(FileUtil.getDir(context, "/runtime_info/"), key + ".txt");
                } catch (IOException e) {
                    localJson = null;
                }
            } else {
                localJson = PrefsStore.getJsonArray(context, key);
            }
            L.d(context, "getList", "localJson = " + localJson);
            // Unlike get, no default instance is created; whatever the parser returns for missing
            // or bad input is cached and returned.
            ts = JSON.parseArrayIgnoreException(localJson, clz);
            cache.put(key, ts);
        }
        L.d(context, "getList", clz.getSimpleName() + ".instanceList = " + ts);
        return ts;
    }

    /**
     * Rethrows any throwable unchanged: erasure makes the cast to E a no-op, so a checked
     * exception escapes a method that does not declare it. The RuntimeException return type only
     * lets callers write throw.
     */
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
