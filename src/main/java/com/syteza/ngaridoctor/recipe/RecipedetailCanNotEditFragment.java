/*
 * Shows a recipe read-only. On each start it reads a RecipeDetailModel stored in preferences and
 * fills the organ, diagnosis, type, memo and patient rows from it. Recipes of type 1 or 2 are
 * listed through MedicineListAdapter with an audit-issues section below; every other type gets a
 * two-column grid of herbal items plus usage rows. The loaded model, the patient and the recipe
 * type are kept in fields that later steps, the click handler and the refresh event all read, so
 * bindViews must run in onCreateView before onStart loads the data. Child recipes get a light
 * green background and their own type icon.
 */
package com.syteza.ngaridoctor.recipe;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysListView;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.http.model.AuditMedicineIssuesBean;
import com.syteza.ngaridoctor.http.model.Medicines;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.recipe.data.MedicineListAdapter;

import eh.entity.base.DrugList;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecipedetailCanNotEditFragment extends SysFragment {

    private LinearLayout patientInfoLayout;
    private TextView patientNameText;
    private TextView organText;
    private TextView diagnosisText;
    private SysListView medicationListView;
    private TextView medicineTypeText;
    private TextView signText;
    private RecipeDetailModel recipeDetail;
    /**
     * 处方类型
     */
    private int recipeType = 1;
    /**
     * Overwritten from the loaded model in fillRecipeInfo on every start.
     */
    private List<Recipedetail> recipedetails = new ArrayList<>();
    private Patient patient;
    private ImageView recipeTypeImage;
    private TextView remarkText;
    private RecyclerView chineseMedicineRecyclerView;
    private BaseRecyclerViewAdapter<Recipedetail> chineseMedicineAdapter;
    private TextView useNumText;
    private TextView useTypeText;
    private TextView useMemoText;
    private TextView copyNumText;
    private View canEditLayout;
    private View useNumLayout;
    private View useTypeLayout;
    private View copyNumLayout;
    private LinearLayout contentLayout;
    private TextView guardianText;
    private RecyclerView daozhenRecyclerView;
    private TextView titleText;
    private View divider;
    private TextView resultText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. Every view field stays null until bindViews runs here, and
        // loadRecipeDetail in onStart writes into those fields.
        View view = inflater.inflate(R.layout.ngr_recipe_fragment_recipedetailnoedit, null);
        bindViews(view);
        return view;
    }

    /**
     * 绑定界面
     */
    private void bindViews(View view) {
        patientInfoLayout = (LinearLayout) view.findViewById(R.id.llPatientInfo);
        ageText = (TextView) view.findViewById(R.id.tv_age);
        sexText = (TextView) view.findViewById(R.id.tv_sex);
        patientNameText = (TextView) view.findViewById(R.id.tv_patientName);
        organText = (TextView) view.findViewById(R.id.lblorgan);
        diagnosisText = (TextView) view.findViewById(R.id.lblzhenduan);
        saveButton = (TextView) view.findViewById(R.id.btn_save);
        medicationListView = (SysListView) view.findViewById(R.id.lvmedication);
        medicineTypeText = (TextView) view.findViewById(R.id.lblmedicinetype);
        // Clicks on the patient row go through mNoDoubleClickListener; the onClick override below
        // reacts to this row's id.
        patientInfoLayout.setOnClickListener(mNoDoubleClickListener);
        signText = (TextView) view.findViewById(R.id.tv_msign);
        recipeTypeImage = (ImageView) view.findViewById(R.id.ivType);
        remarkText = (TextView) view.findViewById(R.id.textview_recipe_remark);
        chineseMedicineRecyclerView = (RecyclerView) view.findViewById(R.id.mRecylerView);
        canEditLayout = view.findViewById(R.id.layout_canedit);
        useNumText = (TextView) view.findViewById(R.id.textview_use_num);
        useTypeText = (TextView) view.findViewById(R.id.textview_use_type);
        useMemoText = (TextView) view.findViewById(R.id.textview_use_memo);
        copyNumText = (TextView) view.findViewById(R.id.textview_copy_num);
        useNumLayout = view.findViewById(R.id.linearLayout_use_num);
        useTypeLayout = view.findViewById(R.id.linearLayout_usetype);
        copyNumLayout = view.findViewById(R.id.linearLayout_copy_num);
        contentLayout = (LinearLayout) view.findViewById(R.id.llContent);
        guardianText = (TextView) view.findViewById(R.id.tvGuardian);
        daozhenRecyclerView = (RecyclerView)view.findViewById(R.id.recylerview_daozhen);
        titleText = (TextView)view.findViewById(R.id.textview_title);
        divider = view.findViewById(R.id.view_line);
        resultText = (TextView)view.findViewById(R.id.textview_result);
    }
    /**
     * Rebuilds the audit section from the model held since the last onStart; it does not reload
     * the model.
     */
    public void onEventMainThread(RecipeDetailActivity.RecipeRefreshEvent event) {
        showAuditIssues();
    }
    /**
     * The audit section is shown only when the model has at least one medicine. If the first
     * medicine has no audit issue list, only that medicine's remark is shown as plain text.
     * Otherwise the text is hidden and a vertical list of all medicines is built, each with its
     * issue rows. Only the first medicine decides which form is used.
     */
    private void showAuditIssues(){

        if(recipeDetail.medicines!=null&&recipeDetail.medicines.size()!=0) {
            titleText.setVisibility(View.VISIBLE);
            if (recipeDetail.medicines.get(0).auditMedicineIssues == null) {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(recipeDetail.medicines.get(0).remark);
            } else {
                resultText.setVisibility(View.GONE);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                daozhenRecyclerView.setLayoutManager(manager);
                BaseRecyclerViewAdapter<Medicines> adapter = new BaseRecyclerViewAdapter<Medicines>(recipeDetail.medicines, R.layout.ngr_recipe_item_yushen) {
                    @Override
                    public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH vh, int position, Medicines o) {
                        return bindMedicineItem(vh, position, o);
                    }

                    public ArrayList<Integer> bindMedicineItem(VH vh, int position, Medicines medicines) {
                        vh.setText(R.id.textview_medicine, medicines.name);
                        LinearLayout linearLayout = (LinearLayout) vh.getView(R.id.ll_parent);
                        // Item views are recycled, so rows added for an earlier medicine are
                        // removed first. Only children tagged with ll_parent are dropped, which
                        // leaves the layout's own views in place. Walking backwards keeps the
                        // indexes valid while removing.
                        for (int i = linearLayout.getChildCount() - 1; i >= 0; i--) {
                            if (linearLayout.getChildAt(i).getTag(R.id.ll_parent) != null) {
                                linearLayout.removeViewAt(i);
                            }
                        }
                        if(medicines.auditMedicineIssues!=null) {
                            for (AuditMedicineIssuesBean bean : medicines.auditMedicineIssues) {
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_ll_add, null);
                                TextView textView = (TextView) view.findViewById(R.id.textview_first);
                                // The level is wrapped in square brackets in the first text, and
                                // the issue detail goes into the second text.
                                textView.setText("[".concat(bean.lvl).concat("]"));
                                TextView textView2 = (TextView) view.findViewById(R.id.textview_second);
                                textView2.setText(bean.detail);
                                // The tag marks this row as added, so the cleanup loop above
                                // removes it on the next bind.
                                view.setTag(R.id.ll_parent, Boolean.TRUE);
                                linearLayout.addView(view);
                            }
                        }
                        return null;
                    }
                };
                daozhenRecyclerView.setAdapter(adapter);
            }
        }

    }

    /**
     * Walks only the direct children of the content layout. For a child recipe, a RelativeLayout
     * with more than three children has each of its own children tinted rather than itself; for
     * example, one with four children gets four tinted views. Any other direct child is tinted
     * itself. Non-child recipes set each direct child to white.
     */
    public void refreshChildRecipeBackground(){
        // 儿童处方使用浅绿色背景
        for (int i =0; i<contentLayout.getChildCount();i++){
            if(recipeDetail.childRecipeFlag){
                if(contentLayout.getChildAt(i) instanceof RelativeLayout&&((RelativeLayout)contentLayout.getChildAt(i)).getChildCount()>3){
                    for(int j =0; j<((RelativeLayout)contentLayout.getChildAt(i)).getChildCount(); j++){
                        ((RelativeLayout)contentLayout.getChildAt(i)).getChildAt(j).setBackgroundColor(Color.parseColor("#EEFFF2"));
                    }
                }else {
                    contentLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#EEFFF2"));
                }
            }else {
                contentLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment reloads the model and rebuilds the
        // adapters.
        loadRecipeDetail();
    }


    private void loadRecipeDetail() {
        // Reads the model saved under the RecipeDetailActivity class name and the RECIPE_DETAIL
        // key; the rest of the fragment reads this field.
        recipeDetail = (RecipeDetailModel) PrefsWriter.get(RecipeDetailActivity.class.getName(), PrefKeys.RECIPE_DETAIL,
                RecipeDetailModel.class);
        patient = recipeDetail.patient;
        fillRecipeInfo();
        refreshChildRecipeBackground();
        if(recipeDetail.childRecipeFlag){
            recipeTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ngr_recipe_ertong));
        }else{
            recipeTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ngr_recipe_putong));
        }
        try{
            if(recipeDetail.guardian != null){
                guardianText.setVisibility(View.VISIBLE);
                // Sex "1" gives 男 and any other value gives 女. A NullPointerException while
                // building this text, such as one from a null sex, is caught below. The label has
                // already been made visible by then.
                guardianText.setText("监护人：" + recipeDetail.guardian.name+ " "+(recipeDetail.guardian.sex.equals("1")?"男":"女")+" "+recipeDetail.guardian.age+"岁");
            }
        }catch (NullPointerException e){

        }
    }

    /**
     * Copies recipe fields into the header texts and picks the medicine display from the status
     * and recipe type. It then sets the list click handler and fills the patient row.
     */
    private void fillRecipeInfo() {
        recipedetails = recipeDetail.recipedetails;
        recipeType = recipeDetail.recipe.getRecipeType();
        organText.setText(recipeDetail.recipe.getClinicOrganText() + " " + recipeDetail.recipe.getDepartText());
        diagnosisText.setText(recipeDetail.recipe.getOrganDiseaseName());
        medicineTypeText.setText(recipeDetail.recipe.getRecipeTypeText());
        remarkText.setText(recipeDetail.recipe.getMemo());
        int status = recipeDetail.recipe.getStatus();
        // Statuses 4 to 7 pass true to the adapter, plus whether a checker text exists. Statuses
        // 12 to 15 pass false for both flags, and any other status passes true and false. For
        // types other than 1 and 2 the status makes no difference, because every branch shows the
        // herbal grid.
        switch (status){
            case 4:
            case 5:
            case 6:
            case 7:
                if(recipeType == 1 || recipeType == 2){
                    // An empty checker text selects false for the last adapter flag; for example,
                    // status 5 with a checker set gives the flags true, true.
                    if(StringUtils.isEmpty(recipeDetail.recipe.getCheckerText())) {
                        medicationListView.setAdapter(new MedicineListAdapter(getActivity(), recipeDetail, true,false));
                    }else{
                        medicationListView.setAdapter(new MedicineListAdapter(getActivity(), recipeDetail, true,true));
                    }
                    showAuditIssues();
                } else{
                    showChineseMedicineRecipe();
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                if(recipeType == 1 || recipeType == 2){
                    medicationListView.setAdapter(new MedicineListAdapter(getActivity(), recipeDetail, false,false));
                    showAuditIssues();
                } else{
                    showChineseMedicineRecipe();
                }
                break;
            default:
                if(recipeType == 1 || recipeType == 2) {
                    medicationListView.setAdapter(new MedicineListAdapter(getActivity(), recipeDetail, true,false));
                    showAuditIssues();
                }else{
                    showChineseMedicineRecipe();
                }
                break;
        }
        medicationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrugList drugList = new DrugList();
                // The tapped row's position indexes recipeDetail.recipedetails directly, so the
                // list rows must follow the same order. Only the drug id is copied into the
                // DrugList that is passed on.
                drugList.setDrugId(recipeDetail.recipedetails.get(position).getDrugId());
                MedicineDetailActivity.start(getActivity(), drugList, false);
            }
        });
        fillPatientInfo();
    }

    /**
     * Shows the usage block for herbal recipes. Type 4 hides the use-count, use-path and
     * copy-count rows but keeps the memo row. Items are laid out two per row.
     */
    private void showChineseMedicineRecipe() {
        canEditLayout.setVisibility(View.VISIBLE);
        if(recipeType == 4){
            useNumLayout.setVisibility(View.GONE);
            useTypeLayout.setVisibility(View.GONE);
            copyNumLayout.setVisibility(View.GONE);
        }
        GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
        chineseMedicineRecyclerView.setLayoutManager(manager);
        chineseMedicineAdapter = new BaseRecyclerViewAdapter<Recipedetail>(recipeDetail.recipedetails, R.layout.ngr_recipe_item_chinese_medicine_recipe) {
            @Override
            public ArrayList bindDataToView(VH vh, int position, Recipedetail o) {
                return bindRecipeItem(vh,position,o);
            }
            public ArrayList<Integer> bindRecipeItem(VH vh, int position, final Recipedetail recipedetail) {
                TextView medicineName = (TextView) vh.getView(R.id.textview_medicinename);
                TextView textView = (TextView) vh.getView(R.id.textview_use);
                // 名称较长时只显示前两个字和最后一个字
                if(recipedetail.getDrugName().length()>=4) {
                    // For example, a five-character name becomes its first two characters, then
                    // "...", then its last character; names of three or fewer characters are shown
                    // whole.
                    medicineName.setText(recipedetail.getDrugName().substring(0, 2) + "..." + recipedetail.getDrugName().substring(recipedetail.getDrugName().length() - 1, recipedetail.getDrugName().length()));
                }else{
                    medicineName.setText(recipedetail.getDrugName());
                }
                TextView useType = (TextView) vh.getView(R.id.textview_usetype);
                // The cast drops any fraction, so a dose of 2.5 with unit U shows as "2U".
                textView.setText((int)recipedetail.getUseDose()+recipedetail.getDrugUnit());
                if(!StringUtils.isEmpty(recipedetail.getMemo())){
                    // A memo is wrapped in parentheses. An empty memo clears the text, so a
                    // recycled item keeps no old memo.
                    useType.setText("("+recipedetail.getMemo()+")");
                }else{
                    useType.setText("");
                }
                return null;
            }
        };
        useNumText.setText(recipeDetail.recipe.tcmUsingRate);
        useMemoText.setText(recipeDetail.recipe.recipeMemo);
        useTypeText.setText(recipeDetail.recipe.tcmUsePathways);
        // The copy count is followed by 剂; for example, 3 shows as 3剂.
        copyNumText.setText(recipeDetail.recipe.getCopyNum()+"剂");
        chineseMedicineRecyclerView.setAdapter(chineseMedicineAdapter);
    }

    private TextView ageText;
    private TextView sexText;
    private TextView saveButton;

    /**
     * 填充患者信息
     */
    private void fillPatientInfo() {
        // With no patient, the row is left as laid out and none of the texts below are set.
        if (patient != null) {
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientNameText.setText(patient.getPatientName());
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
            if (patient.getSignFlag()) {
                signText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the sign label's space, so the row does not shift.
                signText.setVisibility(View.INVISIBLE);
            }

            try {
                // The birthday must be in yyyy-MM-dd form. If parsing or age calculation throws,
                // the trace is printed and the age text keeps its previous value.
                Date d = dfs.parse(patient.getBirthday());
                String strAge = DateUtils.calculateAge(d);
                ageText.setText(strAge);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Comparing from the literal also handles a null sex, which falls to the woman string
            // like any value other than "1".
            if ("1".equals(patient.getPatientSex())) {
                sexText.setText(R.string.ngr_recipe_addrecipe_man);
            } else {
                sexText.setText(R.string.ngr_recipe_addrecipe_woman);
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.llPatientInfo) {
            // Opens the patient info screen with the current patient's getMpiId value and false.
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), false);
        }

    }

    @Override
    protected void init(Object arg) {

    }

}
