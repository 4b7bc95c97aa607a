/*
 * Adapts one flat list to a RecyclerView. Subclasses build the view holders and bind each item,
 * while this base class keeps the list, a shared LayoutInflater and the item count.
 */
package com.tortalix.common.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * 不带分组的RecyclerView适配器
 */
public abstract class SimpleRecyclerViewAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    public List<T> list;
    private LayoutInflater inflater;

    public SimpleRecyclerViewAdapter(Context context,List<T> data){
        this.context = context;
        this.list = data;
        // The inflater is built once from the constructor's context and reused for every holder
        // that is created.
        this.inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the single holder type that the subclass builds.
        return onCreateViewHolder(inflater,parent);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Reads the item from the same list whose size getItemCount reports, so a null list throws
        // NullPointerException here and in getItemCount.
        onBindViewHolderData(holder,list.get(position),position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 创建ViewHolder
     * @param inflater
     * @param parent
     * @return
     */
    protected abstract VH onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent);

    /**
     * 绑定holder数据
     * @param holder
     * @param data
     * @param position
     */
    protected abstract void onBindViewHolderData(@NonNull VH holder, T data, int position);


}
