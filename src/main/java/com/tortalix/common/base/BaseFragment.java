/*
 * Base Fragment that inflates layoutResource in onCreateView, passes the view to initView, and
 * calls initData once the host activity is created. Its ProgressIndicator methods forward to the
 * host BaseActivity. They do nothing while the fragment is detached and throw if the host is
 * another Activity type.
 */
package com.tortalix.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 应用的Fragment基类
 */
public abstract class BaseFragment extends Fragment implements ProgressIndicator {
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only 0 is rejected here. Any other value goes straight to the inflater.
        if (layoutResource() == 0) {
            throw new IllegalArgumentException("BaseFragment don't contain layout resource");
        }
        View layoutView = inflater.inflate(layoutResource(), container, false);
        initView(layoutView);
        return layoutView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so views set up in initView are available to initData.
        initData();
    }
    
    /**
     * 布局文件Id, 不能为0
     */
    protected abstract int layoutResource();
    
    /**
     * 初始化View
     */
    protected abstract void initView(View rootView);
    
    /**
     * 初始化Data
     */
    protected abstract void initData();

    /**
     * 显示进度指示器
     */
    public void showProgressIndicator() {
        if (hasParentActivity()) {
            getParentActivity().showProgressIndicator();
        }
    }

    /**
     * 显示进度指示器和文字
     */
    public void showProgressIndicator(CharSequence text) {
        if (hasParentActivity()) {
            getParentActivity().showProgressIndicator(text);
        }
    }

    /**
     * 隐藏进度指示器
     */
    public void dismissProgressIndicator() {
        if (hasParentActivity()) {
            getParentActivity().dismissProgressIndicator();
        }
    }

    /**
     * 显示自定义短时Toast
     */
    public void showShortToast(String msg) {
        if (hasParentActivity()) {
            getParentActivity().showShortToast(msg);
        }
    }

    @Override
    public Context asContext() {
        // Returns null while the fragment is not attached.
        return getActivity();
    }

    /**
     * 该Fragment是否在一个BaseActivity中
     */
    private boolean hasParentActivity() {
        // A detached fragment has no activity, so every forwarding method silently skips its work.
        if (getActivity() == null) {
            return false;
        }
        // Throws rather than returning false, so a BaseFragment hosted outside a BaseActivity
        // fails on its first indicator or toast call.
        if (!(getActivity() instanceof BaseActivity)) {
            throw new IllegalStateException("BaseFragment is not in a BaseActivity");
        }
        return true;
    }

    /**
     * 返回该Fragment的父BaseActivity对象
     */
    public BaseActivity getParentActivity() {
        return (BaseActivity) getActivity();
    }

}
