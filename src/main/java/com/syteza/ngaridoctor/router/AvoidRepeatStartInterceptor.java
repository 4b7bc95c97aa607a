/*
 * ARouter interceptor at priority 6 that lets every navigation continue unchanged. When ARouter
 * calls init, it stores itself in the static sInstance so other code can reach it;
 * activityisStarted then reports whether keyMap holds a class for a route path.
 */
package com.syteza.ngaridoctor.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import java.util.ArrayList;
import java.util.HashMap;

/**************************  描述：防止重复跳转

 *
 */
@Interceptor(name = "防止重复启动activity", priority = 6)
public class AvoidRepeatStartInterceptor implements IInterceptor {

    public static AvoidRepeatStartInterceptor sInstance;
    HashMap<String, Class> keyMap = new HashMap<>();
    HashMap<Class, String> classMap = new HashMap<>();
    ArrayList<String> paths = new ArrayList<>();


    public boolean activityisStarted(String path) {
        // True only when a non-null class is stored under the path.
        return keyMap.get(path) != null;
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        callback.onContinue(postcard);
    }

    @Override
    public void init(Context context) {
        sInstance = this;
    }
}
