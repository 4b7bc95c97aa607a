/*
 * Adapts a list of Recipedetail prescription lines to list rows, one row per entry. getView
 * inflates the row layout only when no recycled row is given and caches its four TextViews in a
 * ViewHolder kept as the view's tag. On every call it fills those views with a drug description, a
 * total quantity, a usage line and the memo. getItem and getRecipeDetail both read the
 * constructor's list by position.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.PatientResources;

import eh.entity.cdr.Recipedetail;

import java.util.List;

public class RecipeDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so it must not be null; getCount reports its current size.
     */
    private List<Recipedetail> recipeDetails;

    @Override
    public Object getItem(int i) {
        // Out-of-range positions throw from List.get, as with getRecipeDetail.
        return getRecipeDetail(i);
    }

    public RecipeDetailAdapter(Context context, List<Recipedetail> recipeDetails) {
        this.context = context;
        this.recipeDetails = recipeDetails;
    }

    @Override
    public int getCount() {
        return recipeDetails.size();
    }

    public Recipedetail getRecipeDetail(int position) {
        return recipeDetails.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a fresh row pays for inflation and findViewById; a recycled row reuses the holder
        // stored by setTag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, PatientResources.LayoutRes.ngr_patient_item_ethicalmedicine, null);
            viewHolder.medicineView = (TextView) view.findViewById(PatientResources.IdRes.tv_medicine);
            viewHolder.countView = (TextView) view.findViewById(PatientResources.IdRes.tv_count);
            viewHolder.perTimeView = (TextView) view.findViewById(PatientResources.IdRes.tv_pertime);
            viewHolder.eatTimeView = (TextView) view.findViewById(PatientResources.IdRes.tv_eattime);
            view.setTag(viewHolder);
        } else {
            // A recycled view must have come from this method, or the tag is not a ViewHolder.
            viewHolder = (ViewHolder) view.getTag();
        }
        Recipedetail recipedetail = getRecipeDetail(i);
        // Name, form, spec and unit are joined with a space and a slash that stay even when the
        // optional parts are empty. For example, name Aspirin, form Tablet, spec 0.1g and unit box
        // give AspirinTablet 0.1g/box, and with all three optional parts empty the result is
        // Aspirin /.
        String med = new StringBuilder().append(recipedetail.getDrugName()).append(StringUtils.isEmpty(recipedetail.getDrugForm()) ? "" : recipedetail.getDrugForm())
                .append(" ").append(StringUtils.isEmpty(recipedetail.getDrugSpec()) ? "" : recipedetail.getDrugSpec()).append("/")
                .append(StringUtils.isEmpty(recipedetail.getDrugUnit()) ? "" : recipedetail.getDrugUnit()).toString();
        viewHolder.medicineView.setText(med);
        // The cast to int drops any fractional part of the dose before the x prefix and the drug
        // unit are added.
        int useTotalDose = (int) recipedetail.getUseTotalDose();
        viewHolder.countView.setText("x" + useTotalDose + recipedetail.getDrugUnit());
        // Example: dose 1, unit mg, rate tid, pathway oral and days 7 show as
        // sig:每次1mg/tid/oral/7天.
        viewHolder.perTimeView.setText("sig:" + "每次" + recipedetail.getUseDose() + recipedetail.getUseDoseUnit() + "/" + recipedetail.getUsingRate() + "/" + recipedetail.getUsePathwaysText() + "/" + recipedetail.getUseDays() + "天");
        viewHolder.eatTimeView.setText(recipedetail.getMemo());
        return view;
    }

    /**
     * Static, so it keeps no link to the adapter; one instance lives in each row's tag.
     */
    static class ViewHolder {
        private TextView medicineView;
        private TextView countView;
        private TextView perTimeView;
        private TextView eatTimeView;
    }
}
