/*
 * Shows a saved recipe for editing: the patient, the diagnoses as removable chips, the drug list,
 * and optional free-text fields. The model is read from prefs in onCreateView. fillRecipeData then
 * builds two shared lists, diseases and drugList. Drug types 1 and 2 use a list view with an add
 * row; any other type uses a two-column grid with a header count and a footer for price and usage.
 * EventBus handlers add diagnoses or drugs, replace the patient, or start an analysis. After each
 * drug change, syncRecipeDetails copies drugList into the host's recipeDetails, and
 * setButtonsEnabled switches the host's two buttons on or off. Because of the order in
 * onCreateView, the lists and recipeModel exist before any view or async callback reads them.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.dialog.SysDatePickerDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.recipe.data.DrugListAdapter;
import com.syteza.ngaridoctor.recipe.dialog.BottomDialogFragment;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.DaoZhenResponse;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Diseas;
import eh.entity.base.DrugList;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 展示界面
 */
public class RecipedetailCanEditFragment extends SysFragment implements View.OnClickListener {
    /**
     * Replaced in fillRecipeData by the recipe's own type. Types 1 and 2 take the list-view path
     * and every other type takes the grid path. Type 3 skips the add-to-history checkbox, and type
     * 4 also hides the footer usage fields.
     */
    private int recipeType = 1;//处方单的处方类型
    /**
     * Working drug list. fillRecipeData rebuilds it from recipeModel.recipedetails, the DrugList
     * handler appends to it or replaces an entry by drug id, and syncRecipeDetails reads it to
     * rebuild the host's recipeDetails.
     */
    private ArrayList<DrugList> drugList = new ArrayList<>();
    /**
     * Taken from the recipe model and replaced by the Patient event; fillPatientInfo shows the
     * patient section only while this is non-null.
     */
    private Patient patient;
    /**
     * Set to 1 or 0 both by the checkbox listener and directly by updateAddRecipeCheckBox, so it
     * follows the box's state.
     */
    public int addRecipeFlag = 0;//是否添加现病史既往史，0默认为不添加，1添加
    /**
     * Stays false until loadOrganList gets a response containing the doctor's organ; an error or a
     * missing organ leaves it false.
     */
    public boolean isWuchangOrgan = false;
    /**
     * The host, cast in onCreateView. Its rightButton, leftButton, recipeDetails, recipe and
     * intelligentReview members are read and written throughout this fragment.
     */
    private RecipeDetailActivity activity;
    /**
     * Created only on the grid path in fillRecipeData and null on the list path, which is why the
     * DrugListEvent handler checks it.
     */
    private BaseRecyclerViewAdapter medicineAdapter;
    /**
     * Like priceText and the public footer views below, this is assigned only from the grid header
     * or footer, so it stays null on the list-view path.
     */
    private TextView medicineCountText;
    private TextView priceText;
    public TextView copyNumText;
    public EditText useTypeEdit;
    public EditText useNumEdit;
    public EditText memoEdit;
    private LinearLayout numLayout;
    private LinearLayout useNumLayout;
    private LinearLayout useTypeLayout;
    private LinearLayout memoLayout;
    private LinearLayout medicationTypeLayout;
    private LinearLayout patientInfoLayout;
    private TextView patientNameText;
    private TextView signText;
    private TextView organText;
    private TextView diagnosisText;
    private TextView medicineTypeText;
    private AppCompatCheckBox addRecipeCheckBox;
    private LinearLayout extraInfoLayout;
    public EditText chiefComplaintEdit;
    public EditText presentIllnessEdit;
    public EditText pastHistoryEdit;
    public EditText allergyEdit;
    public TextView onsetDateText;
    public LinearLayout onsetDateLayout;
    /**
     * These three rows and their edits are shown and filled only when the recipe has extension
     * data; otherwise they keep their layout visibility.
     */
    private LinearLayout mainLayout;
    private LinearLayout historyLayout;
    private LinearLayout actionLayout;
    public EditText mainEdit;
    public EditText historyEdit;
    public EditText actionEdit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the container the
        // fragment is later placed in.
        View view = inflater.inflate(R.layout.ngr_recipe_fragment_recipedetailedit, null);
        // The host must be a RecipeDetailActivity, or this cast fails before any view is set up.
        activity = (RecipeDetailActivity) getActivity();
        // diseases must exist before loadRecipeData, because fillRecipeData adds to it and
        // refreshDiagnosisViews reads it.
        diseases = new ArrayList<>();
        textBuffer = new StringBuffer();
        idBuffer = new StringBuffer();
        // Registered once per view creation and unregistered in onDestroy. All of the
        // onEventMainThread methods below start receiving from here on.
        EventBus.getDefault().register(this);
        initViews(view);
        // Must run before loadOrganList: the organ callback reads recipeModel, which is set
        // synchronously here.
        loadRecipeData();
        loadOrganList();
        return view;
    }

    /**
     * Fetches a string set by key on an IO thread and handles it on the main thread. The doctor's
     * organ, turned into text, is looked up in the set; when it is there, the extra information
     * block is shown and filled from the recipe's extension data.
     */
    private void loadOrganList() {
        HttpClient.getInstance().create(RecipeRequestApi.class)
                .getRedisSet("RCP_WUCHANG_ORGAN_LIST")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<ArrayList<String>>() {

                    @Override
                    public void onNext(ArrayList<String> o) {
                        handleOrgans(o);

                    }

                    private void handleOrgans(ArrayList<String> o) {
                        // Appending "" turns the organ value into text so it can match the string
                        // entries; for example, organ 1001 is looked up as "1001".
                        isWuchangOrgan = o.contains(AppSession.doctor.organ + "");
                        if (isWuchangOrgan) {
                            extraInfoLayout.setVisibility(View.VISIBLE);
                            // A recipe without extension data leaves the fields empty.
                            if (recipeModel.recipeExtend != null) {
                                chiefComplaintEdit.setText(recipeModel.recipeExtend.mainDieaseDescribe);
                                presentIllnessEdit.setText(recipeModel.recipeExtend.currentMedical);
                                pastHistoryEdit.setText(recipeModel.recipeExtend.histroyMedical);
                                allergyEdit.setText(recipeModel.recipeExtend.allergyMedical);
                                // Keeps only the text before the first space, so a date-time value
                                // shows just its date part. A value with no space is shown whole; a
                                // null onsetDate leaves the field empty.
                                if (recipeModel.recipeExtend.onsetDate != null) {
                                    onsetDateText.setText(recipeModel.recipeExtend.onsetDate.split(" ")[0]);
                                }
                            }
                        }
                    }

                    // Errors are ignored, so the extra information block keeps its layout
                    // visibility and isWuchangOrgan stays false.
                    @Override
                    public void onError(Throwable e) {

                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView so no further events reach this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void init(Object savedInstanceState) {

    }

    /**
     * Grid-path update: the adapter's rows are replaced with the event's list, then the drug count
     * and total price are recomputed from that same list before the host's details are synced.
     */
    public void onEventMainThread(SearchChineseMedicineActivity.DrugListEvent event) {
        if (medicineAdapter != null) {
            medicineAdapter.clearDateList();
            medicineAdapter.addDataList(event.drugList);
            medicineAdapter.notifyDataSetChanged();

        }
        // Shows the number of drugs as "共 N 味", for example "共 6 味" for six entries.
        medicineCountText.setText("共 " + event.drugList.size() + " 味");
        double price = 0;

        //计算金额
        for (DrugList drugListInfo : event.drugList) {
            // Each drug adds its unit price times its dose; for example, 2.5 × 10 plus 1.2 × 5
            // gives 31.0, shown as "31.00".
            price += drugListInfo.getPrice1() * drugListInfo.getUseDose();
        }

        // The total is shown with two decimals. For example, 3.75 stays "3.75", 140 shows as
        // "140.00", and a total of 0 shows as "0.00".
        String priceStr = String.format("%.2f", price);//金额保留两位小数

        SpannableString spannableString = new SpannableString("金额：" + priceStr + "元");
        // The span covers characters 0 to 3, which are the three label characters "金额：", so only
        // the label gets the secondary colour and the amount keeps the default.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        priceText.setText(spannableString);

        // syncRecipeDetails reads the drugList field, not event.drugList, when it rebuilds the
        // host's recipeDetails.
        syncRecipeDetails();


    }

    /**
     * Looks up every view and wires the listeners. It has to run before loadRecipeData, because
     * fillRecipeData writes into these views.
     */
    private void initViews(View view) {
        medicationTypeLayout = (LinearLayout) view.findViewById(R.id.llMedicationtype);
        patientInfoLayout = (LinearLayout) view.findViewById(R.id.llPatientInfo);
        // The patient, diagnosis, add-medicine, onset-date, record and attention views all send
        // their clicks to this fragment's onClick, which branches on the view id.
        patientInfoLayout.setOnClickListener(this);
        tagLayout = (LinearLayout) view.findViewById(R.id.lltag);
        patientSexLayout = (LinearLayout) view.findViewById(R.id.llPatientSex);
        ageText = (TextView) view.findViewById(R.id.tv_age);
        sexText = (TextView) view.findViewById(R.id.tv_sex);
        patientNameText = (TextView) view.findViewById(R.id.tv_patientName);
        signText = (TextView) view.findViewById(R.id.tv_msign);
        organText = (TextView) view.findViewById(R.id.lblorgan);
        diagnosisText = (TextView) view.findViewById(R.id.lblzhenduan);
        diagnosisLayout = (LinearLayout) view.findViewById(R.id.llzhenduan);
        diagnosisLayout.setOnClickListener(this);
        addMedicineLayout = (LinearLayout) view.findViewById(R.id.lladdmedicine);
        addMedicineLayout.setOnClickListener(this);
        medicationListView = (SysListView) view.findViewById(R.id.lvmedication);
        medicineTypeText = (TextView) view.findViewById(R.id.lblmedicinetype);
        remarkEdit = (EditText) view.findViewById(R.id.edittext_remark);
        diseaseFlowLayout = (FlowLayout) view.findViewById(R.id.flowlayout);
        diagnosisArrow = (ImageView) view.findViewById(R.id.imageview_arrow);

        //外延字段
        extraInfoLayout = (LinearLayout) view.findViewById(R.id.llFruitsLake);
        chiefComplaintEdit = (EditText) view.findViewById(R.id.etZhusu);
        presentIllnessEdit = (EditText) view.findViewById(R.id.etXianbing);
        pastHistoryEdit = (EditText) view.findViewById(R.id.etJiwang);
        allergyEdit = (EditText) view.findViewById(R.id.etGuomin);
        onsetDateText = (TextView) view.findViewById(R.id.tvFabing);
        onsetDateLayout = (LinearLayout) view.findViewById(R.id.llFabing);
        onsetDateLayout.setOnClickListener(this);


        //电子病历
        LinearLayout eprescribingLayout = (LinearLayout) view.findViewById(R.id.linearLayout_eprescribing);
        eprescribingLayout.setOnClickListener(this);

        view.findViewById(R.id.textview_attention).setOnClickListener(this);

        medicineRecyclerView = (RecyclerView) view.findViewById(R.id.mRecylerView);

        //是否添加到现病史
        addRecipeCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox_addrecipe);
        // Keeps addRecipeFlag at 1 while checked and 0 otherwise. setChecked calls made in code
        // also pass through here when they change the state.
        addRecipeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addRecipeFlag = 1;
                } else {
                    addRecipeFlag = 0;
                }
            }
        });

        //处方单药品列表点击事件
        medicationListView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, final int position, long id) {
                // Opens the drug editor for the tapped entry with the recipe type and the clinic
                // organ; the last argument is 3, the same value openMedicineSearch passes.
                if (drugList != null && drugList.size() > 0) {
                    DrugList druglist = drugList.get(position);
                    AddMedicineActivity.start(getActivity(), druglist, recipeType,
                            recipeModel.recipe.getClinicOrgan(), 3);
                }
           }
        });
        //处方单药品列表长点击事件，删除药品
        medicationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Long press asks for confirmation before deleting. On OK the entry at position is
                // removed, the list adapter is rebuilt, the host's details are synced, and the
                // icon, buttons and add row are updated for the new size.
                if (drugList != null && drugList.size() > 0) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage("确定删除该药品吗?");
                    builder.setPositiveButton(AppBootstrap.getInstance().getAppContext().getResources().getString(R.string.ngr_recipe_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The index captured at long-press time is used as it stands; the
                                // list view is rebuilt right after, so later presses get fresh
                                // positions.
                                drugList.remove(position);
                                medicationListView.setAdapter(new DrugListAdapter(getActivity(), drugList));
                                syncRecipeDetails();
                                // With no drugs left, the type-change icon shows and both buttons
                                // are disabled. Otherwise the buttons are enabled only if at least
                                // one diagnosis remains.
                                if (drugList.size() <= 0) {
                                    changeTypeIcon.setVisibility(View.VISIBLE);
                                    setButtonsEnabled(false);
                                } else {
                                    changeTypeIcon.setVisibility(View.GONE);
                                    setButtonsEnabled(diseases.size() > 0);
                                    setAiReviewText();
                                }

                                // The add row is hidden once there are 5 or more drugs; deleting
                                // one of 5 leaves 4, so the row comes back.
                                if (drugList.size() >= 5) {
                                    addMedicineLayout.setVisibility(View.GONE);
                                } else {
                                    addMedicineLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(AppBootstrap.getInstance().getAppContext().getResources().getString(R.string.ngr_recipe_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

                    // Both branches return true, so the long press is consumed and no item click
                    // follows it.
                    return true;
                }

                return true;
            }
        });

        // The title, line and result views, together with the analysis recycler, show the response
        // in analyzeRecipe.
        changeTypeIcon = (ImageView) view.findViewById(R.id.imgiconschangetype);
        daozhenRecyclerView = (RecyclerView) view.findViewById(R.id.recylerview_daozhen);
        titleText = (TextView) view.findViewById(R.id.textview_title);
        lineView = view.findViewById(R.id.view_line);
        resultText = (TextView) view.findViewById(R.id.textview_result);

        // Filled in fillRecipeData from recipeExtend; they are separate from the chief-complaint
        // fields that loadOrganList fills.
        mainLayout = (LinearLayout) view.findViewById(R.id.llMain);
        historyLayout = (LinearLayout) view.findViewById(R.id.llHistory);
        actionLayout = (LinearLayout) view.findViewById(R.id.llAction);
        mainEdit = (EditText) view.findViewById(R.id.etMain);
        historyEdit = (EditText) view.findViewById(R.id.etHistory);
        actionEdit = (EditText) view.findViewById(R.id.etAction);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 读取处方详情信息
     */
    private void loadRecipeData() {
        // The model is read from prefs stored under the host class's name and the detail-model
        // key. fillRecipeData then reads its recipe, patient and recipedetails.
        recipeModel = (RecipeDetailModel) PrefsWriter.get(RecipeDetailActivity.class.getName(),
                PrefKeys.RECIPE_DETAIL_MODEL, RecipeDetailModel.class);
        //根据处方详情信息，显示用户信息UI

        fillRecipeData();
    }

    //根据处方详情信息，显示用户信息UI
    private void fillRecipeData() {
        // patient and recipeType are set first, because fillPatientInfo and the checkbox and grid
        // decisions below read them.
        patient = recipeModel.patient;
        recipeType = recipeModel.recipe.getRecipeType();

        // Only these three rows depend on recipeExtend here; the chief-complaint block depends on
        // the organ lookup.
        if (recipeModel.recipeExtend != null) {
            mainLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            mainEdit.setText(recipeModel.recipeExtend.mainDieaseDescribe);
            historyEdit.setText(recipeModel.recipeExtend.historyOfPresentIllness);
            actionEdit.setText(recipeModel.recipeExtend.handleMethod);
        }

        fillPatientInfo();//获取用户信息并显示
        // Shows the clinic organ text and the department text joined by a single space.
        organText.setText(recipeModel.recipe.getClinicOrganText() + " " + recipeModel.recipe.getDepartText());
        //显示诊断
        if (recipeModel.recipe.getOrganDiseaseName().contains("；") && recipeModel.recipe.getOrganDiseaseId().contains("；")) {
            // Split only when both the names and the ids contain the full-width "；". The i-th name
            // pairs with the i-th id, and a name without a matching id gets a null id. For
            // example, names "A；B；C" with ids "X；Y" give (A,X), (B,Y), (C,null). Otherwise one
            // entry holds both whole strings, so diseases always has at least one entry after this
            // step.
            String[] organDiseaseName = recipeModel.recipe.getOrganDiseaseName().split("；");
            String[] organDiseaseNameId = recipeModel.recipe.getOrganDiseaseId().split("；");
            for (int i = 0; i < organDiseaseName.length; i++) {
                Diseas diseas = new Diseas();
                diseas.setDiseasName(organDiseaseName[i]);
                // Because split drops trailing empty parts, ids "X；Y；" yield two ids, not three.
                diseas.setIcd10(i < organDiseaseNameId.length ? organDiseaseNameId[i] : null);
                diseases.add(diseas);
            }
        } else {
            Diseas diseas = new Diseas();
            diseas.setDiseasName(recipeModel.recipe.getOrganDiseaseName());
            diseas.setIcd10(recipeModel.recipe.getOrganDiseaseId());
            diseases.add(diseas);
        }

        // Builds one chip per entry. The flow layout is still empty on this first fill, so nothing
        // is doubled.
        refreshDiagnosisViews();

        medicineTypeText.setText(recipeModel.recipe.getRecipeTypeText());
        remarkEdit.setText(recipeModel.recipe.getMemo());

        //是否添加到现病史
        if (recipeType != 3) {
            // Runs for every type except 3, including 4. Here setChecked(true) sets addRecipeFlag
            // only through the listener, and only if the box was unchecked. fillPatientInfo has
            // already run updateAddRecipeCheckBox, which also excludes type 4.
            if (recipeModel.medicalFlag && patient != null && "33".equals(patient.getPatientType())) {
                addRecipeCheckBox.setVisibility(View.VISIBLE);
                addRecipeCheckBox.setChecked(true);
            } else {
                addRecipeCheckBox.setVisibility(View.INVISIBLE);
            }
        }

        //显示药品列表

        drugList = new ArrayList<>();

        // Each Recipedetail is copied into a new DrugList, so edits to drugList do not touch
        // recipeModel.recipedetails.
        for (int i = 0; i < recipeModel.recipedetails.size(); i++) {
            Recipedetail recipedetail = recipeModel.recipedetails.get(i);
            DrugList drug = new DrugList();
            drug.setDrugId(recipedetail.getDrugId());
            drug.setSaleName(recipedetail.getDrugName());
            drug.setDrugName(recipedetail.getDrugName());
            drug.setUseTotalDose(recipedetail.getUseTotalDose());
            drug.setUsingRate(recipedetail.getUsingRate());
            drug.setUseDose(recipedetail.getUseDose());
            drug.setUseDoseUnit(recipedetail.getUseDoseUnit());
            drug.setUsePathwaysText(recipedetail.getUsePathwaysText());
            // The integer day count is stored as text, for example 7 becomes "7".
            // syncRecipeDetails parses it back with Integer.parseInt.
            drug.setOpeningDays(recipedetail.getUseDays() + "");
            drug.setUnit(recipedetail.getDrugUnit());
            drug.setMemo(recipedetail.getMemo());
            drug.setUsingRateText(recipedetail.getUsingRateText());
            drug.setUsePathways(recipedetail.getUsePathways());
            drug.setDrugSpec(recipedetail.getDrugSpec());
            drug.pack = recipedetail.pack;
            drug.drugUnit = recipedetail.getDrugUnit();
            drug.defaultUseDose = recipedetail.defaultUseDose;
            drug.organDrugCode = recipedetail.getOrganDrugCode();
            drug.setDrugForm(recipedetail.getDrugForm());
            drugList.add(drug);
        }

        //根据诊断和药品列表来判断按钮是否可以点击
        //处方单必须写诊断 和 药品
        if (diseases.size() == 0) {//诊断为0不可点击
            // With at least one diagnosis loaded, the buttons are enabled only when at least one
            // drug was copied.
            setButtonsEnabled(false);
        } else {
            setButtonsEnabled(drugList.size() > 0);//药品列表不为0 可点击
        }

        //处方类型为中药处方或草药处方
        if (recipeType != 1 && recipeType != 2) {
            // Grid path: the add row and the type icon are hidden here. Drugs are changed through
            // the search screen that an item tap opens.
            addMedicineLayout.setVisibility(View.GONE);
            changeTypeIcon.setVisibility(View.GONE);

            // Two columns per row; the header and footer are added to the same adapter further
            // down.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            medicineRecyclerView.setLayoutManager(layoutManager);
            medicineAdapter = new BaseRecyclerViewAdapter<DrugList>(drugList, R.layout.ngr_recipe_item_chinese_medicine_recipe) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, DrugList drugList) {
                    return bindMedicine(holder, position, drugList);
                }

                public ArrayList<Integer> bindMedicine(VH holder, int position, DrugList drugList) {
                    TextView name = (TextView) holder.getView(R.id.textview_medicinename);
                    TextView amount = (TextView) holder.getView(R.id.textview_use);
                    TextView type = (TextView) holder.getView(R.id.textview_usetype);
                    name.setText(drugList.getSaleName());
                    // The dose is cast to int, so a fractional dose is truncated; 12.5 with unit
                    // "g" shows "12g".
                    amount.setText((int) drugList.getUseDose() + drugList.getUnit());
                    // A memo is shown in parentheses, such as "(x)", and an empty memo clears the
                    // text so a recycled row keeps no old value.
                    if(!StringUtils.isEmpty(drugList.getMemo())){
                        type.setText("(" + drugList.getMemo() + ")");
                    } else {
                        type.setText("");
                    }
                    return null;
                }
            };

            // The header's count line starts from the drugs copied above; the DrugListEvent
            // handler rewrites it later.
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_view_header, null);
            medicineCountText = (TextView) header.findViewById(R.id.textview_medicinenum);
            medicineCountText.setText("共 " + drugList.size() + " 味");

            View footer = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_view_chinese_medicine_footer, null);
            priceText = (TextView) footer.findViewById(R.id.textview_price);
            copyNumText = (TextView) footer.findViewById(R.id.edittext_copy_num);
            useTypeEdit = (EditText) footer.findViewById(R.id.edittext_use_type);
            useNumEdit = (EditText) footer.findViewById(R.id.edittext_use_num);
            memoEdit = (EditText) footer.findViewById(R.id.edittext_memo);
            numLayout = (LinearLayout) footer.findViewById(R.id.linearlayout_num);

            // For type 4, the usage and memo edits are hidden, the usage values and copy count are
            // not filled, and no watchers are attached, so the buttons follow only the diagnosis
            // and drug rule.
            if (recipeType == 4) {
                useNumEdit.setVisibility(View.GONE);
                useTypeEdit.setVisibility(View.GONE);
                memoEdit.setVisibility(View.GONE);
            } else {
                // Usage rate and pathway come from the recipe's tcm fields, and the copy count is
                // turned into text.
                useNumEdit.setText(recipeModel.recipe.tcmUsingRate);
                copyNumText.setText(String.valueOf(recipeModel.recipe.getCopyNum()));
                useTypeEdit.setText(recipeModel.recipe.tcmUsePathways);
                // Each usage watcher re-checks all four conditions whenever its field changes, so
                // clearing either field disables both buttons.
                useNumEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Both usage fields, a diagnosis and a drug are needed to enable the
                        // buttons; the other watcher applies the same rule.
                        setButtonsEnabled(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(useTypeEdit.getText())
                                && diseases.size() > 0 && drugList.size() > 0);
                    }
                });

                useTypeEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        setButtonsEnabled(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(useNumEdit.getText())
                                && diseases.size() > 0 && drugList.size() > 0);
                    }
                });
            }
            // Set on both branches, so type 4 also carries the memo even though the edit is
            // hidden.
            memoEdit.setText(recipeModel.recipe.recipeMemo);
            // Tapping the count row opens a bottom dialog seeded with the current copy count; the
            // chosen value is written straight back into copyNumText.
            numLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomDialogFragment dialogFragment = BottomDialogFragment.newInstance();
                    Bundle bundle = new Bundle();
                    // The dialog reads both strings from its arguments: a type key and the default
                    // value it starts on.
                    bundle.putString("KEY_OF_TYPE", "NUM_OF_CHINESE_MEDICINE");
                    bundle.putString("DEFAULT_STRING", copyNumText.getText().toString());
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getActivity().getFragmentManager(), "");
                    dialogFragment.setListener(new BottomDialogFragment.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(@NonNull String key, @NonNull String value) {
                            copyNumText.setText(value);
                        }
                    });
                }
            });

            // The first total uses each detail's sale price. The DrugListEvent handler later uses
            // getPrice1 from the DrugList entries instead.
            double price = 0;

            //计算金额
            for (Recipedetail recipeInfo : recipeModel.recipedetails) {
                // For example, a sale price of 0.35 with a dose of 10 adds 3.5, and an empty
                // recipedetails list leaves the total at 0, shown as "0.00".
                price += recipeInfo.getSalePrice() * recipeInfo.getUseDose();
            }

            // Uses the same two-decimal format as the DrugListEvent handler. Here the total comes
            // from the sale price of each recipe detail times its dose, not from getPrice1, so
            // both paths must stay in step if the rule changes.
            String priceStr = String.format("%.2f", price);//金额保留两位小数

            SpannableString spannableString = new SpannableString("金额：" + priceStr + "元");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceText.setText(spannableString);


            // The header and footer are attached before setAdapter, so the first layout already
            // includes them.
            medicineAdapter.addHeader(header);
            medicineAdapter.addFooter(footer);

            medicineRecyclerView.setAdapter(medicineAdapter);
            // Any tap, whatever the position, opens the search screen with the whole current list,
            // the recipe type and 4. DrugListEvent events, handled above, replace the grid
            // contents.
            medicineAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object item) {
                    SearchChineseMedicineActivity.start(getActivity(), recipeModel.recipe.getClinicOrgan(), RecipedetailCanEditFragment.this.drugList, recipeType, 4);
                }
            });
        } else {
            // List path: a fresh adapter over drugList. Every later change on this path also
            // builds a new DrugListAdapter rather than notifying the old one.
            medicationListView.setAdapter(new DrugListAdapter(getActivity(), drugList));
            // The type-change icon shows only while the list is empty.
            if (drugList.size() <= 0) {
                changeTypeIcon.setVisibility(View.VISIBLE);
            } else {
                changeTypeIcon.setVisibility(View.GONE);
            }

            // The same 5-drug limit as the delete and add handlers: the add row hides at 5 or
            // more.
            if (drugList.size() >= 5) {
                addMedicineLayout.setVisibility(View.GONE);
            } else {
                addMedicineLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示处方诊断（最大5个）
     * 诊断列表
     */
    private void refreshDiagnosisViews() {
        // Appends one chip per entry without clearing the layout first, so a rebuild needs
        // removeAllViews beforehand, as the Diseas handler does. Each chip's arrow removes that
        // diagnosis; the method then updates the limit arrow and the buttons.
        for (int i = 0; i < diseases.size(); i++) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_textview, null);
            TextView tvTextViewDis = (TextView) view.findViewById(R.id.textview_dis);
            View imgArrow = view.findViewById(R.id.imageview_arrow);
            imgArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the chip's place now, after earlier chips were removed. The
                    // bound check skips a click whose index is past the end of the list.
                    int position = diseaseFlowLayout.indexOfChild(view);
                    if (position >= diseases.size()) {
                        return;
                    }
                    // Removing the same index from the list and the layout keeps chip i matched to
                    // diseases entry i.
                    diseases.remove(position);
                    diseaseFlowLayout.removeViewAt(position);
                    // With no diagnoses left, the chips hide, the placeholder text shows, and the
                    // buttons are disabled. Otherwise the enabled state is left as it was and only
                    // the right button's text may change.
                    if (diseases.size() == 0) {
                        diseaseFlowLayout.setVisibility(View.GONE);
                        diagnosisText.setVisibility(View.VISIBLE);
                        setButtonsEnabled(false);
                    } else {
                        diseaseFlowLayout.setVisibility(View.VISIBLE);
                        diagnosisText.setVisibility(View.GONE);
                        setAiReviewText();
                    }

                    // The arrow that allows adding more stays visible below 5 diagnoses; for
                    // example, removing one of 5 shows it again.
                    if (diseases.size() < 5) {
                        diagnosisArrow.setVisibility(View.VISIBLE);
                    } else {
                        diagnosisArrow.setVisibility(View.INVISIBLE);
                    }

                }
            });

            tvTextViewDis.setText(diseases.get(i).getDiseasName());
            diseaseFlowLayout.addView(view);

        }
        // At 5 or more chips the arrow becomes INVISIBLE, which keeps its space in the layout.
        if (diseases.size() < 5) {
            diagnosisArrow.setVisibility(View.VISIBLE);
        } else {
            diagnosisArrow.setVisibility(View.INVISIBLE);
        }

        // The buttons need both a diagnosis and a drug. This can overwrite what an earlier
        // setButtonsEnabled call set.
        if (diseases.size() == 0) {
            setButtonsEnabled(false);
        } else {
            setButtonsEnabled(drugList.size() > 0);
        }
    }

    /**
     * 是否需要把按钮设置成可编辑
     *
     * @param enabled true：可编辑
     */
    private void setButtonsEnabled(boolean enabled) {
        // Sets both host buttons to the same state, with blue text when enabled and
        // secondary-colour text when disabled. Whichever call runs last decides the state.
        if (enabled) {
            activity.rightButton.setEnabled(true);
            activity.leftButton.setEnabled(true);
            activity.rightButton.setTextColor(getResources().getColor(R.color.textColorBlue));
            activity.leftButton.setTextColor(getResources().getColor(R.color.textColorBlue));
        } else {
            activity.rightButton.setEnabled(false);
            activity.leftButton.setEnabled(false);
            activity.rightButton.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            activity.leftButton.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        }

    }

    /**
     * Skips types 3 and 4. It sets the checkbox and addRecipeFlag directly, so the flag is right
     * even when setChecked does not change the state.
     */
    private void updateAddRecipeCheckBox() {
        //是否添加到现病史
        if (recipeType != 3 && recipeType != 4) {
            // The box shows and starts checked only when the model's medicalFlag is set, a patient
            // exists and its type is "33"; otherwise it is INVISIBLE and the flag is 0.
            if (recipeModel.medicalFlag && patient != null && "33".equals(patient.getPatientType())) {
                addRecipeCheckBox.setVisibility(View.VISIBLE);
                addRecipeCheckBox.setChecked(true);
                addRecipeFlag = 1;
            } else {
                addRecipeCheckBox.setVisibility(View.INVISIBLE);
                addRecipeFlag = 0;
            }
        }
    }


    /**
     * 填写病人信息
     */
    private void fillPatientInfo() {
        // A null patient leaves the whole section unchanged. The Patient event calls this again,
        // so every field here is rewritten each time.
        if (patient != null) {
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientNameText.setText(patient.getPatientName());
            // The birthday must be in yyyy-MM-dd form, for example "1990-05-01"; a parse error or
            // a null birthday is printed and leaves the age text as it was.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            if (patient.getSignFlag()) {
                signText.setVisibility(View.VISIBLE);
            } else {
                signText.setVisibility(View.INVISIBLE);
            }
            try {
               String age = DateUtils.calculateAge(sf.parse(patient.getBirthday()));
                ageText.setText(age);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "1" shows 男; any other value, null included, shows 女.
            if ("1".equals(patient.getPatientSex())) {
                sexText.setText("男");
            } else {
                sexText.setText("女");
            }
            // Re-runs the checkbox rule for each new patient, so a patient update can also change
            // addRecipeFlag.
            updateAddRecipeCheckBox();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Routes clicks by view id; the superclass's onClick runs first for every click.
        int id = v.getId();
        if (id == R.id.llzhenduan) {//选择诊断
            // The 5-diagnosis limit is checked only here, before the picker opens; the Diseas
            // handler itself adds without a count check.
            if (diseases.size() >= 5) {
                ToastUtil.show("最多可输入 5 个诊断");
                return;
            }
            // Passes the current diseases list so the picker can see what is already chosen; new
            // picks come back through the Diseas handler.
            RecipeTentativeDiagnosisActivity.start(getActivity(), recipeModel.recipe.getClinicOrgan(), diseases);
        } else if (id == R.id.lladdmedicine) {//添加西药草药
            openMedicineSearch();
        } else if (id == R.id.llPatientInfo) {
            // Reads patient.getMpiId(), so the patient row leads to the patient's details.
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), false);
        } else if (id == R.id.linearLayout_eprescribing) {//电子病历
            // Opens the "/emr/main" route through ARouter with the patient passed as a
            // serializable extra named "patient".
            ARouter.getInstance()
                    .build("/emr/main")
                    .withSerializable("patient", patient)
                    .navigation(getActivity());

        } else if (id == R.id.textview_attention) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_view_recipe_dialog, null);
            Button btnOk = (Button) dialogView.findViewById(R.id.button);
            // Both the OK button and the close image dismiss this same dialog instance.
            final AlertDialog dialog = builder.setView(dialogView).create();
            btnOk.setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    dialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.img_close).setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            //注意:要在dialog.show()的后面
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else if (id == R.id.llFabing) {
            ((SysFragmentActivity) getActivity()).hideSoftKeyBoard();
            // The picker starts on today's date.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            SysDatePickerDialog dialog2 = new SysDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months are zero-based, so March arrives as 2 and is passed as 3;
                    // formatDate's result is shown as the onset date.
                    String dateStr = DateUtils.formatDate(year, month+1, day);

                    onsetDateText.setText(dateStr);

                }
            }, year, month, day);

            // Limits picking to the span from the start of last year to the end of next year
            // relative to the current year Y; here months are passed as 0 and 11 rather than
            // one-based.
            dialog2.getDatePicker().setMinDate(DateUtils.toMillis(year-1, 0, 1));
            dialog2.getDatePicker().setMaxDate(DateUtils.toMillis(year+1, 11, 31));

            // The chosen date is only written into onsetDateText; nothing else is updated here.
            dialog2.show();

        }
    }

    public void onEventMainThread(Patient patient) {
        //患者信息中获取的是最新的patient对象
        this.patient = patient;
        // Only the patient section and the checkbox rule are refreshed; diagnoses and drugs stay
        // as they are.
        fillPatientInfo();
    }


    /**
     * Shared, public list of diagnoses. Its order matches the chips in diseaseFlowLayout, and its
     * size drives both the 5-diagnosis limit and the button rule.
     */
    public ArrayList<Diseas> diseases;
    public StringBuffer textBuffer, idBuffer;
    private ImageView diagnosisArrow;
    public EditText remarkEdit;
    private LinearLayout diagnosisLayout;
    private LinearLayout addMedicineLayout;
    private SysListView medicationListView;
    private ImageView changeTypeIcon;
    /**
     * Child index i is the chip for diseases entry i; the remove handler relies on this when it
     * looks up its own index.
     */
    private FlowLayout diseaseFlowLayout;
    /**
     * Shows one row per analysed medicine after analyzeRecipe gets a response.
     */
    private RecyclerView daozhenRecyclerView;
    private RecyclerView medicineRecyclerView;
    private TextView titleText;
    private View lineView;
    private TextView resultText;
    private LinearLayout tagLayout;
    private LinearLayout patientSexLayout;
    private TextView ageText;
    private TextView sexText;

    //选择诊断，最多可选择五个
    public void onEventMainThread(final Diseas diseas) {
        // Ignored while ActivityNavigator reports AddRecipeActivity as open.
        if (ActivityNavigator.isOpened(AddRecipeActivity.class)) {
            return;
        }
        diseaseFlowLayout.setVisibility(View.VISIBLE);
        diagnosisText.setVisibility(View.GONE);
        // Appended without a duplicate check, then all chips are rebuilt.
        diseases.add(diseas);
        LogUtils.e("+++---" + diseas.getDiseasId());
        // Required because refreshDiagnosisViews appends; without it every existing chip would be
        // added a second time.
        diseaseFlowLayout.removeAllViews();
        refreshDiagnosisViews();
        setAiReviewText();
    }

    /**
     * Takes the clinic organ from activity.recipe, not from recipeModel, and passes 3 as the last
     * argument.
     */
    private void openMedicineSearch() {
        MedicationNameActivity.start(getActivity(), recipeType, activity.recipe.getClinicOrgan(), 3);
    }

    //选择药品，最多添加5个药品
    public void onEventMainThread(final DrugList druglist) {
        // Ignored while AddRecipeActivity is open. A null event value changes nothing, and a null
        // list is replaced with an empty one first.
        if (ActivityNavigator.isOpened(AddRecipeActivity.class)) {
            return;
        }
        if (drugList == null) {
            drugList = new ArrayList<>();
        }
        if (druglist != null) {
            for (int i = 0; i < drugList.size(); i++) {
                // An entry with the same drug id is replaced in place and the picker screens are
                // closed; the count, icon and buttons are left as they are.
                if (drugList.get(i).getDrugId() == druglist.getDrugId()) {
                    drugList.set(i, druglist);
                    syncRecipeDetails();
                    medicationListView.setAdapter(new DrugListAdapter(getActivity(), drugList));
                    ActivityNavigator.finishActivity(AddMedicineActivity.class);
                    ActivityNavigator.finishActivity(MedicationNameActivity.class);
                    ActivityNavigator.finishActivity(MedicationListActivity.class);
                    return;
                }
            }
            // A new drug is appended and the list adapter rebuilt. No size check is made here,
            // since only the add row is hidden at 5.
            changeTypeIcon.setVisibility(View.GONE);
            drugList.add(druglist);
            medicationListView.setAdapter(new DrugListAdapter(getActivity(), drugList));
            if (drugList.size() <= 0) {
                changeTypeIcon.setVisibility(View.VISIBLE);
                setButtonsEnabled(false);
            } else {
                // When intelligentReview is set, the right button's text is reset before the
                // buttons are re-enabled, on the condition that at least one diagnosis exists.
                boolean flag = activity.intelligentReview;
                if (flag) {
                    //智能预审按钮文字
                    setAiReviewText();
                }
                changeTypeIcon.setVisibility(View.GONE);
                setButtonsEnabled(diseases.size() > 0);
            }

            // Hides the add row at 5 or more drugs, as in the other drug-changing paths.
            if (drugList.size() >= 5) {
                addMedicineLayout.setVisibility(View.GONE);
            } else {
                addMedicineLayout.setVisibility(View.VISIBLE);
            }
            // Closes the add, name and list screens in that order, then copies the new list into
            // the host's recipeDetails.
            ActivityNavigator.finishActivity(AddMedicineActivity.class);
            ActivityNavigator.finishActivity(MedicationNameActivity.class);
            ActivityNavigator.finishActivity(MedicationListActivity.class);
            syncRecipeDetails();
        }
    }

    /**
     * Changes the right button's text only when intelligentReview is set; otherwise the current
     * text, such as the one analyzeRecipe sets, stays.
     */
    public void setAiReviewText() {
        //智能预审按钮文字
        boolean flag = activity.intelligentReview;
        if (flag) {
            activity.rightButton.setText("智能预审");
        }
    }

    /**
     * Set once in loadRecipeData and read for the recipe, the patient, the extension data and the
     * clinic organ in many handlers.
     */
    private RecipeDetailModel recipeModel;

    /**
     * Each refresh event sends a new analysis request; responses are bound in the order they
     * arrive.
     */
    public void onEventMainThread(RecipeDetailActivity.RecipeRefreshEvent event) {
        analyzeRecipe();

    }

    private void analyzeRecipe() {
        // Sends the recipe and the host's recipeDetails, which syncRecipeDetails keeps in step
        // with drugList, so drug changes must be synced before this runs. Errors are ignored.
        HttpClient.getInstance().create(RecipeRequestApi.class)
                .analyzeRecipe(recipeModel.recipe, activity.recipeDetails)
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<DaoZhenResponse>() {
                    @Override
                    public void onNext(DaoZhenResponse o) {
                        bindResponse(o);
                    }

                    public void bindResponse(DaoZhenResponse o) {
                        titleText.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.VISIBLE);
                        // With no medicines list, the response message is shown instead; the
                        // adapter below is still created with o.medicines.
                        if (o.medicines == null) {
                            resultText.setVisibility(View.VISIBLE);
                            resultText.setText(o.msg);
                        } else {
                            resultText.setVisibility(View.GONE);
                        }
                        //智能预审界面 recycleView
                        daozhenRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        // Each row shows one medicine's name and one added row per issue it
                        // reports.
                        daozhenRecyclerView.setAdapter(new BaseRecyclerViewAdapter<DaoZhenResponse.MedicinesBean>(o.medicines, R.layout.ngr_recipe_item_yushen) {
                            @Override
                            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, DaoZhenResponse.MedicinesBean medicinesBean) {
                                return bindDaoZhen(holder, position, medicinesBean);
                            }

                            public ArrayList<Integer> bindDaoZhen(BaseRecyclerViewAdapter.VH holder, int position, DaoZhenResponse.MedicinesBean medicinesBean) {
                                holder.setText(R.id.textview_medicine, medicinesBean.name);
                                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_parent);
                                // Rows are recycled, so the old issue views are removed first;
                                // without this, issues from earlier binds would pile up.
                                linearLayout.removeAllViews();

                                // Each issue's level is wrapped in brackets, for example "A" shows
                                // "[A]", and its detail is shown next to it.
                                for (DaoZhenResponse.MedicinesBean.IssuesBean issuesBean : medicinesBean.issues) {
                                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_ll_add, null);
                                    ((TextView) view.findViewById(R.id.textview_first)).setText("[".concat(issuesBean.lvl).concat("]"));
                                    ((TextView) view.findViewById(R.id.textview_second)).setText(issuesBean.detail);
                                    linearLayout.addView(view);
                                }
                                return null;
                            }
                        });
                        // After any successful response the right button reads "签名", whatever
                        // setAiReviewText set before.
                        activity.rightButton.setText("签名");
                    }

                    // Failures leave the earlier result views and the button text unchanged.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void syncRecipeDetails() {
        // Replaces the host's list with a new one each time rather than editing the old list. An
        // empty drugList leaves an empty list.
        activity.recipeDetails = new ArrayList<>();
        for (int i = 0; i < drugList.size(); i++) {
            DrugList drugInfo = drugList.get(i);
            Recipedetail detail = new Recipedetail();
            detail.setDrugId(drugInfo.getDrugId());
            detail.setUseDose(drugInfo.getUseDose());
            detail.setUseDoseUnit(drugInfo.getUseDoseUnit());
            detail.setDrugUnit(drugInfo.getUnit());
            detail.setUsingRate(drugInfo.getUsingRate());
            detail.setUsePathways(drugInfo.getUsePathways());
            detail.setUseTotalDose(drugInfo.getUseTotalDose());
            // Reads back the text stored in fillRecipeData. "7" becomes 7; any non-numeric text
            // throws NumberFormatException to the caller.
            detail.setUseDays(Integer.parseInt(drugInfo.getOpeningDays()));
            detail.setMemo(drugInfo.getMemo());
            detail.setOrganDrugCode(drugInfo.organDrugCode);
            detail.setDrugName(drugInfo.getDrugName());
            detail.setDrugSpec(drugInfo.getDrugSpec());
            detail.pack = drugInfo.pack;
            detail.setDrugForm(drugInfo.getDrugForm());
            activity.recipeDetails.add(detail);
        }
    }

    /**
     * Handles a picked drug before its editor opens. It is ignored while AddRecipeActivity is
     * open, and a null list is replaced with an empty one.
     */
    public void onEventMainThread(final MedicationListFragment.DruglistEvent event) {
        if (ActivityNavigator.isOpened(AddRecipeActivity.class)) {
            return;
        }
        if (drugList == null) {
            drugList = new ArrayList<>();
        }
        // The event's activity is kept locally, and the field is cleared so the event object no
        // longer points to it.
        Activity activity = event.activity;
        event.activity = null;

         // A drug already in the list is matched by id; only the first match is handled, and the
         // method returns after its dialog.
         for (int i = 0; i < drugList.size(); i++) {
                 if (drugList.get(i).getDrugId() == event.mDrugList.getDrugId()) {
                        final DrugList originDrugList = drugList.get(i);
                        // The dialog is built on the event's activity, so it appears over that
                        // screen rather than this fragment's host.
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
                        builder.setMessage(getString(R.string.ngr_recipe_yijingtianjia));
                        builder.setPositiveButton(getString(R.string.ngr_recipe_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Yes" opens the editor on the existing entry, not the newly
                                    // picked one, so its current dose and usage are what the user
                                    // edits.
                                    AddMedicineActivity.start(getActivity(), originDrugList, recipeType, recipeModel.recipe.getClinicOrgan(), event.type);
                                    dialog.dismiss();
                                }
                            });
                        builder.setNegativeButton(getString(R.string.ngr_recipe_nop), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).create().show();
                        return;
                 }
             }
        // A drug not yet in the list goes straight to the editor with the event's own type value.
        AddMedicineActivity.start(getActivity(), event.mDrugList, recipeType, recipeModel.recipe.getClinicOrgan(), event.type);
    }

}
