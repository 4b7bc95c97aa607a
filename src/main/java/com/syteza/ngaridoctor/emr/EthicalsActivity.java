/*
 * Shows one prescription whose id arrives in the docId extra. onCreate binds views and fills six
 * fixed row labels, then loadRecipe runs RecipeDetailAction. Its success callback parses the reply
 * into recipeDetail and fills both lists, the signature images and the medicine type icon. The
 * labels are built before the request so the info adapter can pair them with the six values by
 * index. recipeDetail stays null until a successful reply, and onClick reads it to request the
 * recipe check and pass the model to the AddRecipeService that ARouter resolves.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.hintview.TextIconDrawable;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.RecipeDetailAction;
import com.syteza.ngaridoctor.emr.data.RecipeDetailAdapter;
import com.syteza.ngaridoctor.emr.data.RecipeInfoAdapter;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.GetRecipeCheckRequest;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.patient.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/emr/ethicals")
public class EthicalsActivity extends SysFragmentActivity {

    private ListView recipeInfoList;
    private ListView medicineList;
    private TextView titleView;
    private TextView medicineNameView;

    private ImageView doctorSignView;
    private ImageView medicineSignView;
    private RecipeInfoAdapter recipeInfoAdapter;
    private int docId;
    /**
     * Index-matched with recipeValues: entry i of each list forms one row of the info list, so
     * both must receive six entries in the same order.
     */
    private ArrayList<String> recipeLabels = new ArrayList<String>();
    private ArrayList<String> recipeValues = new ArrayList<String>();

    private LinearLayout backLayout;
    private ImageView medicineTypeIcon;

    /**
     * Puts the id under the docId key, the same key onCreate reads back.
     */
    public static void start(int docId, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("docId", docId);
        intent.setClass(activity, EthicalsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_ethicals);
        // Falls back to -1 when the extra is absent, and that value is passed unchanged to
        // RecipeDetailAction.
        docId = getIntent().getIntExtra("docId", -1);
        // bindViews must run before setupView, because setupView writes the title and registers
        // backLayout, and the success callback later writes to the bound views.
        bindViews();
        fillLabels();
        setupView();
    }

    /**
     * Null until processSuccess parses a reply, and onClick checks it before any use.
     */
    private RecipeDetailModel recipeDetail;

    private void setupView() {
        titleView.setText(getString(R.string.ngr_patient_emr_chufangdan));
        loadRecipe();
        // backLayout is the only view registered here, so its clicks reach onClick and, since its
        // id is not lblright, close the screen.
        setClickableItems(new View[]{backLayout});

    }

    private void loadRecipe() {
        LogUtils.e(docId+"111");
        RecipeDetailAction action = new RecipeDetailAction(this, docId);
        action.setSuccessListener(successCallback);
        action.setFailCallback(failCallback);
        action.execute();

    }

    /**
     * Handles the recipe reply. The raw text must contain the exact substring "code":200, or the
     * reply is ignored with no message. Otherwise the body object is pulled out with org.json,
     * turned back into a string and read by Jackson into RecipeDetailModel.
     */
    private RequestSuccessListener successCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            LogUtils.e(response.result+"111");
            ObjectMapper mapper = Config.jsonMapper;
            if ((response.result).indexOf("\"code\":200") != -1) {
                try {

                    JSONObject jsonObject = new JSONObject(response.result).getJSONObject("body");
                    recipeDetail = mapper.readValue(jsonObject.toString(), RecipeDetailModel.class);

                    if (recipeDetail != null) {
                        Recipe recipe = recipeDetail.recipe;
                        // A model without a recipe returns quietly, with no rows and no toast.
                        // recipeDetail still holds the model, so onClick's check on recipe blocks
                        // the check request.
                        if (recipe == null) {
                            return;
                        }


                        // The order must match fillLabels: the doctor text pairs with the first
                        // label and the memo with the sixth.
                        recipeValues.add(recipe.getDoctorText());
                        recipeValues.add(recipe.getDepartText());
                        recipeValues.add(recipe.getClinicOrganText());
                        recipeValues.add(recipe.getCreateDate());
                        recipeValues.add(recipe.getOrganDiseaseName());
                        recipeValues.add(recipe.getMemo());
                        recipeInfoAdapter = new RecipeInfoAdapter(EthicalsActivity.this, recipeLabels, recipeValues);
                        recipeInfoList.setAdapter(recipeInfoAdapter);
                        List<Recipedetail> recipedetails = recipeDetail.recipedetails;
                        // The medicine adapter gets the model's recipedetails list as parsed, with
                        // no filtering or copying here.
                        RecipeDetailAdapter recipeDetailAdapter = new RecipeDetailAdapter(EthicalsActivity.this, recipedetails);

                        medicineList.setAdapter(recipeDetailAdapter);

                        // Three cases for the checker. With no checker text, the name view is
                        // hidden but keeps its space (INVISIBLE). With a sign image path, the
                        // image is shown and the name view is removed (GONE). Otherwise the
                        // checker text is shown as plain text.
                        if (StringUtils.isEmpty(recipeDetail.recipe.getCheckerText())) {
                            medicineNameView.setVisibility(View.INVISIBLE);
                        } else {
                            if (!StringUtils.isEmpty(recipeDetail.checkerSignImg)) {
                                medicineSignView.setVisibility(View.VISIBLE);
                                medicineNameView.setVisibility(View.GONE);
                                // A rounded-rectangle drawable that draws the checker's name
                                // stands in as Glide's placeholder while the sign image loads.
                                TextIconDrawable iconImage = TextIconDrawable.builder()
                                        .beginConfig()
                                        .fontSize(DensityUtils.dp2px(26.0F))
                                        .textColor(Color.parseColor("#ff950c"))
                                        .borderColor(Color.parseColor("#ff950c"))
                                        .withBorder(DensityUtils.dpToPxRounded(1.0F))
                                        .endConfig()
                                        .buildRoundRect(recipeDetail.recipe.getCheckerText(), Color.parseColor("#FFFFFF"), DensityUtils.dpToPxRounded(8.0F));
                                // The URL is Config.pushHost followed by the stored image path and
                                // then the SysImageSizeConfig.Image string as a suffix.
                                Glide.with(EthicalsActivity.this)
                                        .load(Config.pushHost + recipeDetail.checkerSignImg + SysImageSizeConfig.Image.toString())
                                        .placeholder(iconImage)
                                        .into(medicineSignView);
                            } else {
                                medicineNameView.setVisibility(View.VISIBLE);
                                medicineNameView.setText(recipeDetail.recipe.getCheckerText());
                            }
                        }
                        // The doctor placeholder uses the prescribing doctor's name from
                        // recipe.getDoctorText(). When there is no doctor sign image,
                        // doctorSignView keeps its layout visibility.
                        if (!StringUtils.isEmpty(recipeDetail.doctorSignImg)) {
                            doctorSignView.setVisibility(View.VISIBLE);
                            TextIconDrawable iconImage = TextIconDrawable.builder()
                                    .beginConfig()
                                    .fontSize(DensityUtils.dp2px(26.0F))
                                    .textColor(Color.parseColor("#ff950c"))
                                    .borderColor(Color.parseColor("#ff950c"))
                                    .withBorder(DensityUtils.dpToPxRounded(1.0F))
                                    .endConfig()
                                    .buildRoundRect(recipe.getDoctorText(), Color.parseColor("#FFFFFF"), DensityUtils.dpToPxRounded(8.0F));
                            Glide.with(EthicalsActivity.this)
                                    .load(Config.pushHost + recipeDetail.doctorSignImg + SysImageSizeConfig.Image.toString())
                                    .placeholder(iconImage)
                                    .into(doctorSignView);
                        }
                        // Picks the icon by comparing the recipe type text with three string
                        // resources. Text that matches none of them, or a null type, leaves the
                        // icon as the layout set it.
                        if (getResources().getString(R.string.ngr_patient_emr_zhongyao).equals(recipe.getRecipeTypeText())) {
                            medicineTypeIcon.setImageDrawable(ContextCompat.getDrawable(EthicalsActivity.this, R.drawable.ngr_patient_zhongyao));
                        } else {
                            if (getResources().getString(R.string.ngr_patient_emr_xiyao).equals(recipe.getRecipeTypeText())) {
                                medicineTypeIcon.setImageDrawable(ContextCompat.getDrawable(EthicalsActivity.this, R.drawable.ngr_patient_xiyao));
                            } else {
                                if (getResources().getString(R.string.ngr_patient_emr_zhongchengyao).equals(recipe.getRecipeTypeText()))
                                    medicineTypeIcon.setImageDrawable(ContextCompat.getDrawable(EthicalsActivity.this, R.drawable.ngr_patient_xichengyao));
                            }
                        }
                    } else {
                        ToastHolder.ToastUtil.show(getResources().getString(R.string.ngr_patient_emr_shujuweikong), Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private FailCallback failCallback = new FailCallback() {

        @Override
        public void processFail(int errorCode, String msg) {
        }
    };

    /**
     * Every id looked up here must exist in the layout set in onCreate, because the fields are
     * used without null checks.
     */
    private void bindViews() {
        recipeInfoList = (ListView) findViewById(R.id.lv_content);
        medicineList = (ListView) findViewById(R.id.lv_medice);
        titleView = (TextView) findViewById(R.id.lblcenter);
        medicineNameView = (TextView) findViewById(R.id.tv_medicinename);
        medicineSignView = (ImageView) findViewById(R.id.ivMedicineSign);
        doctorSignView = (ImageView) findViewById(R.id.ivDoctorsign);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        medicineTypeIcon = (ImageView) findViewById(R.id.iv_medicinetype);

    }

    /**
     * Six labels in a fixed order, which processSuccess mirrors when it adds values.
     */
    private void fillLabels() {
        recipeLabels.add(getString(R.string.ngr_patient_emr_kaifangyisheng));
        recipeLabels.add(getString(R.string.ngr_patient_emr_kaifangkeshi));
        recipeLabels.add(getString(R.string.ngr_patient_emr_jiuzhenyiyuan));
        recipeLabels.add(getString(R.string.ngr_patient_emr_kaifangshijian));
        recipeLabels.add(getString(R.string.ngr_patient_emr_zhenduan));
        recipeLabels.add(getString(R.string.ngr_patient_emr_zhenduanbeizhu));
    }

    /**
     * A click on the lblright view starts the check flow. Any other click that reaches here closes
     * the screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.lblright) {
            // Does nothing until a reply containing a recipe has been parsed.
            if (recipeDetail != null && recipeDetail.recipe != null) {
                LoadingDialog.show(this);
                GetRecipeCheckRequest request = new GetRecipeCheckRequest();
                // The check request is keyed by the recipe id of the loaded model.
                request.recipeId = recipeDetail.recipe.getRecipeId();
                RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        // The loading dialog is dismissed on both outcomes, and on failure nothing
                        // else happens.
                        LoadingDialog.dismiss();
                        if (response != null) {
                            // A non-null reply replaces the model's medicine list, and a null
                            // reply empties the existing list. In either case the updated model is
                            // passed on.
                            recipeDetail.recipedetails = (List<Recipedetail>) response;
                        } else {
                            recipeDetail.recipedetails.clear();
                        }
                        // When ARouter returns no AddRecipeService, the tap ends once the dialog
                        // is closed.
                        AddRecipeService service = ARouter.getInstance().navigation(AddRecipeService.class);
                        if (service != null) {
                            service.startActivity(EthicalsActivity.this.getActivity(), recipeDetail, false);
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LoadingDialog.dismiss();
                    }
                });
            }
        } else {
            finish();
        }

    }
}
