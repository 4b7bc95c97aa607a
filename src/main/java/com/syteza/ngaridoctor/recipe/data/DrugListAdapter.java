/*
 * Renders each drug of a list as two lines in the one-line item layout: a title of name and spec,
 * and a usage line built from dose, frequency, route, days and total. num trims the numbers for
 * display.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.base.DrugList;

import java.math.BigDecimal;
import java.util.List;

/**
 * The drugs of a recipe being written: name with spec, then the usage (dose, frequency, route,
 * days, total).
 */
public class DrugListAdapter extends BaseAdapter {
    private final Context context;
    private final List<DrugList> drugs;

    public DrugListAdapter(Context context, List<DrugList> drugs) {
        this.context = context;
        this.drugs = drugs;
    }

    @Override
    public int getCount() {
        return drugs == null ? 0 : drugs.size();
    }

    @Override
    public DrugList getItem(int position) {
        return drugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ngr_recipe_item_line, parent, false);
        }
        DrugList drug = drugs.get(position);
        // The platform sale name wins when present; otherwise the plain drug name is used.
        String name = StringUtils.isEmpty(drug.platformSaleName) ? drug.getDrugName() : drug.platformSaleName;
        ((TextView) convertView.findViewById(R.id.textview_name)).setText(name + " " + (StringUtils.isEmpty(drug.getDrugSpec()) ? "" : drug.getDrugSpec()));
        // Each empty part becomes an empty string but its separating space stays, so a missing
        // route leaves two spaces; days get the day suffix only when present.
        String usage = "每次" + num(drug.getUseDose()) + (StringUtils.isEmpty(drug.getUseDoseUnit()) ? "" : drug.getUseDoseUnit())
                + " " + (StringUtils.isEmpty(drug.getUsingRateText()) ? "" : drug.getUsingRateText())
                + " " + (StringUtils.isEmpty(drug.getUsePathwaysText()) ? "" : drug.getUsePathwaysText())
                + " " + (StringUtils.isEmpty(drug.getOpeningDays()) ? "" : drug.getOpeningDays() + "天")
                + " 共" + num(drug.getUseTotalDose()) + (StringUtils.isEmpty(drug.getUnit()) ? "" : drug.getUnit());
        ((TextView) convertView.findViewById(R.id.textview_detail)).setText(usage);
        return convertView;
    }

    /**
     * Going through String.valueOf keeps the short decimal form of the double, and
     * stripTrailingZeros drops the padding: 2.50 gives "2.5", and 10.0 becomes 1E+1, which
     * toPlainString prints as "10".
     */
    private static String num(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }
}
