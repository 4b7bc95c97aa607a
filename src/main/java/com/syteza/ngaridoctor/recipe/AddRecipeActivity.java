/*
 * Builds a prescription and saves it. Patient, diagnoses and drugs come from picker screens that
 * post their choice over EventBus to the onEventMainThread handlers, so the activity registers in
 * onCreate and unregisters in onDestroy. An earlier recipe passed as "model" prefills the lists
 * through fillFrom. submit checks the input, joins the diagnoses into "；"-separated name and code
 * strings, turns each drug into a Recipedetail and sends SaveRecipeRequest. On success it posts
 * RecipeSavedEvent and opens the saved recipe.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.recipe.data.DrugListAdapter;
import com.syteza.ngaridoctor.utils.JsonParse;

import de.greenrobot.event.EventBus;

import eh.entity.base.Diseas;
import eh.entity.base.DrugList;
import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a new prescription: patient, diagnoses (up to 5), drugs with their usage (up to 5) and a
 * memo. Submitting saves it and opens its detail, where it is reviewed and signed.
 */
@Route(path = "/recipe/addrecipe")
public class AddRecipeActivity extends SysFragmentActivity {
    /**
     * Sent with the save, written into the recipe JSON, and passed to the drug pickers and the
     * common recipe screen.
     */
    private static final int RECIPE_TYPE = 1;
    /**
     * Null until chosen; submit refuses to save without it.
     */
    private Patient patient;
    /**
     * Diagnoses in display and save order. onClick and the Diseas handler keep it at 5 or fewer.
     */
    private final ArrayList<Diseas> diseases = new ArrayList<>();
    /**
     * Drugs with their usage, matched by drug id. Adds stop at 5, but fillFrom copies every detail
     * of a prefilled recipe.
     */
    private final ArrayList<DrugList> drugs = new ArrayList<>();
    /**
     * Organ whose diagnoses and drugs are offered. It is the doctor's organ, or 0 when that is
     * null, and a prefilled recipe's clinic organ replaces it.
     */
    private int organId;
    private TextView patientText;
    private TextView diagnosisText;
    private ListView drugListView;
    private EditText memoEdit;

    public static void openAddRecipe(Activity activity, boolean hasChecked) {
        activity.startActivity(new Intent(activity, AddRecipeActivity.class).putExtra("hasChecked", hasChecked));
    }

    public static void openAddRecipe(Activity activity, Patient patient, boolean isGeneral, boolean isEdit) {
        activity.startActivity(new Intent(activity, AddRecipeActivity.class).putExtra("patient", patient)
                .putExtra("isGeneral", isGeneral).putExtra("isEdit", isEdit));
    }

    public static void openAddRecipe(Activity activity, Patient patient, boolean isGeneral, boolean isEdit, String intention) {
        activity.startActivity(new Intent(activity, AddRecipeActivity.class).putExtra("patient", patient)
                .putExtra("isGeneral", isGeneral).putExtra("isEdit", isEdit).putExtra("intention", intention));
    }

    public static void openAddRecipe(Activity activity, Patient patient, boolean isGeneral, boolean isEdit, String intention, int isCommonUse, int copyHistoryRecipeId) {
        activity.startActivity(new Intent(activity, AddRecipeActivity.class).putExtra("patient", patient)
                .putExtra("isGeneral", isGeneral).putExtra("isEdit", isEdit).putExtra("intention", intention)
                .putExtra("isCommonUse", isCommonUse).putExtra("copyHistoryRecipeId", copyHistoryRecipeId));
    }

    /**
     * Delegates to start, so isScan arrives as the "reissue" extra.
     */
    public static void openAddRecipe(Activity activity, RecipeDetailModel model, boolean isScan) {
        start(activity, model, isScan);
    }

    /**
     * Opens with the patient, diagnoses and drugs of an earlier recipe (reissue or continue).
     */
    public static void start(Activity activity, RecipeDetailModel model, boolean reissue) {
        activity.startActivity(new Intent(activity, AddRecipeActivity.class).putExtra("model", model).putExtra("reissue", reissue));
    }

