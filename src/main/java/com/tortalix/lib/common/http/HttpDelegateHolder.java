/*
 * Lazily creates one shared holder whose delegate is an OkHttpDelegate, so every HttpUtil call
 * reaches the same backend object.
 */
package com.tortalix.lib.common.http;

import com.tortalix.lib.common.http.okhttp.OkHttpDelegate;

/**
 * Http委托实现类持有者
 */
final class HttpDelegateHolder {

    private static volatile HttpDelegateHolder instance;

    HttpDelegate delegate = new OkHttpDelegate();

    private  HttpDelegateHolder(){}

    static HttpDelegateHolder getInstance()
    {
        // volatile lets this unlocked check see a finished object, and the second check inside the
        // lock stops two threads from each creating one.
        if(instance == null)
        {
            synchronized (HttpDelegateHolder.class) {
                if (instance == null) {
                    instance = new HttpDelegateHolder();
                }
            }

        }
        return instance;
    }

}
