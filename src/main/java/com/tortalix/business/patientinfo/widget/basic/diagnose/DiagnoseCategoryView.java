/*
 * Shows diagnosis categories as a vertical single-choice list and reports the chosen category's
 * type code to a listener. setData replaces the rows, selects the first one and fires the listener
 * at once, so the listener must be set beforehand to receive that first selection. Row clicks go
 * through the inner adapter, which moves selectedPosition, rebinds every row to refresh the
 * highlight and fires the listener again. Clicking the row that is already selected does nothing.
 */
package com.tortalix.business.patientinfo.widget.basic.diagnose;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseCategoryView extends RecyclerView {

    CategoryItemClickListener itemClickListener;
    /**
     * Handed to the adapter in init and afterwards only cleared and refilled, never reassigned, so
     * the adapter keeps working on this same list object.
     */
    private List<DiagnosisItem> items = new ArrayList<>();
    private DiagnoseCategoryAdapter categoryAdapter;
    /**
     * Adapter position of the highlighted row, read by onBindViewHolderData to set each row's
     * selected state.
     */
    int selectedPosition;

    public DiagnoseCategoryView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DiagnoseCategoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiagnoseCategoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        categoryAdapter = new DiagnoseCategoryAdapter(context, items);
        setAdapter(categoryAdapter);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    void setData(List<DiagnosisItem> data){
        items.clear();
        items.addAll(data);
        // On an empty list neither selectedPosition nor the listener is touched, and the refresh
        // below leaves no rows.
        if (items.size()>0) {
            selectedPosition = 0;
            if (itemClickListener != null) {
                itemClickListener.onCategorySelected(items.get(0).type);
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    void setCategoryItemClickListener(CategoryItemClickListener listener) {
        this.itemClickListener = listener;
    }

    final class DiagnoseCategoryAdapter extends SimpleRecyclerViewAdapter{

        DiagnoseCategoryAdapter(Context instance, List data) {
            super(instance, data);
        }

        @Override
        protected final RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
            return new CategoryViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_diagnosis_category, viewGroup, false));
        }

        final class CategoryViewHolder extends RecyclerView.ViewHolder{

            private TextView categroryView;

            CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                categroryView = itemView.findViewById(R.id.tv_category_name);
            }
        }

        @Override
        protected final void onBindViewHolderData(@NonNull RecyclerView.ViewHolder viewHolder, Object data, int pos) {
            CategoryViewHolder viewholder = ((CategoryViewHolder) viewHolder);
            final DiagnosisItem item =((DiagnosisItem) data);
            viewholder.categroryView.setText(item.name);
            // Only the row whose position equals selectedPosition is marked selected, so the
            // highlight follows that field after every rebind.
            viewholder.categroryView.setSelected(selectedPosition==pos);
            viewholder.categroryView.setOnClickListener(new View.OnClickListener(){
                @Override
                public final void onClick(View view) {
                    // The position is read at click time rather than taken from pos at bind time,
                    // so it reflects the row's current place in the adapter.
                    if (selectedPosition== viewholder.getAdapterPosition()){
                        return;
                    }
                    selectedPosition= viewholder.getAdapterPosition();
                    // Rebinds all rows so the previously selected row loses its selected state and
                    // the clicked row gains it.
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onCategorySelected(item.type);
                    }
                }
            });
        }
    }


    interface CategoryItemClickListener {
        void onCategorySelected(int type);
    }

}
