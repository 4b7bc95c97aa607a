/*
 * Feeds a list of diseases to an Android list view and shows each disease's name as one text row.
 * Rows are inflated only when no view is offered for reuse. A ViewHolder kept in the view's tag
 * means the text view is looked up only for newly inflated rows, and recycled rows just get new
 * text.
 */
package com.syteza.ngaridoctor.examine.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysBaseAdapter;
import com.syteza.ngaridoctor.examine.ResourceIds;

import eh.entity.base.Diseas;

import java.util.ArrayList;

public class DiagnosisAdapter extends SysBaseAdapter {
    private ArrayList<Diseas> diseases = null;
    private   Context context;
    public DiagnosisAdapter(ArrayList<Diseas> diseases ,Context context) {
        this.diseases = diseases;
        this.context=context;
    }

    /**
     * Only swaps the list reference; nothing here asks the view to redraw.
     */
    public void setDiseases(ArrayList<Diseas> diseases) {
        this.diseases = diseases;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return diseases == null ? 0 : diseases.size();
    }

    @Override
    public Object getItem(int i) {
        return diseases.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, ResourceIds.LayoutRes.ngr_examine_item_recipe_diagnosis_text, null);
            holder = new ViewHolder();
            holder.diagnosisText = (TextView) view.findViewById(ResourceIds.IdRes.tvTentetive);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.diagnosisText.setText(diseases.get(i).getDiseasName());
        return view;
    }

    public class ViewHolder {
        public TextView diagnosisText;
    }
}
