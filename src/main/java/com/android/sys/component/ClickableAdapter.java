package com.android.sys.component;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * BaseAdapter that handles the clicks of the views it binds (onClick, empty by default).
 */
public abstract class ClickableAdapter extends BaseAdapter implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
