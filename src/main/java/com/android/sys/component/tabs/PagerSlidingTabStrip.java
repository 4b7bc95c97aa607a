/*
 * Shows a horizontally scrollable row of tab views and marks one of them as selected. The titles
 * come either from a ViewPager adapter's page titles or from a given list. setViewPager,
 * setTabTitles and the layout setters rebuild every tab through buildTabs, which ends by calling
 * select. select recolors the tab text, sets each tab's selected state and invalidates. onDraw
 * then paints the bottom underline, short dividers between tabs and the indicator under the
 * selected tab. A tab click moves the attached ViewPager, whose page change calls select; without
 * a pager it selects directly. The click listener is told afterwards.
 */
package com.android.sys.component.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 页签条：与 ViewPager 联动，选中页签下画指示条，底部画分隔线；也可只给标题使用。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * 页签点击：onTitleClickWithState 的 selectedAlready 表示点的是已选中的页签，默认转给 onTitleSelected。
     */
    public abstract static class OnTitleClickListener {
        public void onTitleClick(int index, String title) {
        }

        public void onTitleClickWithState(int index, String title, boolean selectedAlready) {
            onTitleSelected(index, title, selectedAlready);
        }

        public void onTitleSelected(int index, String title, boolean selectedAlready) {
        }
    }

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Caller's listener; pagerListener relays every pager event to it.
     */
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Listener this strip registers on the pager. It is kept so setViewPager can remove it from
     * the old pager before attaching to a new one.
     */
    private ViewPager.OnPageChangeListener pagerListener;
    private OnTitleClickListener titleClickListener;
    /**
     * Tab titles in order. After buildTabs, index i names the i-th child of tabsContainer.
     */
    private final List<String> titles = new ArrayList<String>();
    /**
     * Index of the selected tab. It is not bounded: a value outside the tabs leaves every tab
     * unselected and draws no indicator, because getChildAt returns null.
     */
    private int selected;
    private boolean showIndicator = true;
    private boolean shouldExpand;
    private boolean allCaps = true;
    private int indicatorColor = 0xFF2B8FF7;
    private int indicatorHeight = DensityUtils.dp2px(2);
    private int indicatorWidthOffset;
    private int underlineColor = 0x1A000000;
    private int underlineHeight = DensityUtils.dp2px(1);
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int textSelectedColor = 0xFF2B8FF7;
    /**
     * Text size in sp, applied with COMPLEX_UNIT_SP.
     */
    private float textSize = 14;
    private int tabPadding = DensityUtils.dp2px(12);
    private int rightDrawableResId = -1;
    /**
     * 0 means each tab is a plain centered TextView. Any other value means each tab is inflated
     * from this layout, and customTextViewId must name a TextView inside it.
     */
    private int customTabLayout;
    private int customTextViewId;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // which is what lets weighted tabs share the width.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default, so this flag must be cleared for the
        // underline, dividers and indicator to be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null && pagerListener != null) {
            pager.removeOnPageChangeListener(pagerListener);
        }
        this.pager = viewPager;
        // Titles are read from the adapter only here. Later adapter changes do not rebuild the
        // tabs until setViewPager is called again.
        titles.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                // A null page title shows as an empty tab, so tab indices still match page
                // indices.
                titles.add(title == null ? "" : title.toString());
            }
        }
        selected = viewPager.getCurrentItem();
        pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The selection follows the pager before the caller's listener runs.
                select(position);
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        };
        viewPager.addOnPageChangeListener(pagerListener);
        buildTabs();
    }

    /**
     * 不接 ViewPager，直接给出标题与选中项。
     */
    public void setTabTitles(ArrayList<String> titles, int selected) {
        // Any pager attached earlier stays attached, so clicks still go through
        // pager.setCurrentItem.
        this.titles.clear();
        this.titles.addAll(titles);
        this.selected = selected;
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setOnTitleClickListner(OnTitleClickListener listener) {
        this.titleClickListener = listener;
    }

    /**
     * 页签使用 layoutId 布局，标题写在其中的 textViewId。
     */
    public void setCustomTabView(int layoutId, int textViewId) {
        this.customTabLayout = layoutId;
        this.customTextViewId = textViewId;
        buildTabs();
    }

    private void buildTabs() {
        // Removes all old tab views along with their click listeners. Each rebuild applies the
        // current style fields.
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            View tab;
            TextView text;
            if (customTabLayout != 0) {
                tab = LayoutInflater.from(getContext()).inflate(customTabLayout, tabsContainer, false);
                // customTextViewId must resolve to a TextView in the inflated layout, or the
                // setText call below throws.
                text = (TextView) tab.findViewById(customTextViewId);
            } else {
                text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            text.setText(titles.get(i));
            text.setAllCaps(allCaps);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Only a positive id adds the drawable, so -1 and 0 both mean none.
            if (rightDrawableResId > 0) {
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightDrawableResId, 0);
            }
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before the selection moves, so it tells whether the user tapped the tab
                    // that was already selected.
                    boolean already = index == selected;
                    if (pager != null) {
                        pager.setCurrentItem(index);
                    } else {
                        select(index);
                    }
                    if (titleClickListener != null) {
                        // Both listener methods fire on every click, onTitleClick first.
                        titleClickListener.onTitleClick(index, titles.get(index));
                        titleClickListener.onTitleClickWithState(index, titles.get(index), already);
                    }
                }
            });
            // Expanded tabs get width 0 and weight 1, so they share the strip's width equally.
            // Otherwise each tab is as wide as its content plus padding, and the strip scrolls
            // when the tabs overflow.
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        // Reapplies the stored selection to the newly built views.
        select(selected);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            TextView text = customTabLayout != 0 ? (TextView) tab.findViewById(customTextViewId) : (TextView) tab;
            text.setTextColor(i == position ? textSelectedColor : textColor);
            tab.setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the full tab row at the bottom edge. The row can be wider than the
        // visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // A 1px divider is drawn after each tab except the last, from a quarter to three quarters
        // of the height. For example, a height of 48 draws from y 12 to 36.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + 1, height * 3 / 4f, paint);
        }
        View current = tabsContainer.getChildAt(selected);
        if (showIndicator && current != null) {
            paint.setColor(indicatorColor);
            // Half the offset is taken from each side, capped at half the tab width so the bar
            // never inverts. For example, offset 20 on a 100px tab draws from left+10 to right-10.
            float inset = Math.min(indicatorWidthOffset / 2f, current.getWidth() / 2f);
            canvas.drawRect(current.getLeft() + inset, height - indicatorHeight, current.getRight() - inset, height, paint);
        }
    }

    public void setShowIndicator(boolean show) {
        this.showIndicator = show;
        invalidate();
    }

    public void setShouldExpand(boolean expand) {
        this.shouldExpand = expand;
        buildTabs();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        buildTabs();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        invalidate();
    }

    /**
     * 指示条比页签窄 offset 像素(两边各一半)。
     */
    public void setIndicatorWidthOffset(int offset) {
        this.indicatorWidthOffset = offset;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        this.underlineHeight = height;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        // Only recolors the text; the tabs are not rebuilt.
        select(selected);
    }

    public void setTextSelectedColor(int color) {
        this.textSelectedColor = color;
        select(selected);
    }

    /**
     * 字号，单位 sp。
     */
    public void setTextSize(int sp) {
        this.textSize = sp;
        buildTabs();
    }

    public void setTabPaddingLeftRight(int padding) {
        this.tabPadding = padding;
        buildTabs();
    }

    /**
     * 标题右侧的图标，-1 表示没有。
     */
    public void setRightDrawableResId(int resId) {
        this.rightDrawableResId = resId;
        buildTabs();
    }
}
