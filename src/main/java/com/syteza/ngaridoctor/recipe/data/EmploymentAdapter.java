/*
 * Lists the doctor's employment records, one row each, with the organ text as title and the
 * department text as detail. A row whose model is not able has its title disabled, and a checked
 * row gets a tick after the department.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.RecipeEmploymentActivity;

import java.util.List;

/**
 * The doctor's practice places: organ and department, the checked one marked, the ones that can't
 * prescribe greyed.
 */
public class EmploymentAdapter extends BaseAdapter {
    private final List<RecipeEmploymentActivity.RecipeEmploymentModel> models;
    private final Context context;

    public EmploymentAdapter(List<RecipeEmploymentActivity.RecipeEmploymentModel> models, Context context) {
        this.models = models;
        this.context = context;
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public RecipeEmploymentActivity.RecipeEmploymentModel getItem(int position) {
        return models.get(position);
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
        RecipeEmploymentActivity.RecipeEmploymentModel model = models.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.textview_name);
        name.setText(model.emp.getOrganIdText());
        // The enabled state is set on every bind, so a recycled view from a disabled row does not
        // stay disabled.
        name.setEnabled(model.able);
        ((TextView) convertView.findViewById(R.id.textview_detail)).setText(model.emp.getDepartmentText() + (model.check ? " ✓" : ""));
        return convertView;
    }
}
