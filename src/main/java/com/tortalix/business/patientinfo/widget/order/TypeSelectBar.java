/*
 * Builds an order type selector from an inflated layout with two mutually exclusive tabs (temp and
 * long) and a drop-down of six category tabs. The current choice lives in type and categoryIndex.
 * A click on a tab that is not yet selected updates the matching value and the selected flags,
 * closes the drop-down for categories, and calls the listener. The listener gets no arguments and
 * reads the choice through getCurrentType.
 */
package com.tortalix.business.patientinfo.widget.order;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectBar extends LinearLayoutCompat {
    private TypeSelectListener typeSelectListener;

    /**
     * 0 stands for the tv_temp tab and 1 for the tv_long tab; it starts at 0, so the temp tab is
     * highlighted after construction.
     */
    public int type;
    /**
     * Position in tabViews, from 0 to 5, following the order of tabIds.
     */
    private int categoryIndex;

    public TextView tempTab;
    public TextView longTab;
    private LinearLayoutCompat categoryLayout;


    /**
     * The order here defines the category index values, e.g. tv_medical is 1 and tv_nursing is 4.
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
            if (v.getId() == R.id.tv_temp) {
                type = 0;
                tempTab.setSelected(true);
                longTab.setSelected(false);
            } else if (v.getId() == R.id.tv_long) {
                type = 1;
                tempTab.setSelected(false);
                longTab.setSelected(true);
            }
            // The listener is called after the type is stored, so getCurrentType already returns
            // the new value.
            if (typeSelectListener != null)
                typeSelectListener.onTypeSelected();
        }
    };

    private OnClickListener categoryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isSelected())
                return;
            // Views are matched by identity, so tapping tv_check sets categoryIndex to 2 and
            // clears the other five tabs.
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

    public TypeSelectBar(Context context) {
        super(context);
        initView(context);
    }

    public TypeSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TypeSelectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_order_type_select, this);

        tempTab = findViewById(R.id.tv_temp);
        longTab = findViewById(R.id.tv_long);

        tempTab.setOnClickListener(typeClickListener);
        longTab.setOnClickListener(typeClickListener);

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
        // Both fields are 0 here, so the temp tab and the first category tab start highlighted.
        if (type == 0)
            tempTab.setSelected(true);
        else if (type == 1)
            longTab.setSelected(true);

        tabViews.get(categoryIndex).setSelected(true);
    }

    /**
     * Returns a new array {type, category}, e.g. {0, 5} for the temp tab with the other category.
     */
    public int[] getCurrentType() {
        return new int[]{type, categoryIndex};
    }

    public interface TypeSelectListener {
        void onTypeSelected();
    }

    public void setTypeSelectListener(TypeSelectListener listener) {
        this.typeSelectListener = listener;
    }

}
