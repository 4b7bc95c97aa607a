/*
 * Builds an order-list title bar from an inflated layout with a back button, two mutually
 * exclusive type tabs (invalid and book) and a drop-down of six category tabs. The current choice
 * lives in typeIndex and categoryIndex. A click on a tab that is not yet selected updates the
 * matching index and the selected flags, closes the drop-down for categories, and calls the
 * listener. The listener gets no arguments and reads the choice through getCurrentType. The back
 * button finishes the hosting screen, so the view must be created with an Activity context.
 */
package com.tortalix.business.patientinfo.widget.order;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;

import java.util.ArrayList;
import java.util.List;

public class OrderTitleBar extends FrameLayout {
    private OnTypeSelectListener typeSelectListener;

    /**
     * 0 stands for the tv_invalid tab and 1 for the tv_book tab; it starts at 0, so the invalid
     * tab is highlighted after construction.
     */
    private int typeIndex;
    /**
     * Position in tabViews, from 0 to 5, following the order of tabIds; it starts at 0, which
     * highlights tv_all.
     */
    private int categoryIndex;

    private TextView invalidTab;
    private TextView bookTab;
    private LinearLayoutCompat categoryLayout;

    /**
     * The order here defines the category index values, e.g. tv_check is 2 and tv_other is 5.
     */
    private final int[] tabIds = {R.id.tv_all, R.id.tv_medical, R.id.tv_check, R.id.tv_examine, R.id.tv_nursing,
            R.id.tv_other};
    private List<View> tabViews = new ArrayList<>();

    private OnClickListener typeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the tab that is already selected changes nothing and does not call the
            // listener again.
            if (v.isSelected())
                return;
            if (v.getId() == R.id.tv_invalid) {
                typeIndex = 0;
                invalidTab.setSelected(true);
                bookTab.setSelected(false);
            } else if (v.getId() == R.id.tv_book) {
                typeIndex = 1;
                bookTab.setSelected(true);
                invalidTab.setSelected(false);
            }
            // The listener is called after both indexes are up to date, so getCurrentType returns
            // the new choice.
            if (typeSelectListener != null)
                typeSelectListener.onTypeSelected();
        }
    };

    private OnClickListener categoryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isSelected())
                return;
            // Views are matched by identity, so the index equals the tab's position in tabIds,
            // e.g. tapping tv_examine sets categoryIndex to 3 and clears every other tab.
            for (int i = 0; i < tabViews.size(); i++) {
                if (tabViews.get(i) == v) {
                    categoryIndex = i;
                    tabViews.get(i).setSelected(true);
                } else {
                    tabViews.get(i).setSelected(false);
                }
            }
            categoryLayout.setVisibility(GONE);
            if (typeSelectListener != null)
                typeSelectListener.onTypeSelected();
        }
    };

    public OrderTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public OrderTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_order_title_bar, this);

        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        invalidTab = findViewById(R.id.tv_invalid);
        bookTab = findViewById(R.id.tv_book);

        invalidTab.setOnClickListener(typeClickListener);
        bookTab.setOnClickListener(typeClickListener);

        // Toggles the category drop-down; any visibility other than GONE or VISIBLE is left as it
        // is.
        findViewById(R.id.tv_category).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryLayout.getVisibility() == GONE) {
                    categoryLayout.setVisibility(VISIBLE);
                } else if (categoryLayout.getVisibility() == VISIBLE) {
                    categoryLayout.setVisibility(GONE);
                }
            }
        });
        categoryLayout = findViewById(R.id.ll_category_select);
        for (int id : tabIds) {
            View view = findViewById(id);
            view.setOnClickListener(categoryClickListener);
            tabViews.add(view);
        }
        // Tapping the area outside the drop-down closes it without changing the selection.
        findViewById(R.id.v_outer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryLayout.setVisibility(GONE);
            }
        });
        // Field initializers run before the constructor body, so both indexes are 0 here and the
        // first tab of each group is highlighted.
        if (typeIndex == 0)
            invalidTab.setSelected(true);
        else if (typeIndex == 1)
            bookTab.setSelected(true);

        tabViews.get(categoryIndex).setSelected(true);
    }

    /**
     * Returns a new array {type, category}, e.g. {1, 2} for the book tab with the check category.
     */
    public int[] getCurrentType() {
        return new int[]{typeIndex, categoryIndex};
    }

    public interface OnTypeSelectListener {
        void onTypeSelected();
    }

    public void setTypeSelectListener(OnTypeSelectListener listener) {
        this.typeSelectListener = listener;
    }

}
