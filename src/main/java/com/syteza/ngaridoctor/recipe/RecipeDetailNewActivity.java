/*
 * Shows one hospital prescription read-only. onCreate takes the patient and the prescription bean
 * from the launch intent, fills the header views from them, hands the bean's detail rows to a
 * RecipeDetailAdapter for the medication list, and lays a watermark view over the page. Both
 * extras must be present, because onCreate dereferences them without checks. Tapping the patient
 * block opens that patient's info page by MPI id.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.recipe.data.RecipeDetailAdapter;
import com.syteza.ngaridoctor.recipe.response.HosRecipeListResponse;

import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 电子处方单详情页
 */
public class RecipeDetailNewActivity extends SysFragmentActivity {

    private Patient patient;
    private HosRecipeListResponse.HisRecipeBean hisRecipeBean;

    private TextView nameText;
    private TextView sexText;
    private TextView ageText;
    private TextView signText;
    private TextView jobText;
    private TextView typeText;
    private TextView timeText;
    private TextView diagnosisText;
    private SysListView medicationList;

    /**
     * Puts both objects into the intent as serializable extras under "mPatient" and
     * "hisRecipeBean". onCreate reads them back by the same keys, so the keys must match on both
     * sides.
     */
    public static void start(Context context, Patient mPatient, HosRecipeListResponse.HisRecipeBean hisRecipeBean) {
        Intent intent = new Intent(context, RecipeDetailNewActivity.class);
        intent.putExtra("mPatient", mPatient);
        intent.putExtra("hisRecipeBean", hisRecipeBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_new_recipe);
        mHintView.getActionBar().setTitle("电子处方单详情");
        hisRecipeBean = (HosRecipeListResponse.HisRecipeBean) getIntent().getSerializableExtra("hisRecipeBean");
        patient = (Patient) getIntent().getSerializableExtra("mPatient");
        nameText = (TextView) findViewById(R.id.tvName);
        sexText = (TextView) findViewById(R.id.tvSex);
        ageText = (TextView) findViewById(R.id.tvAge);
        signText = (TextView) findViewById(R.id.tvSign);
        jobText = (TextView) findViewById(R.id.tvZhiye);
        typeText = (TextView) findViewById(R.id.tvType);
        timeText = (TextView) findViewById(R.id.tvTime);
        diagnosisText = (TextView) findViewById(R.id.tvZhenduan);
        medicationList = (SysListView) findViewById(R.id.lvmedication);
        setClickableItems(new int[]{R.id.llPatientInfo});

        nameText.setText(patient.getPatientName());
        // The sign label appears only for patients whose sign flag is set. GONE, rather than
        // INVISIBLE, means the label takes no layout space otherwise.
        if(patient.getSignFlag()){
            signText.setVisibility(View.VISIBLE);
        }else{
            signText.setVisibility(View.GONE);
        }
        sexText.setText(patient.getPatientSexText());
        // The birthday must be in yyyy-MM-dd form. If parsing fails, the exception is only logged,
        // age stays null, and the age view is given null text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String age=null;
        try {
            age = DateUtils.calculateAge(format.parse(patient.getBirthday()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ageText.setText(age);
        // The organ and department texts are joined with no separator between them.
        jobText.setText(hisRecipeBean.clinicOrganText+hisRecipeBean.departText);
        diagnosisText.setText(hisRecipeBean.organDiseaseName);
        String recipedate=hisRecipeBean.signDate;
        // Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value is cut to "yyyy-MM-dd
        // HH:mm". Shorter values are shown whole.
        if(hisRecipeBean.signDate.length()>=16){
            recipedate = hisRecipeBean.signDate.substring(0,16);
        }
        timeText.setText("开具时间 "+recipedate);
        // recipeType must be a numeric string. Codes 1 to 4 pick the type label, and any other
        // code leaves the type view as the layout set it.
        switch (Integer.parseInt(hisRecipeBean.recipeType)) {
            case 1:
                typeText.setText(R.string.ngr_recipe_westmedicine);
                break;
            case 2:
                typeText.setText(R.string.ngr_recipe_chinesemedicine);
                break;
            case 3:
                typeText.setText(R.string.ngr_recipe_traditional_chinese_medicine);
                break;
            case 4:
                typeText.setText(R.string.ngr_recipe_gaoyao);
                break;
        }


        // Wraps the bean's detail rows in a fresh RecipeDetailModel, which is the form
        // RecipeDetailAdapter takes.
        RecipeDetailModel model=new RecipeDetailModel();
        model.recipedetails=hisRecipeBean.detailData;
        medicationList.setAdapter(new RecipeDetailAdapter(getActivity(), model,true, false));


        // 水印
        List<String> names = new ArrayList<>();
        // The watermark list holds a single entry, the session doctor's name.
        names.add(AppSession.doctor.name);

        // The watermark view is made visible here and gets the drawable as its background.
        View v = findViewById(R.id.view_watermark);
        v.setVisibility(View.VISIBLE);
        v.setBackground(new WatermarkDrawable(this, names, -30, 13));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the patient block was registered as clickable, so it is the one id handled after
        // the base class runs.
        if (v.getId() == R.id.llPatientInfo) {
            //个人详情界面
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), false);
        }
    }
}
