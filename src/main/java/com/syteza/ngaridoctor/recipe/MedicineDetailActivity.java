/*
 * Shows a drug's detailed information as a scrolling list of heading and text pairs, and can let
 * the doctor add the drug to a prescription. The caller passes the DrugList, a flag for the add
 * button and an optional type through the intent. onCreate reads them, and loadMedicineDetail
 * fetches the detail by drug id. On success, showDetail drops empty fields together with their
 * headings and gives the adapter a flat list whose even rows are headings and whose odd rows are
 * values. Tapping the add button posts an EventBus event chosen by the type and closes the page.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.http.request.DispensatoryService_GetByDrugId;
import de.greenrobot.event.EventBus;

import eh.entity.base.DrugList;
import eh.entity.base.MedicineDetail;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description :用药指导页面
 */
public class MedicineDetailActivity extends SysFragmentActivity {

    /**
     * Headings in the same order as the values showDetail builds; it is only used as a temporary
     * source for titles.
     */
    private String[] itemNames;//各个药品属性名称

    private DrugList drugList;//药品

    private PtrClassicFrameLayout ptrFrame;

    private RefreshHandler refreshHandler;

    private RecyclerView recyclerView;

    private TextView addRecipeText;

    /**
     * Whether textview_addrecipe is visible; read from the "isShow" extra, with false when the
     * extra is absent.
     */
    private boolean showAddButton;

    /**
     * Headings that still have a value; showDetail removes entries so that index i here matches
     * index i in values.
     */
    private ArrayList<String> titles;

    /**
     * Read from the "mType" extra; it is -1 when the page is opened through start(), which sends
     * no type, so onClick treats it like any type other than 3.
     */
    private int  drugType;

    /**
     * Opens the page without a drug type, so the add button later posts AddToRecipeEvent.
     */
    public static void start(Context context, DrugList drugList, boolean showAddButton){
        Intent intent = new Intent();
        intent.putExtra("drug", drugList);
        intent.putExtra("isShow", showAddButton);
        intent.setClass(context, MedicineDetailActivity.class);
        context.startActivity(intent);
    }
    /**
     * Like start, but also stores the type under "mType"; a type of 3 makes onClick post
     * DruglistEvent instead.
     */
    public static void startWithType(Context context, DrugList drugList, boolean showAddButton, int drugType){
        Intent intent = new Intent();
        intent.putExtra("drug", drugList);
        intent.putExtra("isShow", showAddButton);
        intent.putExtra("mType", drugType);
        intent.setClass(context, MedicineDetailActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_medicine_detail);
        ptrFrame = (PtrClassicFrameLayout) findView(R.id.rotate_header_list_view_frame);
        addRecipeText = (TextView) findView(R.id.textview_addrecipe);
        // The DrugList must be present, because loadMedicineDetail reads its drug id without a
        // null check.
        drugList = (DrugList) getIntent().getSerializableExtra("drug");
        showAddButton = getIntent().getBooleanExtra("isShow", false);
        drugType = getIntent().getIntExtra("mType",-1);
        loadMedicineDetail();
    }

