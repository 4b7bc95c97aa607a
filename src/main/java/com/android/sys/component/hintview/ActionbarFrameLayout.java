package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏：左侧返回，中间标题，右侧按添加顺序排列的动作。
 */
public class ActionbarFrameLayout extends FrameLayout {

    /**
     * 右侧动作：文字、图标或图标加文字，点击时调用 performAction。
     */
    public static class Action {
        public String text;
        public int drawable;
        public int textColor = Color.WHITE;

        public Action(String text) {
            this.text = text;
        }

        public Action(int drawable) {
            this.drawable = drawable;
        }

        public Action(int drawable, String text) {
            this.drawable = drawable;
            this.text = text;
        }

        /**
         * 点击时调用；默认不做事(只作显示的动作)。
         */
        public void performAction(View view) {
        }
    }

    public static class ActionItem extends Action {
        public ActionItem(String text) {
            super(text);
        }

        public ActionItem(int drawable) {
            super(drawable);
        }
    }

    public static class TextAction extends Action {
        public TextAction(String text) {
            super(text);
        }
    }

    public static class ImageAction extends Action {
        public ImageAction(int drawable) {
            super(drawable);
        }
    }

    private ImageView navigationView;
    private TextView titleView;
    private SearchBar searchView;
    private LinearLayout actionsLayout;
    private final List<Action> actions = new ArrayList<Action>();

    public ActionbarFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public ActionbarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(getResources().getColor(AppResources.ThemeResources.ngr_colorPrimary));
        int height = DensityUtils.dp2px(48);
        navigationView = new ImageView(context);
        navigationView.setImageResource(AppResources.DrawableResources.ngr_actionbar_back);
        navigationView.setScaleType(ImageView.ScaleType.CENTER);
        // 默认返回键结束当前页面
        navigationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof android.app.Activity) {
                    ((android.app.Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(navigationView, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        searchView = new SearchBar(context);
        searchView.setId(com.syteza.ngaridoctor.nnzhys.R.id.search_bar);
        searchView.setVisibility(GONE);
        addView(searchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        actionsLayout = new LinearLayout(context);
        actionsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(actionsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        setMinimumHeight(height);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 标题位置换成搜索框。
     */
    public SearchBar getSearchView() {
        titleView.setVisibility(GONE);
        searchView.setVisibility(VISIBLE);
        return searchView;
    }

    public View getNavigationView() {
        return navigationView;
    }

    public void setOnNavigationClick(OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }

    public void addAction(Action action) {
        actions.add(action);
        actionsLayout.addView(createActionView(action));
    }

    /**
     * 只保留这一个动作。
     */
    public void replaceAction(Action action) {
        removeAllActions();
        addAction(action);
    }

    /**
     * 替换第 index 个动作。
     */
    public void replaceAction(Action action, int index) {
        actions.set(index, action);
        actionsLayout.removeViewAt(index);
        actionsLayout.addView(createActionView(action), index);
    }

    public void removeActionAt(int index) {
        actions.remove(index);
        actionsLayout.removeViewAt(index);
    }

    public void removeAllActions() {
        actions.clear();
        actionsLayout.removeAllViews();
    }

    public void clearActions() {
        removeAllActions();
    }

    /**
     * 按各动作当前的文字、图标和颜色重建右侧视图。
     */
    public void refreshActions() {
        actionsLayout.removeAllViews();
        for (Action action : actions) {
            actionsLayout.addView(createActionView(action));
        }
    }

    public int getActionCount() {
        return actions.size();
    }

    public View getActionView(int index) {
        return actionsLayout.getChildAt(index);
    }

    public void setActionEnabled(int index, boolean enabled) {
        View view = getActionView(index);
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    public void setActionTextColor(int index, int color) {
        View view = getActionView(index);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        if (index < actions.size()) {
            actions.get(index).textColor = color;
        }
    }

    /**
     * 显示或隐藏第一个动作(0 显示，其它隐藏)。
     */
    public void setRightAction(int visibility) {
        if (actionsLayout.getChildCount() > 0) {
            actionsLayout.getChildAt(0).setVisibility(visibility == 0 ? VISIBLE : GONE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    private View createActionView(final Action action) {
        View view;
        if (action.text != null) {
            TextView textView = new TextView(getContext());
            textView.setText(action.text);
            textView.setTextColor(action.textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER);
            if (action.drawable != 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(action.drawable, 0, 0, 0);
            }
            view = textView;
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.drawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            view = imageView;
        }
        int padding = DensityUtils.dp2px(12);
        view.setPadding(padding, 0, padding, 0);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        return view;
    }
}
