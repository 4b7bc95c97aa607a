/*
 * Recycler adapter for a patient's electronic prescriptions. Each row shows patient details (name,
 * tags, sex, age, avatar) plus the recipe's time, status tip, drug names and type label. Tapping a
 * row opens that recipe's detail screen. Tapping the history link opens the patient's recipe
 * history. The row at selectedPosition gets a top margin, but only when its recipe status is 1.
 * The row's original layout params are cached in a view tag, so recycled rows can be restored.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.recipe.response.RecipeAndPatient;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.recipe.MixHistoryRecipeActivity;
import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.RecipeDetailActivity;

import eh.entity.cdr.Recipe;
import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 患者详情界面电子处方列表数据适配器
 */


public class EPrescribingAdapter extends BaseRecyclerViewAdapter {
    private ArrayList<RecipeAndPatient> recipeAndPatients = null;
    private Context context;
    /**
     * Fixed at construction. Only the row at this index can receive the extra top margin.
     */
    private int selectedPosition;
    /**
     * Scratch fields, overwritten on every bind. They are valid only inside bindRecipeView.
     */
    private Patient currentPatient;
    private Recipe currentRecipe;


    public EPrescribingAdapter(ArrayList<RecipeAndPatient> recipeAndPatients, Context context, int selectedPosition) {
        super(recipeAndPatients, R.layout.ngr_recipe_item_eprescribing);
        this.recipeAndPatients = recipeAndPatients;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return bindRecipeView(holder, position, (RecipeAndPatient) item);
    }


    /**
     * 绑定电子处方列表中的数据
     *
     * @param viewHolder viewHolder
     * @param position   处方列表的index
     * @param item       存放每个处方里的信息
     */
    public ArrayList<Integer> bindRecipeView(VH viewHolder, final int position, RecipeAndPatient item) {
        final LinearLayout layoutItem = viewHolder.getView(R.id.layout_item);
        //头部
        final TextView lblPatientName = viewHolder.getView(R.id.lblpatientname); //患者姓名
        final TagFlowLayout llTag = viewHolder.getView(R.id.lltag); //标签
        final TextView lblTime = viewHolder.getView(R.id.lbltime); //日期
        final TextView lblType = viewHolder.getView(R.id.lbltype); //待发送等
        //患者信息
        final TextView imgSex = viewHolder.getView(R.id.imgsex);//性别
        final LinearLayout llsexbackground = viewHolder.getView(R.id.llsexbackground);
        final ImageView imgPatient = viewHolder.getView(R.id.imgPatient);//患者的图片
        final TextView ivRecipeType = viewHolder.getView(R.id.ivRecipeType);//中医?西医?..

        final TextView txtvHistory = viewHolder.getView(R.id.textview_histoy);//查看历史处方
        final TextView txtvAge = viewHolder.getView(R.id.lblage); //岁数
        //药品信息
        final TextView txtvMedicineName = viewHolder.getView(R.id.textview_medicine);//药品名称


        // Reads from the adapter's own list by position rather than using the item parameter.
        RecipeAndPatient recipeAndPatient = recipeAndPatients.get(position);
        currentPatient = recipeAndPatient.getPatient();
        currentRecipe = recipeAndPatient.getRecipe();
        if (currentPatient != null) {
            //设置患者的名字
            lblPatientName.setText(currentPatient.getPatientName());
            //设置标签
            PublicTagHelper.showStringTags(llTag, currentPatient.getLabelNames());
            //设置性别
            String sex = "1".equals(currentPatient.getPatientSex()) ? "男" : "女";
            imgSex.setText(sex);
            //求年龄
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String age = null;
            try {
                // Birthday must be in yyyy-MM-dd format. A ParseException leaves age null, so the
                // age text is blank.
                age = DateUtils.calculateAge(sdf.parse(currentPatient.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            txtvAge.setText(age == null ? "" : age + "岁");
            //设置日期
            lblTime.setText(currentRecipe != null ? DateUtils.format(currentRecipe.getRecipeShowTime(), "yyyy-MM-dd HH:mm") : "");
            PatientAvatarLoader.loadPatientAvatar(context, currentPatient, imgPatient);
        }

        txtvHistory.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                //点击历史处方，跳转到历史处方列表
                MixHistoryRecipeActivity.start(context, recipeAndPatients.get(position).getPatient());

            }
        });

        if (currentRecipe != null) {
            //订单状态
            lblType.setText(currentRecipe.showTip);
            //根据index进入处方详情页
            layoutItem.setTag(R.id.tag_position, position);
            layoutItem.setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View view) {
                    // String.valueOf then parseInt turns the stored Integer tag back into an int
                    // index.
                    int index = Integer.parseInt(String.valueOf(view.getTag(R.id.tag_position)));
                    openRecipeDetail(index);
                }
            });
            //显示药品名称
            txtvMedicineName.setText("药品名称:" + currentRecipe.getRecipeDrugName());

            // Caches the layout's original params once per view, under the layout's own id as tag
            // key, before any margin change.
            if (layoutItem.getTag(R.id.layout_item) == null) {
                layoutItem.setTag(R.id.layout_item, layoutItem.getLayoutParams());
            }
            // Example: selectedPosition 2 with status 1 gives row 2 a space_20 top margin. Every
            // other row, including a recycled view that once was row 2, gets its cached params
            // back.
            if (selectedPosition == position && currentRecipe.getStatus() == 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_20), 0, 0);
                layoutItem.setLayoutParams(layoutParams);
            } else {
                layoutItem.setLayoutParams((ViewGroup.LayoutParams) layoutItem.getTag(R.id.layout_item));
            }
            //处方单类型
            switch (currentRecipe.getRecipeType()) {
                case 1://西药
                    ivRecipeType.setText(R.string.ngr_recipe_westmedicine);
                    break;
                case 2://中成药
                    ivRecipeType.setText(R.string.ngr_recipe_chinesemedicine);
                    break;
                case 3://中药
                    ivRecipeType.setText(R.string.ngr_recipe_traditional_chinese_medicine);
                    break;
                case 4://膏药
                    ivRecipeType.setText(R.string.ngr_recipe_gaoyao);
                    break;
                default:
                    break;
            }

        }
        return null;
    }

    /**
     * 点击处方item,跳转到处方详情
     *
     * @param position 处方列表的index
     */
    private void openRecipeDetail(int position) {
        // Looks the recipe up by index in the adapter list and opens its detail screen by recipe
        // id.
        RecipeDetailActivity.startRecipeDetail(context, recipeAndPatients.get(position).getRecipe().getRecipeId());
    }
}
