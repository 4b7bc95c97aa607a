package com.tortalix.lib.common.widget.flowtag;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * TagFlowLayout的数据适配器
 */
public abstract class TagAdapter<T> {

    private List<T> data;

    private TagFlowLayout observer;

    public TagAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /**
     * 替换数据并重建标签
     */
    public void addDataChanged(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (observer != null) {
            observer.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void setObserver(TagFlowLayout observer) {
        this.observer = observer;
    }
}
