package com.android.sys.component;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * BaseAdapter that handles the clicks of the views it binds (onClick, empty by default).
 */
public abstract class SysBaseAdapter<T> extends BaseAdapter implements View.OnClickListener {

    public interface OnItemViewClickListener<T> {
        void onItemViewClick(View view, int position, T item);
    }

    protected OnItemViewClickListener<T> onItemViewClickListener;

    /**
     * Clicks on the views of a row go to this listener.
     */
    public void setOnItemViewClickListener(OnItemViewClickListener<T> listener) {
        this.onItemViewClickListener = listener;
    }

    @Override
    public void onClick(View v) {
    }
}
