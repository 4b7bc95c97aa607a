/*
 * A row of two or three text tabs that keeps one tab selected and reports user choices to a
 * TabSelectListener. init inflates a layout holding two sets of tab views, picks one set by the
 * mode attribute, applies optional widths and visibility, and selects the left tab. A click maps
 * the view id to curTabIndex. updateSelection turns that index into selected states and notifies
 * the listener only for clicks.
 */
package com.tortalix.common.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortalix.common.R;

import java.util.List;

/**
 * 选项卡布局，支持两个或者三个选项卡
 */

public class TabSelectView extends LinearLayoutCompat implements TabSelector{

    /**
     * 当前被选中的TAB
     */
    private int curTabIndex;
    /**
     * 是否是三个TAB页
     */
    private boolean threeTabs;
    /**
     * TAB页改变监听
     */
    private TabSelectListener listener;
    /**
     * TAB页左边按钮
     */
    private TextView leftTab;
    /**
     * TAB页中间按钮
     */
    private TextView centerTab;
    /**
     * TAB页右边按钮
     */
    private TextView rightTab;


    /**
     * A click on the already selected tab is ignored, so the listener never hears a repeat. The
     * right tab is index 2 with three tabs and 1 with two, which keeps the indexes consecutive.
     */
    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 如果是本身，返回
            if (v.isSelected()) {
                return;
            }
            if (v.getId() ==  R.id.tv_left_light
                    || v.getId() ==  R.id.tv_left_primary) {
                curTabIndex = 0;
            } else if (v.getId() ==  R.id.tv_center_light
                    || v.getId() ==  R.id.tv_center_primary) {
                curTabIndex = 1;
            } else if (v.getId() ==  R.id.tv_right_light
                    || v.getId() ==  R.id.tv_right_primary) {
                curTabIndex = threeTabs ? 2 : 1;
            }
            updateSelection(true);
        }
    };

    public TabSelectView(Context context) {
        super(context);
        init(context, null);
    }

    public TabSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_tab_select, this);

        int mode = 0;
        // -1 means no tabWidth attribute was set, and the layout's own sizes stay in place.
        int tabWidth = -1;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabSelectView);
        try {
            mode = typedArray.getInt(R.styleable.TabSelectView_mode, 0);
            threeTabs = typedArray.getBoolean(R.styleable.TabSelectView_threeTabs, false);
            tabWidth = typedArray.getDimensionPixelSize(R.styleable.TabSelectView_tabWidth, -1);
        } finally {
            typedArray.recycle();
        }
        // Mode 0 uses the light set of views and mode 1 the primary set.
        if (mode == 0) {
            leftTab = (TextView) findViewById(R.id.tv_left_light);
            centerTab = (TextView) findViewById(R.id.tv_center_light);
            rightTab = (TextView) findViewById(R.id.tv_right_light);
        } else if (mode == 1) {
            leftTab = (TextView) findViewById(R.id.tv_left_primary);
            centerTab = (TextView) findViewById(R.id.tv_center_primary);
            rightTab = (TextView) findViewById(R.id.tv_right_primary);
        }

        if (tabWidth != -1) {
            // With a width set, the left and right tabs get new params at that width and the fixed
            // dp_28 height. The center tab keeps its params and only its width changes.
            int tabHeight = getResources().getDimensionPixelSize(R.dimen.dp_28);
            LayoutParams leftParams = new LinearLayoutCompat.LayoutParams(tabWidth, tabHeight);
            leftTab.setLayoutParams(leftParams);
            if (threeTabs) {
                LayoutParams centerParams = (LayoutParams) centerTab.getLayoutParams();
                centerParams.width = tabWidth;
                centerTab.setLayoutParams(centerParams);
            }
            LayoutParams rightParams = new LinearLayoutCompat.LayoutParams(tabWidth, tabHeight);
            rightTab.setLayoutParams(rightParams);
        }

        leftTab.setVisibility(VISIBLE);
        // The center tab is made visible only in three-tab mode; its click listener below is
        // attached either way.
        if (threeTabs) {
            centerTab.setVisibility(VISIBLE);
        }
        rightTab.setVisibility(VISIBLE);

        leftTab.setOnClickListener(tabClickListener);
        centerTab.setOnClickListener(tabClickListener);
        rightTab.setOnClickListener(tabClickListener);

        // curTabIndex starts at 0, so the left tab is selected at first, and false keeps the
        // listener silent during construction.
        updateSelection(false);
    }

    /**
     * 获取当前被选中的Tab页
     */
    public int getCurTabIndex() {
        // Returns 0 to 2; with two tabs, 1 means the right tab.
        return curTabIndex;
    }

    /**
     * 更新Tab选中状态
     * @param notify 是否通知监听器
     */
    private void updateSelection(boolean notify) {
        // 设置选中状态
        if (curTabIndex == 0) {
            leftTab.setSelected(true);
            centerTab.setSelected(false);
            rightTab.setSelected(false);
        } else if (curTabIndex == 1) {
            // In two-tab mode index 1 selects the right tab, matching the click mapping, and the
            // center tab is deselected.
            if(threeTabs) {
                leftTab.setSelected(false);
                centerTab.setSelected(true);
                rightTab.setSelected(false);
            } else {
                leftTab.setSelected(false);
                centerTab.setSelected(false);
                rightTab.setSelected(true);
            }
        } else if (curTabIndex == 2) {
            leftTab.setSelected(false);
            centerTab.setSelected(false);
            rightTab.setSelected(true);
        }
        // Only clicks pass true, so the call from init never triggers tabSelected.
        if (notify && listener != null) {
            this.listener.tabSelected(curTabIndex);
        }
    }

    @Override
    public void setTitleList(List<String> titleList) {
        // Two titles fill the left and right tabs and three fill all of them; a list of any other
        // size is ignored and leaves the titles unchanged.
        if (titleList.size() == 2) {
            leftTab.setText(titleList.get(0));
            rightTab.setText(titleList.get(1));
        } else if (titleList.size() == 3) {
            leftTab.setText(titleList.get(0));
            centerTab.setText(titleList.get(1));
            rightTab.setText(titleList.get(2));
        }
    }

    @Override
    public void setTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }
}
