/*
 * Fills one row of a prescription history list, where each row pairs a patient with a recipe. The
 * base adapter calls bindDataToView for each row, which casts the item and passes it to
 * fillViewHolder. Patient name, tags, sex, age and avatar are set only when a patient is present,
 * and the row time is set only when both a patient and a recipe are present. Recipe tip, drug name
 * and type label are set whenever a recipe is present.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.response.RecipeAndPatient;

import eh.entity.cdr.Recipe;
import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryRecipeAdapter extends BaseRecyclerViewAdapter {
    @Override
    public ArrayList bindDataToView(VH holders, int position, Object item) {
        return fillViewHolder(holders, position, (RecipeAndPatient) item);
    }

    /**
     * Holds the patient and recipe of the row bound most recently; each bind overwrites both, so
     * after binding they do not describe any particular row.
     */
    private Patient currentPatient;
    private Recipe currentRecipe;
    private Context context;

    public HistoryRecipeAdapter(List<RecipeAndPatient> patient, int itemLayoutId,Context context) {
        super(patient, itemLayoutId);
        this.context = context;
    }

    public ArrayList<Integer> fillViewHolder(VH h, int position, RecipeAndPatient items) {
        TextView lblpatientname = (TextView) h.getView(R.id.lblpatientname);
        TagFlowLayout lltag = (TagFlowLayout) h.getView(R.id.lltag);
        TextView lbltime = (TextView) h.getView(R.id.lbltime);
        TextView lbltype = (TextView) h.getView(R.id.lbltype);
        TextView imgsex = (TextView) h.getView(R.id.imgsex);
        ImageView imgPatient = (ImageView) h.getView(R.id.imgPatient);
        TextView ivRecipeType = (TextView) h.getView(R.id.ivRecipeType);

        TextView textview_histoy = (TextView) h.getView(R.id.textview_histoy);
        TextView lblage = (TextView) h.getView(R.id.lblage);

        TextView medicineName = (TextView) h.getView(R.id.textview_medicine);

        // A null patient skips the whole block below, including the time label, even when the row
        // has a recipe.
        currentPatient = items.patient;
        currentRecipe = items.recipe;
        if (currentPatient != null) {
            lblpatientname.setText(currentPatient.getPatientName());
            PublicTagHelper.showStringTags(lltag,currentPatient.getLabelNames());
            // Only the string "1" shows 男; any other value, null included, shows 女.
            imgsex.setText("1".equals(currentPatient.getPatientSex()) ? "男" : "女");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String age = null;
            // The birthday must be in yyyy-MM-dd form; if parsing fails the stack trace is
            // printed, age stays null and the age label is given null text.
            try {
                age = DateUtils.getAgeText(dateFormat.parse(currentPatient.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lblage.setText(age);
            if (currentRecipe != null) {
                lbltime.setText(DateUtils.format(currentRecipe.getRecipeShowTime(), "yyyy-MM-dd HH:mm"));
            }
            PatientAvatarLoader.loadPatientAvatar(this.context,currentPatient,imgPatient);
        }
        //处方单
        textview_histoy.setVisibility(View.INVISIBLE);
        if (currentRecipe != null) {
            lbltype.setText(currentRecipe.showTip);
            medicineName.setText(currentRecipe.getRecipeDrugName());
            // Types 1 to 4 each pick their own string resource; any other value leaves the type
            // label's text as it was before this bind.
            switch (currentRecipe.getRecipeType()) {
                case 1:
                    ivRecipeType.setText(R.string.ngr_recipe_westmedicine);
                    break;
                case 2:
                    ivRecipeType.setText(R.string.ngr_recipe_chinesemedicine);
                    break;
                case 3:
                    ivRecipeType.setText(R.string.ngr_recipe_traditional_chinese_medicine);
                    break;
                case 4:
                    ivRecipeType.setText(R.string.ngr_recipe_gaoyao);
                    break;
            }
        }
        // Always returns null; callers get no id list back from this adapter.
        return null;
    }
}
