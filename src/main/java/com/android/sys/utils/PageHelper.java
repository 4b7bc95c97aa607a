package com.android.sys.utils;

import android.app.Activity;

/**
 * 分页状态：init 后回到第一页；needInit/needRequestAll/needRequest 由页面设置，表示下次加载
 * 是否重置列表、是否重新请求全部已加载的页、是否需要请求。
 */
public class PageHelper {

    public boolean needInit;
    public boolean needRequestAll;
    public boolean needRequest;
    public int pageIndex;
    private final Activity activity;

    public PageHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        pageIndex = 0;
    }
}
