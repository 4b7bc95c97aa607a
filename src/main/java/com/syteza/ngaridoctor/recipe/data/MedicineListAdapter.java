/*
 * Displays the details of a RecipeDetailModel as read-only rows: the title holds drug name and
 * spec, optionally followed by the sale price and a tick, and the detail line holds dose,
 * frequency, route, days and total. The adapter reads model.recipedetails on each call, so once
 * notified it follows changes to that list.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.utils.NumberUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.cdr.Recipedetail;

import java.math.BigDecimal;

/**
 * The drugs of a written recipe, read only: name with spec, usage, and as flagged the sale price
 * and the pharmacist's pass mark.
 */
public class MedicineListAdapter extends BaseAdapter {
    private final Activity activity;
    private final RecipeDetailModel model;
    /**
     * Both flags are fixed per adapter, so either every row shows the price or tick, or none does.
     */
    private final boolean showPrice;
    private final boolean showChecked;

    public MedicineListAdapter(Activity activity, RecipeDetailModel model, boolean showPrice, boolean showChecked) {
        this.activity = activity;
        this.model = model;
        this.showPrice = showPrice;
        this.showChecked = showChecked;
    }

    @Override
    public int getCount() {
        return model.recipedetails == null ? 0 : model.recipedetails.size();
    }

    @Override
    public Recipedetail getItem(int position) {
        return model.recipedetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ngr_recipe_item_line, parent, false);
        }
        Recipedetail detail = model.recipedetails.get(position);
        String name = detail.getDrugName() + " " + (StringUtils.isEmpty(detail.getDrugSpec()) ? "" : detail.getDrugSpec());
        // The price is formatted with NumberUtils.format and placed after the spec, two spaces
        // apart.
        if (showPrice) {
            name += "  ¥" + NumberUtils.format(detail.getSalePrice());
        }
        if (showChecked) {
            name += "  ✓";
        }
        ((TextView) convertView.findViewById(R.id.textview_name)).setText(name);
        // The day count is always printed with the day suffix; the other unit and text parts are
        // left out when empty.
        String usage = "每次" + num(detail.getUseDose()) + (StringUtils.isEmpty(detail.getUseDoseUnit()) ? "" : detail.getUseDoseUnit())
                + " " + (StringUtils.isEmpty(detail.getUsingRateText()) ? "" : detail.getUsingRateText())
                + " " + (StringUtils.isEmpty(detail.getUsePathwaysText()) ? "" : detail.getUsePathwaysText())
                + " " + detail.getUseDays() + "天 共" + num(detail.getUseTotalDose())
                + (StringUtils.isEmpty(detail.getDrugUnit()) ? "" : detail.getDrugUnit());
        ((TextView) convertView.findViewById(R.id.textview_detail)).setText(usage);
        return convertView;
    }

    /**
     * Same trimming as in the edit list: 3.0 prints as "3" and 0.25 as "0.25".
     */
    private static String num(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }
}
