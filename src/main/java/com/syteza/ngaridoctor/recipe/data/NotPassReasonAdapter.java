/*
 * Lists the reasons a recipe was not passed, one row each, numbered from 1; the recipe's check
 * memo appears only under the first reason.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.cdr.ReasonAndDetail;

/**
 * The reasons the pharmacist did not pass a recipe, numbered, the check memo under the first one.
 */
public class NotPassReasonAdapter extends BaseAdapter {
    private final Activity activity;
    private final RecipeDetailModel model;

    public NotPassReasonAdapter(Activity activity, RecipeDetailModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public int getCount() {
        // A null reason list shows no rows, and then the memo is not shown at all.
        return model.reasonAndDetails == null ? 0 : model.reasonAndDetails.size();
    }

    @Override
    public ReasonAndDetail getItem(int position) {
        return model.reasonAndDetails.get(position);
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
        ((TextView) convertView.findViewById(R.id.textview_name)).setText((position + 1) + "." + getItem(position).reason);
        ((TextView) convertView.findViewById(R.id.textview_detail)).setText(position == 0 ? model.recipe.getCheckFailMemo() : "");
        return convertView;
    }
}
