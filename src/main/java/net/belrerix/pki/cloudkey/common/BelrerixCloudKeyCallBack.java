package net.belrerix.pki.cloudkey.common;

import net.belrerix.pki.PkiException;

/**
 * 回调使用帮助:
 * <p>
 * 用户取消的情况都用 result_code 为 BELRERIX_CLOUD_KEY_USER_CANCEL
 * </p>
 * <p>
 * 如果操作返回的有其他数据，那么在 data 域进行返回
 * </p>
 */
public abstract class BelrerixCloudKeyCallBack<T> {

    /**
     * Does nothing by default, so a subclass overriding neither form receives no result.
     */
    public void complete(int result_code, String msg, T data) {
        // 默认不处理，由子类覆盖
    }

    /**
     * Drops pkiException and forwards, so overriding only the three-argument form still gets
     * called.
     */
    public void complete(int result_code, String msg, PkiException pkiException, T data) {
        complete(result_code, msg, data);
    }
}
