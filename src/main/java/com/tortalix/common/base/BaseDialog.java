/*
 * Base dialog that wraps a subclass layout inside a shared frame whose width is a fraction of the
 * screen width, and wires optional cancel and confirm buttons found by fixed ids. onCreate
 * inflates the frame, sizes it through initParentWidthRatio, inflates layoutResource, lets
 * initView fill it, then attaches listeners and sets the frame as content. Subclasses override
 * onCancelClick and onSureClick: cancel dismisses by default and confirm does nothing.
 */
package com.tortalix.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortalix.common.R;

/**
 * 基类对话框, 主体内容可带取消和确定两个按钮
 */
public abstract class BaseDialog extends Dialog {
    /**
     * 该Dialog依附的Activity的Context
     */
    protected Context activityContext;
    
    public BaseDialog(Context activityContext) {
        super(activityContext, R.style.dialogStyle);
        this.activityContext = activityContext;
    }
    
    public BaseDialog(Context activityContext, int themeResId) {
        super(activityContext, themeResId);
        this.activityContext = activityContext;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(activityContext);
        View selfView = layoutInflater.inflate(R.layout.dialog_base, null);
        FrameLayout root = selfView.findViewById(R.id.parent);
        int screenWidth = activityContext.getResources().getDisplayMetrics().widthPixels;
        //按屏幕宽度的比例设置宽度
        int pWidth = (int) (screenWidth * initParentWidthRatio());
        root.setLayoutParams(new FrameLayout.LayoutParams(pWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        //初始化主体布局内容
        View content = layoutInflater.inflate(layoutResource(), null);
        // initView sees the content before it is added to the frame, so it can only rely on the
        // content's own child views.
        initView(content);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 设置取消键
        View cancel = content.findViewById(R.id.dialog_tv_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClick();
                }
            });
        }
        // 设置确定键
        View sure = content.findViewById(R.id.dialog_tv_sure);
        if (sure != null) {
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSureClick();
                }
            });
        }
        setContentView(selfView);
    }
    
    /**
     * 初始化Dialog宽度在屏幕中的宽度占比
     */
    protected float initParentWidthRatio() {
        // With base and pbase both 1, getFraction returns the resource's fraction as a plain
        // ratio, whether it is written relative to base or to parent.
        return getContext().getResources().getFraction(R.fraction.dialog_width_ratio, 1, 1);
    }
    
    /**
     * dialog主体的布局资源
     */
    protected abstract int layoutResource();
    
    /**
     * 初始化主体布局的View
     */
    protected void initView(@NonNull View content) {
    }
    
    /**
     * 点击取消按钮时被调用
     */
    protected void onCancelClick() {
        dismiss();
    }
    
    /**
     * 点击确定按钮时被调用
     */
    protected void onSureClick() {
    }

}
