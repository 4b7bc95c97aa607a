package standin.pkinative;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the native methods of net.belrerix.pki.Util (library BelrerixJCrypto).
 */
public final class UtilNatives {
    /** The library's environment (HOME, BELRERIX_SOFTDEVICE_FILENAME ...), set by Util.setenv. */
    static final Map<String, String> ENV = new ConcurrentHashMap<>();

    static void setenv(byte[] name, byte[] value) {
        ENV.put(new String(name, StandardCharsets.UTF_8), new String(value, StandardCharsets.UTF_8));
    }
}
