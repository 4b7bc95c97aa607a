/*
 * Base for the app's Activities that fixes the onCreate sequence: register with ActivityStats, run
 * the pre-layout hook, set the layout, then call initView and initData. If initData reports bad
 * Intent data, the screen shows a toast and closes. It also implements ProgressIndicator by lazily
 * placing one ProgressIndicatorView over the window content, which the fragment base classes reach
 * through their host activity. onDestroy unregisters the activity and destroys the indicator if it
 * was ever created.
 */
package com.tortalix.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalix.common.R;
import com.tortalix.common.utils.ActivityStats;
import com.tortalix.common.widget.ProgressIndicatorView;

/**
 * 应用的Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements ProgressIndicator {
    
    /**
     * 用于忽略startActivityForResult的回调结果（不接收回调）
     */
    public static final int REQUEST_CODE_IGNORE_RESULT = 1123;
    
    /**
     * One shared MATCH_PARENT params object serves every activity's indicator, so the overlay
     * covers the whole content frame.
     */
    private static final FrameLayout.LayoutParams contentLayoutParams;
    
    static {
        contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * 进度指示器
     */
    private ProgressIndicatorView progressIndicatorView;
    
    /**
     * Set to this in onCreate, so it is null only before onCreate runs.
     */
    public BaseActivity activity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ActivityStats.getInstance().addActivity(this);
        beforeSetContentView();
        // A layout id not greater than 0 skips setContentView, leaving initView to build or find
        // views some other way.
        if (layoutResource() > 0) {
            setContentView(layoutResource());
        }
        initView();
        try {
            // Runs after initView, so subclasses can rely on their views being found. An
            // IntentDataException shows its message as a toast and finishes the activity, while
            // other exceptions propagate.
            initData();
        } catch (IntentDataException e) {
            showShortToast(e.getMessage());
            finish();
        }
    }
    
    /**
     * 在setContentView之前被调用
     */
    protected void beforeSetContentView() {
    }
    
    /**
     * 显示进度指示器
     */
    public void showProgressIndicator() {
        // The indicator view is created on the first show and reused afterwards. A dismiss before
        // any show does nothing.
        if (progressIndicatorView == null) {
            addProgressIndicatorView();
        }
        progressIndicatorView.show();
    }
    
    /**
     * 显示进度指示器和文字
     */
    public void showProgressIndicator(CharSequence text) {
        if (progressIndicatorView == null) {
            addProgressIndicatorView();
        }
        progressIndicatorView.show(text);
    }
    
    /**
     * 添加进度指示器View
     */
    private void addProgressIndicatorView() {
        // android.R.id.content is the frame holding the layout from setContentView. Adding the
        // indicator after it puts the indicator on top of that layout.
        FrameLayout contentLayout = getWindow().getDecorView().findViewById(android.R.id.content);
        progressIndicatorView = new ProgressIndicatorView(this);
        contentLayout.addView(progressIndicatorView, contentLayoutParams);
    }
    
    /**
     * 隐藏进度指示器
     */
    public void dismissProgressIndicator() {
        if (progressIndicatorView != null) {
            progressIndicatorView.dismiss();
        }
    }
    
    /**
     * 显示自定义短时Toast
     */
    public void showShortToast(String msg) {
        Toast toast = new Toast(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.layout_toast, null);
        TextView message = toastView.findViewById(R.id.message);
        message.setText(msg);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    /**
     * 返回布局资源文件Id, 不大于0时不设置布局
     */
    protected abstract int layoutResource();
    
    /**
     * 初始化View
     */
    protected abstract void initView();
    
    /**
     * 初始化View的数据, Intent数据有误时抛出IntentDataException
     */
    protected abstract void initData() throws IntentDataException;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so ActivityStats drops this instance.
        ActivityStats.getInstance().removeActivity(this);
        if (progressIndicatorView != null) {
            progressIndicatorView.destroy();
        }
    }
    
    @Override
    public Context asContext() {
        return this;
    }
}
