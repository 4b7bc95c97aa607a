/*
 * Hands out the shared BelrerixCryptoInterface implementation through one static method, keyed by
 * an int type code.
 */
package net.belrerix.pki.crypto.android.interfaces;

import net.belrerix.pki.crypto.android.interfaces.impl.BelrerixCryptoImpl;

public class BelrerixCryptoFactory {
    /**
     * 创建NetcaCryptoApi实例对象的类型
     */
    public static final int TYPE_JAR = 2;

    /**
     * 获取NetcaCrypto实例
     * @param type 获取接口类型，目前为TYPE_JAR
     * @return BelrerixCryptoInterface接口实例
     */
    public static BelrerixCryptoInterface createBelrerixCrypto(int type) {
        if (type == TYPE_JAR) {
            return BelrerixCryptoImpl.getInstance();
        }
        // Any type other than TYPE_JAR (2) yields null rather than an exception, so callers must
        // null-check the result.
        return null;
    }
}
