/*
 * ARouter degrade service: when a route cannot be resolved, onLost shows a toast instead of
 * navigating.
 */
package com.syteza.ngaridoctor.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.android.sys.component.ToastUtil;

/**
 * 解决路由失败时的降级策略
 *
 */

@Route(path = "/ngr_lib/degrade")
public class DegradeServiceImpl implements DegradeService {
    @Override
    public void onLost(Context context, Postcard postcard) {
        ToastUtil.show("功能正在开发中...");
    }

    @Override
    public void init(Context context) {

    }
}
