/*
 * Base activity whose life cycle drives the fragment pages. onCreate stores the fragment manager
 * and hands over the Intent. onPostCreate builds a container for initRootFragment when the
 * subclass set no content. The first onResume posts onDelayLoad. Back presses go to the
 * SysFragment in fragment_container first. Views wired with setClickableItems all share one cached
 * InternalClickListener that calls onClick and then handle; SysFragment's default onClick uses the
 * same handle entry.
 */
package com.android.sys.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.sys.component.hintview.RoundTransform;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.syteza.ngaridoctor.res.AppResources;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 页面基类。
 * onCreate 先把启动 Intent 交给 resloveIntent；setContentViewWithHintActionBar 给布局加上标题栏与提示层(mHintView)，
 * 并把 initRootFragment 返回的 Fragment 放进布局里的 fragment_container。
 * 布局里的 SysFragment 通过 getInstanceParam 取参数，点击通过 handle 回到页面。
 */
public class SysFragmentActivity extends RxAppCompatActivity implements ViewHandler, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Null until setContentViewWithHintActionBar runs; onPostCreate uses that to tell whether a
     * content view with a hint layer exists.
     */
    protected HintViewFramelayout mHintView;
    private InternalClickListener onClick;
    /**
     * 本页面；mNoDoubleClickListener 是 getOnClick 的防连点监听。
     */
    protected Context mContext = this;
    /**
     * getOnClick caches its listener, so this field and every later setClickableItems call share
     * one instance.
     */
    protected InternalClickListener mNoDoubleClickListener = getOnClick();
    protected ItemClickListener mNoDoubleItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
            SysFragmentActivity.this.onItemClick(parent, view, position, id);
        }
    };
    /**
     * onCreate 时赋值；mFragmentTopBar 是四参数 onCreate 的 topbarFragmentId 处的标题栏。
     */
    protected FragmentManager mFragmentManager;
    protected Fragment mFragmentTopBar;
    /**
     * Created on the first getGlideRoundTransforms call and reused for the life of the page.
     */
    private RoundTransform glideRoundTransform;
    /**
     * Set on the first onResume, so later resumes after a pause do not schedule onDelayLoad again.
     */
    private boolean delayLoaded;
    /**
     * 页面是否需要记录状态(由页面自己打开)。
     */
    protected boolean needRecordStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        // A subclass calls super.onCreate first, so anything resloveIntent stores is ready before
        // the subclass builds its views.
        resloveIntent(getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // initRootFragment is called here and again inside setContentViewWithHintActionBar. A
        // fragment returned by the first call is only tested for null and then dropped, so the
        // method must tolerate two calls.
        super.onPostCreate(savedInstanceState);
        // 页面没有自己设置布局时，initRootFragment 的 Fragment 放进一个带标题栏的空容器
        if (mHintView == null && !isFinishing() && ((ViewGroup) findViewById(android.R.id.content)).getChildCount() == 0
                && initRootFragment() != null) {
            FrameLayout container = new FrameLayout(this);
            // Gives the new container the id that the replace in setContentViewWithHintActionBar
            // looks for.
            container.setId(AppResources.id.fragment_container);
            setContentViewWithHintActionBar(container);
        }
    }

    /**
     * 页面第一次显示后调用一次(onCreate 之后的下一帧)，放不必在 onCreate 里做的加载。
     */
    public void onDelayLoad() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!delayLoaded) {
            // Set before posting, so the runnable is scheduled only once even if onResume comes
            // again before it runs.
            delayLoaded = true;
            // A post to the decor view runs after the messages already queued on the main thread,
            // which puts onDelayLoad after the page's first layout work.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // Skips the load when the page started finishing or was destroyed before the
                    // posted runnable ran.
                    if (isActive()) {
                        onDelayLoad();
                    }
                }
            });
        }
    }

    /**
     * layoutId 里用 fragment 标签声明的 Fragment(如 topbarFragmentId 处的标题栏)随布局创建；传 -1 表示没有。
     */
    protected void onCreate(Bundle savedInstanceState, int layoutId, int topbarFragmentId, int contentFragmentId) {
        // 子类在自己的 onCreate 里调用本方法，这里不能再回调 onCreate(Bundle)
        super.onCreate(savedInstanceState);
        // Repeats the steps of onCreate(Bundle) because that override is bypassed here.
        mFragmentManager = getSupportFragmentManager();
        resloveIntent(getIntent());
        setContentView(layoutId);
        if (topbarFragmentId != -1) {
            // Fragments declared with fragment tags exist only after setContentView inflates the
            // layout, so this lookup must come after it. With -1, mFragmentTopBar stays null.
            mFragmentTopBar = mFragmentManager.findFragmentById(topbarFragmentId);
        }
    }

    public void setContentViewWithHintActionBar(int layoutId) {
        // Inflating with a null parent means layout_ attributes on the layout's top element are
        // not applied.
        setContentViewWithHintActionBar(LayoutInflater.from(this).inflate(layoutId, null, false));
    }

    public void setContentViewWithHintActionBar(View content) {
        mHintView = new HintViewFramelayout(this, content);
        setContentView(mHintView);
        Fragment root = initRootFragment();
        if (root != null) {
            // Needs a view with the fragment_container id inside the content.
            // commitAllowingStateLoss lets the replace run even after the state was saved, but the
            // transaction can then be lost if the page is later restored.
            getSupportFragmentManager().beginTransaction().replace(AppResources.id.fragment_container, root).commitAllowingStateLoss();
        }
    }

    /**
     * 返回键先问 fragment_container 里的 SysFragment，它答 true 才返回。
     */
    @Override
    public void onBackPressed() {
        Fragment root = getSupportFragmentManager().findFragmentById(AppResources.id.fragment_container);
        // A missing fragment, or one that is not a SysFragment, never blocks the back press.
        if (!(root instanceof SysFragment) || ((SysFragment) root).onBackBtnPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 当前布局的根视图(弹窗 showAtLocation 的锚点)。
     */
    public View getContentView() {
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        // Returns the first child of the content frame, such as mHintView; when nothing has been
        // set it returns the content frame itself.
        return root.getChildCount() > 0 ? root.getChildAt(0) : root;
    }

    public HintViewFramelayout getHintView() {
        return mHintView;
    }

    /**
     * setContentViewWithHintActionBar 放进 fragment_container 的 Fragment；null 表示没有。
     */
    public Fragment initRootFragment() {
        return null;
    }

    public void resloveIntent(Intent intent) {
    }

    @Override
    public Object getInstanceParam(Object parentClass) {
        return null;
    }

    @Override
    public void handle(View parentView, Object entity) {
    }

    /**
     * setClickableItems 登记的 view 被点击时调用，默认交给 handle。
     */
    @Override
    public void onClick(View v) {
        handle(v, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public InternalClickListener getOnClick() {
        // Created once per page; every wired view shares it.
        if (onClick == null) {
            onClick = new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    SysFragmentActivity.this.onClick(v);
                }
            };
        }
        return onClick;
    }

    public void setClickableItems(View... views) {
        for (View view : views) {
            // Null views are skipped, so optional views can be passed as they are.
            if (view != null) {
                view.setOnClickListener(getOnClick());
            }
        }
    }

    public void setClickableItems(int... ids) {
        for (int id : ids) {
            // Searches the whole window layout, including the hint layer.
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(getOnClick());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException where the caller
        // assigns the result.
        return (V) findViewById(id);
    }

    public SysFragmentActivity getActivity() {
        return this;
    }

    public void setNeedRecordStatus(boolean needRecordStatus) {
        this.needRecordStatus = needRecordStatus;
    }

    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    public int getColorBase(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    public String getStringBase(int stringId) {
        return getString(stringId);
    }

    public RoundTransform getGlideRoundTransforms() {
        if (glideRoundTransform == null) {
            // Built once per page and returned to every later caller.
            glideRoundTransform = new RoundTransform(this, 4);
        }
        return glideRoundTransform;
    }

    /**
     * 回到本页面：关闭在它之上打开的页面。
     */
    public void clearThisTopActivity() {
        Intent intent = new Intent(this, getClass());
        // If this page is already in the task, the pages above it are finished and this instance
        // gets onNewIntent instead of a new copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void hideSoftKeyBoard() {
        View focus = getCurrentFocus();
        // Does nothing when no view has focus.
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyBoard(EditText editText) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * delay 毫秒后让 editText 获得焦点并弹出键盘。
     */
    public void showSoftKeyBoard(final EditText editText, long delay) {
        // Runs on the main thread after the delay, giving the field time to be laid out before it
        // takes focus.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delay);
    }
}
