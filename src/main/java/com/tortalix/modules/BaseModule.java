/*
 * Combines ARouter's IProvider and IRouter, so extending module interfaces inherit the navigation
 * methods.
 */
package com.tortalix.modules;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface BaseModule extends IProvider, IRouter {
}
