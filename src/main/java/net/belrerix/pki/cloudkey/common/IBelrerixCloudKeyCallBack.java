package net.belrerix.pki.cloudkey.common;

import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * Same role as BelrerixCloudKeyCallBack, but failure detail arrives as an ErrorMessage rather than a
 * string.
 */
public interface IBelrerixCloudKeyCallBack<T> {
    void complete(int result, ErrorMessage errorMessage, T data);
}
