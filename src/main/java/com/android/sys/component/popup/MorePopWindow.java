/*
 * Shows a dropdown under an anchor view, right-aligned to it; showPopupWindow toggles it. Content
 * is either a caller's view or a vertical list built by setItems. Tapping a row dismisses the
 * window and then reports the row's position to each selection listener that has been set. There
 * are three independent listener slots, one per listener interface, and they are called in a fixed
 * order.
 */
package com.android.sys.component.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.utils.DensityUtils;

import java.util.List;

/**
 * 下拉菜单：给定内容视图，或由 setItems 生成一列菜单项(选中项高亮)；点外面关闭。
 */
public class MorePopWindow extends PopupWindow {

    public static class MenuItem {
        public Drawable icon;
        public String text;
    }

    public static class MorePopItem extends MenuItem {
    }

    /**
     * Stored because setItems builds its rows after construction.
     */
    private final Context context;
    private MorePopItemListener.ItemSelectedListener itemSelectedListener;
    private MorePopCallbacks.OnItemSelected onItemSelected;
    private MorePopWindowListener.OnItemSelectListener onItemSelectListener;

    public MorePopWindow(Context context) {
        // Starts with an empty LinearLayout as content until setItems or setContentView replaces
        // it.
        this(context, new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public MorePopWindow(Context context, View contentView) {
        this(context, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public MorePopWindow(Context context, View contentView, int width, int height) {
        super(contentView, width, height, true);
        this.context = context;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 一列菜单项，selected 为高亮的下标；点中后关闭并回调选择监听。
     */
    public void setItems(List<? extends MenuItem> items, int selected) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dp2px(12);
        // The whole list is rebuilt on each call; items must not be null.
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            MenuItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.text);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding * 2, padding);
            // The row at index selected is blue; a selected value outside the list, such as -1,
            // highlights no row.
            row.setTextColor(i == selected ? 0xFF2B8FF7 : 0xFF333333);
            if (item.icon != null) {
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its intrinsic size first.
                item.icon.setBounds(0, 0, item.icon.getIntrinsicWidth(), item.icon.getIntrinsicHeight());
                row.setCompoundDrawables(item.icon, null, null, null);
                row.setCompoundDrawablePadding(padding / 2);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes before any listener is told of the selection.
                    dismiss();
                    select(position);
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }

    /**
     * Calls the ItemSelectedListener, then OnItemSelected, then OnItemSelectListener, skipping any
     * that is not set.
     */
    private void select(int position) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(position);
        }
        if (onItemSelected != null) {
            onItemSelected.onItemSelected(position);
        }
        if (onItemSelectListener != null) {
            onItemSelectListener.onItemSelect(position);
        }
    }

    public void setOnItemSelectedListener(MorePopItemListener.ItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnItemSelectedListener(MorePopCallbacks.OnItemSelected listener) {
        this.onItemSelected = listener;
    }

    public void setOnItemSelectListener(MorePopWindowListener.OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    /**
     * 显示在 anchor 下方，右边对齐。
     */
    public void showAt(View anchor) {
        // Measuring first gives the content a width before it has ever been laid out. The x offset
        // then lines up its right edge with the anchor's: an anchor 100 px wide and content 160 px
        // wide give an offset of -60.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth(), 0);
    }

    /**
     * 显示在 anchor 下方，右边离 anchor 右边缘 marginRes(尺寸资源)。
     */
    public void show(View anchor, int marginRes) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int margin = anchor.getResources().getDimensionPixelSize(marginRes);
        // The margin is read from a dimension resource and moves the popup that many pixels
        // further left.
        showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth() - margin, 0);
    }

    /**
     * 显示或关闭(已显示时)。
     */
    public void showPopupWindow(View anchor) {
        // Toggles, so the same anchor tap both opens and closes the menu.
        if (isShowing()) {
            dismiss();
        } else {
            showAt(anchor);
        }
    }
}
