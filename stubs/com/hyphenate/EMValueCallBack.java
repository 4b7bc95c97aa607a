// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: callback with a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
