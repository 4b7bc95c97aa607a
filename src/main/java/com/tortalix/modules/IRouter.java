package com.tortalix.modules;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Navigation contract shared by all modules. Paths are the ACTIVITY_NAME route strings declared in
 * the module interfaces. The two four-argument startActivity overloads differ only by int flag
 * versus boolean isFinish, so check which one a literal binds to. The result variants must not
 * finish the caller, because it has to stay alive to receive the result for requestCode.
 */
public interface IRouter {

    /**
     * 打开页面
     *
     * @param activityPath 页面地址
     */
    void startActivity(Context context, String activityPath);

    /**
     * 打开页面
     *
     * @param activityPath 页面地址
     * @param isFinish     true-自己被finish；否则false
     */
    void startActivity(Context context, String activityPath, boolean isFinish);

    /**
     * 打开页面（传参）
     *
     * @param activityPath 页面地址
     * @param bundle       传递的参数
     * @param isFinish     true-自己被finish；否则false
     */
    void startActivity(Context context, String activityPath, Bundle bundle, boolean isFinish);

    /**
     * 打开页面（传参、Flag）
     *
     * @param activityPath 页面地址
     * @param bundle       传递的参数
     * @param isFinish     true-自己被finish；否则false
     */
    void startActivity(Context context, String activityPath, Bundle bundle, int flag, boolean isFinish);

    /**
     * 设置页面，并设置flag
     *
     * @param bundle  传递的参数
     * @param flag    flag
     * @param context 上下文
     */
    void startActivity(Context context, String activityPath, Bundle bundle, int flag);

    /**
     * 设置页面，并回调
     * 注：不可以主动finish自己！！！
     *
     * @param activityPath 要打开的页面
     * @param activity     上文
     */
    void startActivityForResult(String activityPath, Activity activity, int requestCode);

    /**
     * 设置页面，设置bundle，并回调
     * 注：不可以主动finish自己！！！
     *
     * @param activityPath 要打开的页面
     * @param bundle       传递的参数
     * @param activity     上文
     */
    void startActivityForResult(String activityPath, Bundle bundle, Activity activity, int requestCode);

    /**
     * 设置页面，设置bundle，设置flag并回调
     * 注：不可以主动finish自己！！！
     *
     * @param activityPath 要打开的页面
     * @param bundle       传递的参数
     * @param flags        显示方法的标识
     * @param activity     上文
     */
    void startActivityForResult(String activityPath, Bundle bundle, int flags, Activity activity, int requestCode);

    /**
     * 直接打开并传递参数
     *
     * @param bundle 传递的参数
     */
    void startActivity(Context context, String activityPath, Bundle bundle);
}
