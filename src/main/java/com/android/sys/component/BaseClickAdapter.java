package com.android.sys.component;

import android.view.View;
import android.widget.BaseAdapter;

import com.android.sys.component.listener.InternalClickListener;

/**
 * BaseAdapter that handles the clicks of the views it binds (onClick, empty by default).
 */
public abstract class BaseClickAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * 防连点，转给 onClick。
     */
    protected InternalClickListener clickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            BaseClickAdapter.this.onClick(v);
        }
    };

    @Override
    public void onClick(View v) {
    }
}
