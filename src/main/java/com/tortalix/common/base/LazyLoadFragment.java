/*
 * Base Fragment for ViewPager pages that reports, through onFragmentVisibleChange, when the page
 * becomes visible or hidden, so subclasses can load data only once shown. The root view is
 * inflated and set up once per instance and reused when the view is recreated. Visibility arrives
 * either through setUserVisibleHint once the view exists, or through onViewCreated when no hint
 * was handled yet. isFragmentVisible records the last state reported, and the ProgressIndicator
 * methods forward to the host BaseActivity.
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
 * 懒加载的Fragment基类, 适用于Android的ViewPager, 在Fragment对用户可见的情况下才会回调
 */
public abstract class LazyLoadFragment extends Fragment implements ProgressIndicator {
    
    /**
     * True once setUserVisibleHint has run with a view present. It stops onViewCreated from
     * reporting visibility a second time.
     */
    private boolean hintReceived;
    private View    rootView;
    
    protected boolean isFragmentVisible;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager may destroy and recreate this fragment's view. Keeping rootView means initView
        // and initArguments run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(layoutResource(), container, false);
            initView(rootView);
            initArguments();
        }
        return rootView;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            // Hints that arrive before the view exists are not reported here. onViewCreated reads
            // getUserVisibleHint later instead.
            return;
        }
        hintReceived = true;
        if (isVisibleToUser) {
            // Reported on every visible hint, even when the page is already visible. Hidden is
            // reported only after a visible state.
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hintReceived = false;
        isFragmentVisible = false;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 尚未通过setUserVisibleHint处理可见性时, 按当前可见状态手动触发可见性事件
        if (!hintReceived && getUserVisibleHint()) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
        }
    }
    
    /**
     * 布局文件id
     */
    protected abstract int layoutResource();
    
    /**
     * 初始化控件
     */
    protected abstract void initView(View rootView);
    
    /**
     * Fragment携带参数的初始化
     * 在初始化控件后被调用
     */
    protected abstract void initArguments();
    
    /**
     * 本Fragment处于可见状态变更时被调用
     */
    protected void onFragmentVisibleChange(boolean visible) {
    }
    
    /**
     * 本Fragment是否处于可见状态
     */
    public boolean isFragmentVisible() {
        return isFragmentVisible;
    }
    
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
        return getActivity();
    }
    
    /**
     * 该Fragment是否在一个BaseActivity中
     */
    private boolean hasParentActivity() {
        if (getActivity() == null) {
            return false;
        }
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
