package standin.pkinative;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the handle table of the PKI SDK's native library (BelrerixJCrypto): the "long"
 * handles that the SDK's classes keep (hHash, hPublicKey) name Java objects kept here.
 * stubs/native/belrerix_jcrypto.c also finds the SDK's classes through {@link #find} without
 * initialising them (their static blocks load the library that is being loaded).
 */
public final class Natives {
    private static final AtomicLong next = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    static Class<?> find(String name) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), false, Natives.class.getClassLoader());
    }

    static long put(Object o) {
        long h = next.getAndIncrement();
        objects.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long h) {
        return (T) objects.get(h);
    }

    static void free(long h) {
        objects.remove(h);
    }
}
