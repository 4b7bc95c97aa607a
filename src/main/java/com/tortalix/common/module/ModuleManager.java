/*
 * Looks up a module by its ARouter path and returns it as a BaseModule subtype, with a NoneModule
 * when the route yields nothing.
 */
package com.tortalix.common.module;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortalix.lib.common.util.UnCheckCast;
import com.tortalix.modules.BaseModule;

public class ModuleManager {
    public static <T extends BaseModule> T get(String name) {
        // A route that yields an object which is not a BaseModule fails here with
        // ClassCastException.
        BaseModule baseModule = (BaseModule) ARouter.getInstance().build(name).navigation();
        // 找不到模块时用NoneModule代替
        if (baseModule == null)
            baseModule = new NoneModule();
        return (T) UnCheckCast.safeCast(baseModule);
    }
}
