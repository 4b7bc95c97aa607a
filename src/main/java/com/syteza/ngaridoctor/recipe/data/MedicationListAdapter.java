/*
 * Binds drug rows for a medication list in one of two layouts chosen by mode. Mode 3 shows only
 * the sale name, highlighted when a highlight field is present. Any other mode fills a full card
 * with a composed name, sale name, price or price range, hospital price, drug picture and a link
 * to the drug detail screen. The activity supplies the colors and is the launch context for that
 * screen, and detailMode is passed through to that screen unchanged.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.HighlightUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.recipe.MedicineDetailActivity;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.base.DrugList;

import java.util.ArrayList;
import java.util.List;

public class MedicationListAdapter extends BaseRecyclerViewAdapter {
    private final Activity activity;
    /**
     * 3 selects the compact name-only row; any other value selects the full card.
     */
    private final int mode;
    private final int detailMode;

    public MedicationListAdapter(List<DrugList> drugList, int itemLayoutResourceId, Activity activity,int mode, int detailMode) {
        super(drugList, itemLayoutResourceId);
        this.activity = activity;
        this.mode = mode;
        this.detailMode = detailMode;
    }


    @Override
    public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, Object item) {
        return bindDrugItem(holder,position,(DrugList)item);
    }

    public ArrayList<Integer> bindDrugItem(BaseRecyclerViewAdapter.VH holder, int position, final DrugList drug){
        if (mode!=3){
            // The name is the platform sale name, or the drug name when that is empty, then the
            // form, then " spec/unit" only when both are present. For example, name A, form 片,
            // spec 0.5g and unit 盒 give "A片 0.5g/盒", and without a unit the result is just "A片".
            StringBuilder name = new StringBuilder();
            name.append(StringUtils.isEmpty(drug.platformSaleName) ? drug.getDrugName() : drug.platformSaleName);
            name.append(StringUtils.isEmpty(drug.getDrugForm()) ? "" : drug.getDrugForm());
            if (!StringUtils.isEmpty(drug.getDrugSpec()) && !StringUtils.isEmpty(drug.getUnit())) {
                name.append(" ");
                name.append(drug.getDrugSpec());
                name.append("/");
                name.append(drug.getUnit());
            }
            // With a highlight field, matches in the sale name plus form are colored, and an empty
            // result shows "/". Without one, an empty sale name shows "/"; otherwise the sale name
            // plus form is shown plain.
            if (null != drug.highlightedFieldForIos) {
                SpannableString str = HighlightUtils.highlight(ContextCompat.getColor(activity,R.color.highlight), drug.getSaleName() + (StringUtils.isEmpty(drug.getDrugForm()) ? "" : drug.getDrugForm()), drug.highlightedFieldForIos);
                TextView tv_other_name = null;
                tv_other_name = (TextView) holder.getView(R.id.tv_other_name);
                tv_other_name.setText(TextUtils.isEmpty(str) ? "/" : str);
            } else {
                holder.setText(R.id.tv_other_name, StringUtils.isEmpty(drug.getSaleName()) ? "/" :  drug.getSaleName() + (StringUtils.isEmpty(drug.getDrugForm()) ? "" : drug.getDrugForm()));
            }
            // The composed name gets the same highlight treatment, driven by the second highlight
            // field.
            if (null != drug.highlightedFieldForIos2) {
                SpannableString str = HighlightUtils.highlight(ContextCompat.getColor(activity,R.color.highlight), name.toString(), drug.highlightedFieldForIos2);
                TextView textView = (TextView) holder.getView(R.id.tv_name);
                textView.setText(str);
            } else {
                holder.setText(R.id.tv_name, name.toString());
            }
            // Different prices give a range: "¥", formatted price1, " - ¥", formatted price2.
            // Equal prices show price2 alone, and when price1 is 0 the text is set to exactly
            // "¥0.00".
            String price;
            if (drug.getPrice1() != drug.getPrice2()) {
                price = "¥" + com.android.sys.utils.NumberUtils.format(drug.getPrice1()) + " - ¥" + com.android.sys.utils.NumberUtils.format(drug.getPrice2());
            } else {
                price = "¥" + com.android.sys.utils.NumberUtils.format(drug.getPrice2());
                if (drug.getPrice1() == 0)
                    price = "¥0.00";
            }
            // The literal "¥0.00" is replaced by "/" in the primary text color. A range never
            // equals that literal, so it stays red even when one bound is zero.
            if (price.equals("¥0.00")){
                price = "/";
                holder.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.ngr_textColorPrimary),
                        new int[]{R.id.tv_price});
            }else {
                holder.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.textColorRed),
                        new int[]{R.id.tv_price});
            }

            // The hospital price is always shown with a ¥ prefix, zero included.
            holder.setText(R.id.textview_hospitalPrice, "¥" + com.android.sys.utils.NumberUtils.format(drug.hospitalPrice));

            // The listener is replaced on each bind and captures this row's drug, so a reused view
            // opens the drug it currently shows.
            final View textView = holder.getView(R.id.tv_category);
            textView.setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    MedicineDetailActivity.startWithType(activity, drug, true,detailMode);
                }
            });
            holder.setText(R.id.tv_price,price);

            ImageView iv_photo = (ImageView)holder.getView(R.id.iv_photo);
            // The picture URL is pushHost, then the picture path, then the size suffix. A
            // placeholder shows while the image loads, and a separate default drawable shows if
            // loading fails.
            Glide.with(iv_photo.getContext()).load(Config.pushHost + drug.getDrugPic() + SysImageSizeConfig.Image).placeholder(R.drawable.ngr_recipe_icon_medication_default)
                    .error(R.drawable.ngr_recipe_yao_default).into(iv_photo);
        }else {
            if (null != drug.highlightedFieldForIos) {
                SpannableString str = HighlightUtils.highlight(ContextCompat.getColor(activity,R.color.highlight),drug.getSaleName(), drug.highlightedFieldForIos);
                TextView textview_name = (TextView) holder.getView(R.id.textview_name);
                textview_name.setText(str);
            } else {
                holder.setText(R.id.textview_name, drug.getSaleName());
            }
        }
        // Always returns null, for both layouts.
        return null;
    }
}
