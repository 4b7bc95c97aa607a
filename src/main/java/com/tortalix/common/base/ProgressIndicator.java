package com.tortalix.common.base;

import android.content.Context;

/**
 * 进度指示器
 */
public interface ProgressIndicator {
    
    /**
     * 显示进度指示器
     */
    void showProgressIndicator();
    
    /**
     * 显示进度指示器和文字
     */
    void showProgressIndicator(CharSequence text);
    
    /**
     * 隐藏进度指示器
     */
    void dismissProgressIndicator();
    
    /**
     * 显示短时Toast
     */
    void showShortToast(String msg);
    
    /**
     * 将对象转换成Context对象
     */
    Context asContext();
}
