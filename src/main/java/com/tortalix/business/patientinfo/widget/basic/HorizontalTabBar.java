/*
 * A row of four text tabs, of which exactly one is selected at a time. initView sizes each tab to
 * a quarter of the screen width less 20dp on each side, and selects tab 0 without notifying
 * anyone. A click turns the tab's view id into selectedIndex, then updateSelection sets the
 * selected state on all four tabs and calls the listener. The view's context must be an Activity,
 * because the screen width is read through its window manager.
 */
package com.tortalix.business.patientinfo.widget.basic;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.lib.common.util.ViewUtil;

import java.util.List;

/* 标签面板 */
public class HorizontalTabBar extends android.support.v7.widget.LinearLayoutCompat {

    private TextView tabLeft;
    private TextView tabCenter1;
    private TextView tabCenter2;
    private TextView tabRight;
    /**
     * Tab position from 0 to 3, left to right. It starts at 0, so the left tab is selected after
     * construction.
     */
    private int selectedIndex;
    private OnTabSelectListener tabSelectListener;


    public HorizontalTabBar(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_horizontal_tabbar, this);

        tabLeft = (TextView)findViewById(R.id.tv_left);
        tabCenter1 = (TextView)findViewById(R.id.tv_center_1);
        tabCenter2 = (TextView)findViewById(R.id.tv_center_2);
        tabRight = (TextView)findViewById(R.id.tv_right);

        // getContext() is cast to Activity here; inflating this view with any other kind of
        // context throws ClassCastException.
        DisplayMetrics curDM = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(curDM);

        // For example, with widthPixels 1080 and 60px for 20dp: (1080 - 120) / 4 = 240px per tab.
        // Integer division drops any remainder pixels.
        int itemWidth = (curDM.widthPixels - ViewUtil.dp2px(context, 20.0F) * 2) / 4;
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_28);
        // The outer tabs get new LayoutParams with the dp_28 height, replacing their XML params.
        // The center tabs keep their XML params and only their width changes.
        LayoutParams tabLeftLayoutParams = new LayoutParams(itemWidth, itemHeight);
        tabLeft.setLayoutParams(tabLeftLayoutParams);
        LayoutParams tabCenter1LayoutParams = (LayoutParams)tabCenter1.getLayoutParams();
        tabCenter1LayoutParams.width = itemWidth;
        tabCenter1.setLayoutParams(tabCenter1LayoutParams);
        LayoutParams tabCenter2LayoutParams = (LayoutParams)tabCenter2.getLayoutParams();
        tabCenter2LayoutParams.width = itemWidth;
        tabCenter2.setLayoutParams(tabCenter2LayoutParams);
        LayoutParams tabRightLayoutParams = new LayoutParams(itemWidth, itemHeight);
        tabRight.setLayoutParams(tabRightLayoutParams);

        tabLeft.setOnClickListener(clickListener);
        tabCenter1.setOnClickListener(clickListener);
        tabCenter2.setOnClickListener(clickListener);
        tabRight.setOnClickListener(clickListener);

        // Passing false keeps construction from firing a callback; no listener can be set yet at
        // this point anyway.
        updateSelection(false);
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * initView registers it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Clicking the tab that is already selected does nothing, so the listener only hears
            // about real changes.
            if (v.isSelected()) {
                return;
            }

            if (v.getId() == R.id.tv_left) {
                selectedIndex = 0;
            } else if (v.getId() == R.id.tv_center_1) {
                selectedIndex = 1;
            } else if (v.getId() == R.id.tv_center_2) {
                selectedIndex = 2;
            } else if (v.getId() == R.id.tv_right) {
                selectedIndex = 3;
            }
            updateSelection(true);
        }
    };

    /**
     * For index 0 to 3, exactly one tab ends up selected. Any other value leaves the tab states as
     * they were, though the listener may still be called.
     */
    private void updateSelection(boolean notifyListener) {
        if(selectedIndex == 0) {
            tabLeft.setSelected(true);
            tabCenter1.setSelected(false);
            tabCenter2.setSelected(false);
            tabRight.setSelected(false);
        } else if(selectedIndex == 1) {
            tabLeft.setSelected(false);
            tabCenter1.setSelected(true);
            tabCenter2.setSelected(false);
            tabRight.setSelected(false);
        } else if(selectedIndex == 2) {
            tabLeft.setSelected(false);
            tabCenter1.setSelected(false);
            tabCenter2.setSelected(true);
            tabRight.setSelected(false);
        } else if(selectedIndex == 3) {
            tabLeft.setSelected(false);
            tabCenter1.setSelected(false);
            tabCenter2.setSelected(false);
            tabRight.setSelected(true);
        }

        // The listener is called only for clicks, never for the initial selection made in
        // initView.
        if (notifyListener && tabSelectListener != null) {
            tabSelectListener.onTabSelected(selectedIndex);
        }
    }


    /**
     * titleList must hold at least four entries, or get throws IndexOutOfBoundsException. Entries
     * after the fourth are ignored.
     */
    public void setTitleList(List<String> titleList) {
        tabLeft.setText(titleList.get(0));
        tabCenter1.setText(titleList.get(1));
        tabCenter2.setText(titleList.get(2));
        tabRight.setText(titleList.get(3));
    }

    /**
     * Passing null stops the callbacks. Setting a listener does not report the current selection.
     */
    public void setTabSelectListener(OnTabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }


    /* 标签选择事件监听器 */
    public interface OnTabSelectListener {

        /**
         * index runs from 0 for the left tab to 3 for the right tab.
         */
        void onTabSelected(int index);
    }

}
