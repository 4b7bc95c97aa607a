/*
 * Base fragment. In onCreate it takes its start parameter from a hosting ViewHandler. onCreateView
 * builds or reuses one root view and then resolves the hint layer and title bar to use: the
 * fragment's own HintViewFramelayout when it has one, else the host SysFragmentActivity's. Views
 * wired with setClickableItems all share one cached InternalClickListener that calls onClick; by
 * default onClick forwards to the host's handle. findViewById searches the root view first and
 * then the hint layer, so title bar views can be found and wired too.
 */
package com.android.sys.component;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.io.Serializable;

/**
 * Fragment 基类。创建时向所在页面(ViewHandler)要参数交给 init；
 * 视图优先用 getLayout，否则按 getLayoutResource 加载，随后调用 initView。
 */
public class SysFragment extends RxFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 页面交给 Fragment 的参数，至少带布局 id。
     */
    public static class SysFragmentParam implements Serializable {
        private int layoutId;
        private String title;

        public int getLayoutId() {
            return layoutId;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Value returned by getLayoutResource; it stays 0 unless a subclass sets it.
     */
    protected int layoutId;
    protected View rootView;
    /**
     * Set only through setRootContentView; getHintView falls back to the root view when this is
     * null.
     */
    protected HintViewFramelayout hintView;
    /**
     * 页面(SysFragmentActivity)、布局视图与带标题栏的提示层(自身的或页面的)，onCreate/onCreateView 时赋值。
     */
    protected SysFragmentActivity mActivity;
    protected View mRootView;
    protected HintViewFramelayout mRootHintView;
    /**
     * mRootHintView 的标题栏。
     */
    protected ActionbarFrameLayout mActionBarView;
    /**
     * Created on the first getOnClick call and reused after that.
     */
    private InternalClickListener onClick;
    /**
     * 防连点的 getOnClick 与转给 onItemClick 的列表项监听。
     */
    protected InternalClickListener mNoDoubleClickListener = getOnClick();
    protected ItemClickListener mNoDoubleItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
            SysFragment.this.onItemClick(parent, view, position, id);
        }
    };

    /**
     * 布局资源，0 表示由 getLayout 提供视图。
     */
    public int getLayoutResource() {
        return layoutId;
    }

    /**
     * 视图建好后调用。
     */
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    /**
     * 页面 getInstanceParam 返回的参数。
     */
    protected void init(Object param) {
    }

    /**
     * 不用布局资源时直接返回视图。
     */
    public View getLayout() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    /**
     * 返回键：true 表示页面可以返回，false 表示不返回(如已弹出询问)。
     */
    public boolean onBackBtnPressed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity stays null under any other host. The hint-layer fallback in onCreateView then
        // has nothing to use.
        if (getActivity() instanceof SysFragmentActivity) {
            mActivity = (SysFragmentActivity) getActivity();
        }
        // init runs only for a non-null parameter, and only when the host is a ViewHandler.
        Object param = getActivity() instanceof ViewHandler ? ((ViewHandler) getActivity()).getInstanceParam(this) : null;
        if (param != null) {
            init(param);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls. When the fragment comes back from the back stack,
        // the same view is returned instead of being built again.
        if (rootView == null) {
            View view = getLayout();
            // getLayout wins. A resource id is inflated only when getLayout gives null and the id
            // is non-zero.
            if (view == null && getLayoutResource() != 0) {
                view = inflater.inflate(getLayoutResource(), container, false);
            }
            // When neither source gives a view, rootView stays null and this method returns null.
            if (view != null) {
                rootView = view;
            }
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        mRootView = rootView;
        // Order: an explicit hintView, then a root view that is itself a HintViewFramelayout, then
        // the host page's hint view.
        mRootHintView = getHintView() != null ? getHintView() : mActivity != null ? mActivity.getHintView() : null;
        mActionBarView = mRootHintView != null ? mRootHintView.getActionBar() : null;
        initView(inflater, container, savedInstanceState);
        // the page's own fragment names the page
        String title = getId() == com.syteza.ngaridoctor.res.AppResources.id.fragment_container ? getTitle() : null;
        // Null or empty titles leave the existing title bar text unchanged.
        if (mActionBarView != null && title != null && !title.isEmpty()) {
            mActionBarView.setTitle(title);
        }
        return rootView;
    }

    /**
     * 关闭所在页面。
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void setRootView(View view) {
        this.rootView = view;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootContentView(View view, HintViewFramelayout hintView) {
        this.rootView = view;
        this.hintView = hintView;
    }

    public HintViewFramelayout getHintView() {
        // A root view that is itself a HintViewFramelayout serves as the hint view when none was
        // set explicitly.
        if (hintView == null && rootView instanceof HintViewFramelayout) {
            return (HintViewFramelayout) rootView;
        }
        return hintView;
    }

    /**
     * 视图还能更新：已附着到页面且页面未结束。
     */
    public boolean isContextEnable() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public int getColorBase(int colorId) {
        return ContextCompat.getColor(getActivity(), colorId);
    }

    public String getStringBase(int stringId) {
        return getString(stringId);
    }

    public InternalClickListener getOnClick() {
        // One listener per fragment, so every view wired here goes through the same
        // InternalClickListener instance.
        if (onClick == null) {
            onClick = new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    SysFragment.this.onClick(v);
                }
            };
        }
        return onClick;
    }

    /**
     * Uses this class's findViewById, so ids in the hint layer such as title bar buttons can be
     * wired too. Ids that are not found are skipped.
     */
    public void setClickableItems(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(getOnClick());
            }
        }
    }

    public void setClickableItems(View... views) {
        for (View view : views) {
            view.setOnClickListener(getOnClick());
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        // 子类自己的 onCreateView 只设置 mRootView 时从它里面找
        View root = rootView != null ? rootView : mRootView;
        View view = root == null ? null : root.findViewById(id);
        // 标题栏等放在提示层里的视图
        if (view == null && mRootHintView != null) {
            view = mRootHintView.findViewById(id);
        }
        // Unchecked cast: a view of another type throws ClassCastException at the caller's
        // assignment, not here.
        return (V) view;
    }

    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    public android.content.Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * setClickableItems 登记的 view 被点击时调用，默认交给页面的 handle。
     */
    @Override
    public void onClick(View v) {
        // The view itself goes to handle with a null entity; under a host that is not a
        // ViewHandler the click is dropped.
        if (getActivity() instanceof ViewHandler) {
            ((ViewHandler) getActivity()).handle(v, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
