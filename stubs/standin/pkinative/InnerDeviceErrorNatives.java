package standin.pkinative;

/**
 * Stands in for the native methods of net.belrerix.pki.crypto.android.err.InnerDeviceError (the
 * device layer's library BelrerixJDeviceInnerError; registered by the BelrerixJCrypto stand-in).
 * The devices here (the cloud key) have no native device layer, so no inner error is ever pending.
 */
public final class InnerDeviceErrorNatives {

    static int getErrorCode(int handle) {
        return 0;
    }

    static void clear(int handle) {
    }
}
