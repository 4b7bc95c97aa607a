/*
 * Shows a full-width popup under an anchor view that lists string options and highlights the
 * option at selectedIndex. The constructor inflates the content view and wires its dismiss taps
 * and list lookup. show() then installs the caller's options, listener and selection, rebuilds the
 * adapter and positions the window. Tapping an option reports its index and text to the listener
 * and dismisses the popup.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.adapter.SimpleListAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.AppBootstrap;

import java.util.ArrayList;

public class SelectPopupWindow extends PopupWindow {

    /**
     * Tapping the content root or the footer dismisses the popup. This method also looks up
     * optionList, which setupAdapter needs, so it has to run before the first show() call; the
     * constructor does this.
     */
    private void setupListeners() {
        final View pw = this.getContentView();
        pw.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });

        View footer = pw.findViewById(R.id.footer_view);
        footer.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        optionList = (ListView) pw.findViewById(R.id.select_list);

    }

    private LayoutInflater inflater;

    private Context context;

    /**
     * Index of the row drawn with the highlight colour. Each show() call overwrites it; a row
     * click does not change it.
     */
    public int selectedIndex = 0;

    private OnItemSelectListener itemListener;

    public interface OnItemSelectListener {
        public void onItemSelected(int index, String item);
    }

    private ListView optionList;

    private SimpleListAdapter<String> optionAdapter;

    private ArrayList<String> options = new ArrayList<String>();

    /**
     * Blocks construction without a Context, because a popup created that way would have no
     * inflated content or list.
     */
    private SelectPopupWindow() {

    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemListener = listener;
    }

    private void setupAdapter() {
        // A new adapter is built on every show(), bound to whatever options list show() has just
        // assigned.
        this.optionAdapter = new SimpleListAdapter<String>(options, R.layout.item_popup_main_list) {

            @Override
            public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int
                    viewType) {

                TextView label = ViewHolder.get(convertView, R.id.name);
                label.setText(getItem(position));

                // 判断当前值是否为所选中的
                if (selectedIndex == position) {
                    convertView.setBackgroundColor(context.getResources().getColor(R
                            .color.popwindowBackground));
                } else {
                    convertView.setBackgroundColor(context.getResources().getColor(R
                            .color.white));
                }

                return null;
            }
        };

        this.optionList.setAdapter(optionAdapter);
        optionAdapter.setOnItemClickListener(new SimpleListAdapter.OnItemClickListener<String>() {

            @Override
            public void onItemClick(View view, int position, String item) {
                // Highlights the tapped row at once, reports the choice, then closes the window.
                view.setBackgroundColor(context.getResources().getColor(R.color
                        .popwindowBackground));
                // The listener is optional; with none set, a tap only dismisses.
                if (itemListener != null) {
                    itemListener.onItemSelected(position, options.get(position));
                }
                dismiss();
            }
        });
    }

    public SelectPopupWindow(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
        this.context = context;

        // Focusable plus outside-touchable lets touches outside the window and the back key
        // dismiss it.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen
                .space_540));
        // A transparent background drawable is set because PopupWindow relies on a background for
        // outside-touch dismissal.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(inflater.inflate(R.layout.layout_popupwindow_main_list, null, false));
        setupListeners();
    }

    public void show(View parent, ArrayList<String> options, OnItemSelectListener
            itemSelectListener, int selectedIndex) {
        // The caller's list is assigned, not copied, so later changes the caller makes to it show
        // up in this popup.
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.setOnItemSelectListener(itemSelectListener);
        this.setupAdapter();
        this.showBelow(parent);
    }
    /**
     * Places the popup's top edge on the anchor's last pixel row, at x 0. For example, an anchor
     * at screen y 300 with height 100 gives rect.bottom 399, so the popup starts at y 399.
     */
    public void showBelow(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        Rect rect = new Rect();

        // 获取锚点控件的位置信息
        rect.set(location[0], location[1], location[0] + parent.getWidth(),
                location[1] + parent.getHeight() - 1);
        // 显示在下方
        this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, rect.bottom);
    }
}