    public static void start(Activity activity, RecipeDetailModel model, boolean reissue, boolean continued) {
        activity.startActivity(new Intent(activity, AddRecipeActivity.class).putExtra("model", model)
                .putExtra("reissue", reissue).putExtra("continued", continued));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_addrecipe);
        patientText = findView(R.id.tv_patientName);
        diagnosisText = findView(R.id.lblzhenduan);
        drugListView = findView(R.id.lvmedication);
        memoEdit = findView(R.id.edittext_remark);
        setClickableItems(R.id.llback, R.id.llPatientInfo, R.id.llzhenduan, R.id.lladdmedicine, R.id.textview_submit, R.id.textview_common);
        // Tapping a listed drug reopens its usage editor with the entry already in the list, so
        // its written usage comes back for editing.
        drugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddMedicineActivity.start(AddRecipeActivity.this, drugs.get(position), RECIPE_TYPE, organId, 3);
            }
        });
        // A long press removes the drug at once, with no confirmation, and rebuilds the list.
        drugListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                drugs.remove(position);
                showDrugs();
                return true;
            }
        });
        // organ is a nullable Integer, and unboxing null would throw, hence the 0 fallback.
        organId = AppSession.doctor.organ == null ? 0 : AppSession.doctor.organ;
        patient = (Patient) getIntent().getSerializableExtra("patient");
        // fillFrom runs after the "patient" extra is read, so a model's patient wins over that
        // extra.
        RecipeDetailModel model = (RecipeDetailModel) getIntent().getSerializableExtra("model");
        if (model != null) {
            fillFrom(model);
        }
        // The views are drawn after prefilling, so they show the model's content or the empty
        // prompts.
        showPatient();
        showDiagnoses();
        showDrugs();
        // Events posted before registering are not received; the screen hears only pickers it
        // opens afterwards.
        EventBus.getDefault().register(this);
    }

    /**
     * Splits the saved diagnosis names and ICD-10 codes on the full-width "；" and pairs them by
     * position. For example, names "A；B" with codes "X" give A with X and B with no code. Each
     * recipe detail becomes a DrugList carrying its usage, so it can be edited and submitted
     * again.
     */
    private void fillFrom(RecipeDetailModel model) {
        patient = model.patient;
        if (model.recipe != null) {
            // Only a recipe that names a clinic organ replaces the doctor's organ.
            if (model.recipe.getClinicOrgan() != null) {
                organId = model.recipe.getClinicOrgan();
            }
            if (!StringUtils.isEmpty(model.recipe.getOrganDiseaseName())) {
                String[] names = model.recipe.getOrganDiseaseName().split("；");
                String[] codes = StringUtils.isEmpty(model.recipe.getOrganDiseaseId()) ? new String[0] : model.recipe.getOrganDiseaseId().split("；");
                for (int i = 0; i < names.length; i++) {
                    Diseas diseas = new Diseas();
                    diseas.setDiseasName(names[i]);
                    diseas.setIcd10(i < codes.length ? codes[i] : null);
                    diseases.add(diseas);
                }
            }
        }
        if (model.recipedetails != null) {
            for (Recipedetail detail : model.recipedetails) {
                DrugList drug = new DrugList();
                drug.setDrugId(detail.getDrugId());
                drug.setDrugName(detail.getDrugName());
                drug.setDrugForm(detail.getDrugForm());
                drug.setDrugSpec(detail.getDrugSpec());
                drug.setUnit(detail.getDrugUnit());
                drug.organDrugCode = detail.getOrganDrugCode();
                drug.pack = detail.pack;
                drug.setUseDose(detail.getUseDose());
                drug.setUseDoseUnit(detail.getUseDoseUnit());
                drug.setUseTotalDose(detail.getUseTotalDose());
                drug.setUsingRate(detail.getUsingRate());
                drug.setUsingRateText(detail.getUsingRateText());
                drug.setUsePathways(detail.getUsePathways());
                drug.setUsePathwaysText(detail.getUsePathwaysText());
                // Days are kept as text on DrugList and parsed back to an int in submit.
                drug.setOpeningDays(String.valueOf(detail.getUseDays()));
                drug.setMemo(detail.getMemo());
                drugs.add(drug);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            finish();
        } else if (id == R.id.llPatientInfo) {
            // The patient chooser is opened in recipe mode, and its choice comes back as a Patient
            // event.
            ARouter.getInstance().build("/transfer/guanzhu").withBoolean("isRecipe", true).navigation(this);
        } else if (id == R.id.llzhenduan) {
            // The limit is checked before opening the picker, and the Diseas handler checks again
            // when the choice arrives.
            if (diseases.size() >= 5) {
                ToastUtil.show("最多可输入 5 个诊断");
                return;
            }
            RecipeTentativeDiagnosisActivity.start(this, organId, diseases);
        } else if (id == R.id.lladdmedicine) {
            if (drugs.size() >= 5) {
                ToastUtil.show("最多可添加 5 个药品");
                return;
            }
            // Drugs picked there come back as a DruglistEvent.
            MedicationNameActivity.start(this, RECIPE_TYPE, organId, 3);
        } else if (id == R.id.textview_submit) {
            submit();
        } else if (id == R.id.textview_common) {
            CommonSideActivity.start(this, String.valueOf(RECIPE_TYPE), organId, false);
        }
    }

    /**
     * The patient posted by the chooser replaces any earlier or prefilled patient.
     */
    public void onEventMainThread(Patient patient) {
        this.patient = patient;
        showPatient();
        // Closes the patient pickers above this screen.
        startActivity(new Intent(this, AddRecipeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void onEventMainThread(Diseas diseas) {
        // Past the fifth, a posted diagnosis is dropped without a message. Otherwise it is
        // appended as is, even if already listed.
        if (diseases.size() < 5) {
            diseases.add(diseas);
        }
        showDiagnoses();
    }

    public void onEventMainThread(MedicationListFragment.DruglistEvent event) {
        // EventBus also delivers subclasses of DruglistEvent to this handler, so AddToRecipeEvent
        // is filtered out here; CommonDetailActivity handles that one.
        if (event instanceof MedicationListFragment.AddToRecipeEvent) {
            return;
        }
        event.activity = null;
        for (DrugList drug : drugs) {
            // If the picked drug is already listed, the listed copy is opened, so the usage
            // already written for it is kept.
            if (drug.getDrugId().equals(event.mDrugList.getDrugId())) {
                AddMedicineActivity.start(this, drug, RECIPE_TYPE, organId, event.type);
                return;
            }
        }
        AddMedicineActivity.start(this, event.mDrugList, RECIPE_TYPE, organId, event.type);
    }

    /**
     * A drug whose usage was just written; it replaces the drug with the same id or is added.
     */
    public void onEventMainThread(DrugList drug) {
        boolean replaced = false;
        // The loop does not stop at the first match, so every entry with that id is replaced.
        for (int i = 0; i < drugs.size(); i++) {
            if (drugs.get(i).getDrugId().equals(drug.getDrugId())) {
                drugs.set(i, drug);
                replaced = true;
            }
        }
        // A new drug past the fifth is dropped, yet the list still refreshes and the pickers still
        // close.
        if (!replaced && drugs.size() < 5) {
            drugs.add(drug);
        }
        showDrugs();
        // Closes the usage editor and both drug pickers stacked above, returning the user to the
        // recipe.
        ActivityNavigator.finishActivity(AddMedicineActivity.class);
        ActivityNavigator.finishActivity(MedicationNameActivity.class);
        ActivityNavigator.finishActivity(MedicationListActivity.class);
    }

    private void showPatient() {
        patientText.setText(patient == null ? "请选择患者" : patient.getPatientName());
    }

    private void showDiagnoses() {
        StringBuilder text = new StringBuilder();
        for (Diseas diseas : diseases) {
            text.append(text.length() == 0 ? "" : "；").append(diseas.getDiseasName());
        }
        diagnosisText.setText(text.length() == 0 ? "请选择诊断" : text.toString());
    }

    private void showDrugs() {
        // A new adapter is built on each change instead of notifying the old one.
        drugListView.setAdapter(new DrugListAdapter(this, drugs));
    }

    private void submit() {
        // Checks run in order (patient, diagnosis, drugs), and only the first missing item is
        // reported.
        if (patient == null) {
            ToastUtil.show("请选择患者");
            return;
        }
        if (diseases.isEmpty()) {
            ToastUtil.show("请选择诊断");
            return;
        }
        if (drugs.isEmpty()) {
            ToastUtil.show("请添加药品");
            return;
        }
        StringBuilder names = new StringBuilder();
        StringBuilder codes = new StringBuilder();
        for (Diseas diseas : diseases) {
            names.append(names.length() == 0 ? "" : "；").append(diseas.getDiseasName());
            // Codes are joined in step with names, and a missing code leaves an empty slot so
            // positions still line up. For example, A (X), B (none) and C (Z) give "A；B；C" and
            // "X；；Z", which fillFrom splits back to the same pairs.
            codes.append(codes.length() == 0 ? "" : "；").append(diseas.getIcd10() == null ? "" : diseas.getIcd10());
        }
        // Recipe has no setters for its organ and type, so it is read from JSON.
        Recipe recipe = JsonParse.getInstance().getObjectFromJson("{\"clinicOrgan\":" + organId + ",\"recipeType\":" + RECIPE_TYPE + "}", Recipe.class);
        // For organ 12 the parsed JSON is {"clinicOrgan":12,"recipeType":1}; the diagnosis
        // strings, one copy and the memo are set on top of it.
        recipe.setOrganDiseaseName(names.toString());
        recipe.setOrganDiseaseId(codes.toString());
        recipe.setCopyNum(1);
        recipe.setMemo(memoEdit.getText().toString());
        ArrayList<Recipedetail> details = new ArrayList<>();
        for (DrugList drug : drugs) {
            Recipedetail detail = new Recipedetail();
            detail.setDrugId(drug.getDrugId());
            detail.setDrugName(drug.getDrugName());
            detail.setDrugSpec(drug.getDrugSpec());
            detail.setDrugForm(drug.getDrugForm());
            detail.setOrganDrugCode(drug.organDrugCode);
            detail.pack = drug.pack;
            detail.setUseDose(drug.getUseDose());
            detail.setUseDoseUnit(drug.getUseDoseUnit());
            detail.setDrugUnit(drug.getUnit());
            detail.setUsingRate(drug.getUsingRate());
            detail.setUsePathways(drug.getUsePathways());
            detail.setUseTotalDose(drug.getUseTotalDose());
            // Empty days become 0. Any other text must be a whole number, or parseInt throws.
            detail.setUseDays(StringUtils.isEmpty(drug.getOpeningDays()) ? 0 : Integer.parseInt(drug.getOpeningDays()));
            detail.setMemo(drug.getMemo());
            details.add(detail);
        }
        SaveRecipeRequest request = new SaveRecipeRequest();
        request.recipe = recipe;
        request.details = details;
        request.mpiId = patient.getMpiId();
        // AppSession.doctorId is held as a string and must parse as an int.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        // Both callbacks dismiss the dialog, so each response path closes it.
        LoadingDialog.show(this);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Integer>() {
            @Override
            public void onSuccess(Integer recipeId) {
                LoadingDialog.dismiss();
                // Lets screens listening for RecipeSavedEvent reload before the detail opens.
                EventBus.getDefault().post(new RecipeSavedEvent());
                // The detail screen gets only the new recipe's id from the response.
                RecipeDetailActivity.startRecipeDetail(AddRecipeActivity.this, recipeId);
                finish();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                // Shows the server's message when there is one, otherwise a generic save-failed
                // text.
                ToastUtil.show(StringUtils.isEmpty(msg) ? "保存处方失败" : msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this no picker event reaches the destroyed screen or its views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted when a recipe was saved, signed, cancelled or deleted; the lists reload.
     */
    public static class RecipeSavedEvent {
    }

    /**
     * Jackson writes these fields in this order, recipe first.
     */
    @JsonPropertyOrder({"recipe", "details", "mpiId", "doctorId"})
    public static class SaveRecipeRequest implements BaseRequest, Serializable {
        public Recipe recipe;
        public List<Recipedetail> details;
        public String mpiId;
        public int doctorId;

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getServiceId() {
            return "eh.recipeService";
        }

        @Override
        public String getMethod() {
            return "saveRecipeData";
        }

        @Override
        public Type getResponseClass() {
            // The response is read as an Integer, the saved recipe's id that onSuccess opens.
            return Integer.class;
        }
    }
}