    /**
     * 请求药品详情
     */
    private void loadMedicineDetail() {
        if (showAddButton) {
            addRecipeText.setVisibility(View.VISIBLE);
        } else {
            addRecipeText.setVisibility(View.GONE);
        }
        // Refresh, pull and load-more are all turned off: the page loads once and uses the handler
        // only for its loading and empty hints and its RecyclerView.
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.getHintView().showLoading();
        refreshHandler.setPullEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();


        // Fourteen headings whose order must match the fourteen entries of detailItems in
        // showDetail, since headings are paired with values by index.
        itemNames = new String[]{getString(R.string.ngr_recipe_addrecipe_medicine_name), getString(R.string.ngr_recipe_addrecipe_medicine_Specs)
                , getString(R.string.ngr_recipe_addrecipe_medicine_composition), getString(R.string.ngr_recipe_addrecipe_medicine_indication)
                , getString(R.string.ngr_recipe_addrecipe_medicine_dosage), getString(R.string.ngr_recipe_addrecipe_medicine_reactions)
                , getString(R.string.ngr_recipe_addrecipe_medicine_contraindications), getString(R.string.ngr_recipe_addrecipe_medicine_attention)
                , getString(R.string.ngr_recipe_addrecipe_medicine_specialPopulations), getString(R.string.ngr_recipe_addrecipe_medicine_interaction)
                , getString(R.string.ngr_recipe_addrecipe_medicine_pharmacological), getString(R.string.ngr_recipe_addrecipe_medicine_storage)
                , getString(R.string.ngr_recipe_addrecipe_medicine_validityDate), getString(R.string.ngr_recipe_addrecipe_medicine_approvalNumber)};

        titles=new ArrayList<>();

        titles.addAll(Arrays.asList(itemNames));

        // The array is not needed once it has been copied into titles.
        itemNames = null;
        // Routes taps on the add button to onClick.
        setClickableItems(new int[]{R.id.textview_addrecipe});
        mHintView.getActionBar().setTitle(getStringBase(R.string.ngr_recipe_addrecipe_medicine_detail));
        DispensatoryService_GetByDrugId goodsGet = new DispensatoryService_GetByDrugId();
        goodsGet.drugId = drugList.getDrugId();
        RequestHelper.request(goodsGet, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                refreshHandler.getHintView().hideLoading();
                // A null response means there is no detail for this drug, so an empty hint with
                // its own icon and message is shown instead of the list.
                if (obj == null) {
                    refreshHandler.getHintView().showEmptyWithIcon(R.drawable.ngr_recipe_nodetail, getString(R.string.ngr_recipe_addrecipe_medicine_nodetail), null);
                } else{
                    MedicineDetail medicineDetail = (MedicineDetail) obj;
                    showDetail(medicineDetail);
                }

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int reason, String error) {
                // A failure only hides the loading indicator; no error hint or retry is offered.
                refreshHandler.getHintView().hideLoading();
            }
        });
    }

    /**
     * 显示用药指导基本信息
     *
     * @param medicineDetail 详情
     */
    private void showDetail(MedicineDetail medicineDetail) {

        int count;//属性个数
        ArrayList<String> values = new ArrayList();
        ArrayList<Integer> integerList=new ArrayList<>();

        // Index 0 joins the generic, English and sale names into one block. Java string
        // concatenation turns a null getter result into the text "null", so this block is dropped
        // whenever any of the three names is missing.
        String[] detailItems = new String[]{
                getString(R.string.ngr_recipe_addrecipe_medicine_drugName) + medicineDetail.getDrugName()+"\n"+
                    getString(R.string.ngr_recipe_addrecipe_medicine_EnglishName) + medicineDetail.getEnglishName()+"\n"+
                    getString(R.string.ngr_recipe_addrecipe_medicine_SaleName) + medicineDetail.getSaleName()
                , medicineDetail.getSpecs()
                , medicineDetail.getComposition()
                , medicineDetail.getIndication()
                , medicineDetail.getDosage()
                , medicineDetail.getReactions()
                , medicineDetail.getContraindications()
                , medicineDetail.getAttention()
                , medicineDetail.getSpecialPopulations()
                , medicineDetail.getInteraction()
                , medicineDetail.getPharmacological()
                , medicineDetail.getStorage()
                , medicineDetail.getValidityDate()
                , medicineDetail.getApprovalNumber()};

            List<String> detailItemList=Arrays.asList(detailItems);
            count=detailItemList.size();
            // Splits the items into kept values and the indexes of dropped ones; the indexes come
            // out in ascending order.
            for(int i=0;i<count;i++){
                collectItem(detailItemList.get(i),i,values,integerList);
            }



        // Index 0 serves view type 0 (even rows), and index 1 serves view type 1 (odd rows).
        ArrayList<Integer> layouts = new ArrayList<>();//item布局样式
        layouts.add(R.layout.ngr_recipe_layout_medicine_detail_text);
        layouts.add(R.layout.ngr_recipe_layout_medicine_detail_gray_text);

        // 过滤
        ArrayList<String> tempValues =new ArrayList<>();
        int integerSize=integerList.size();
        // The indexes in integerList refer to the original 14-heading list, so each one is shifted
        // left by the number of headings already removed. Example: dropped indexes 2 and 5 remove
        // titles[2], then titles[5-1], which was originally index 5.
        for (int i=0;i<integerSize;i++) {
            int position;
            position=integerList.get(i);
            if (i!=0){
                position-=i;
            }
            titles.remove(position);
        }

        //药品名 生产企业
        tempValues.add(medicineDetail.getName());
        tempValues.add(medicineDetail.getManufacturers());
        // After the name and manufacturer rows at positions 0 and 1, each kept value adds a
        // heading row and then a value row. Headings therefore land on even positions and values
        // on odd ones, which matches getMultiDataViewType.
        int size=values.size();
        for (int i=0;i<size;i++) {
            String str = values.get(i);
            tempValues.add("\t"+titles.get(i));
            tempValues.add("\t"+str);
        }

        // The adapter holds only tempValues, so titles and values can be emptied here.
        resetLists(values,detailItems);
        recyclerView.setAdapter(new BaseRecyclerViewAdapter<String>(tempValues, layouts) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, String data) {
                // Even positions fill textview_attribute in the first layout; odd positions fill
                // textview_detail in the gray layout.
                if (getMultiDataViewType(position, data) == 0) {
                    ((TextView) holder.getView(R.id.textview_attribute)).setText(data);
                } else {
                    TextView textview_detail = (TextView) holder.getView(R.id.textview_detail);
                    textview_detail.setText(data);
                }
                return null;
            }

            @Override
            public int getMultiDataViewType(int position, String data) {
                if(position%2==0)
                    return 0;
                else
                    return 1;
            }

            @Override
            public int getDataViewTypeCount() {
                return 2;
            }
        });
    }
    private void resetLists(ArrayList<String> value,String[] temp){
        itemNames = null;
        titles.clear();
        value.clear();
    }

    /**
     * @describe 收集除去数据为null项之外的字段
     */
    private void collectItem(String item,int position
            ,ArrayList<String> originList,ArrayList<Integer> nullPositionList){
        // Any item that is null or contains the text "null" anywhere is treated as missing, and
        // its position is recorded instead.
        if(item!=null && !item.contains("null")) {
            originList.add(item);
        }else{
            nullPositionList.add(position);
        }
    }

    @Override
    public void onClick(View v) {
        // textview_addrecipe is the only view passed to setClickableItems in this class.
        super.onClick(v);
        //根据类型发送添加药品事件
        if(drugType == 3) {
            // Type 3 posts DruglistEvent with code 3. Any other type, including -1 from start(),
            // posts AddToRecipeEvent with code 4.
            EventBus.getDefault().post(new MedicationListFragment.DruglistEvent(drugList, getActivity(), 3));
        }else {
            EventBus.getDefault().post(new MedicationListFragment.AddToRecipeEvent(drugList, getActivity(), 4));
        }
        // The page closes right after posting; whoever receives the event handles the addition.
        finish();
    }
}
