/*
 * Fragment that lists a patient's recipes from the hospital system of the doctor's organisation in
 * a pull-to-refresh list. The patient comes from the host activity's intent in onAttach. Both
 * refresh and load-more call loadRecipes, which queries getHosRecipeList with the organ and the
 * patient's mpi id. On each reply it replaces the contents of the shared recipes list and updates
 * the adapter. Each row combines the patient with the recipe's sign date, drug names and type, and
 * a tap opens RecipeDetailNewActivity with both. offset only decides whether an empty reply means
 * there are no records; the request itself does not include it.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.HosRecipeListResponse;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;

import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryRecipeNewActivity extends SysFragment {

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private BaseRecyclerViewAdapter adapter;
    private RefreshHandler refreshHandler;
    private List<HosRecipeListResponse.HisRecipeBean> recipes;
    private int pageIndex = 0;
    private Patient patient;

    public HistoryRecipeNewActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ngr_recipe_fragment_inquire, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires a Patient under the extra key mPatient. loadRecipes reads its mpi id, and every
        // row reads its fields.
        patient = (Patient)activity.getIntent().getSerializableExtra("mPatient");
    }

    private void initViews(View v) {
        refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setPullEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //更新数据
                reload();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Moves offset forward by the page size of 10 before loading. Its only effect is
                // on the empty-state check in handleResponse.
                if (hasMore) {
                    offset += 10;
                }
                loadRecipes();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
    }


    /**
     * Starts at 0 and goes back to 0 on reload; the value 0 marks a first load for the empty-state
     * check.
     */
    private int offset = 0;

    private int unusedCounter = 0;

    private int recipeIndex = 0;
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }


    private void loadRecipes() {

        // Sends a null first value, the signed-in doctor's organ and the patient's mpi id. The
        // subscription is disposed when the fragment reaches DESTROY.
        HttpClient.getInstance()
                .create(RecipeRequestApi.class)
                .getHosRecipeList(null,AppSession.doctor.organ,patient.getMpiId())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(Object response) {
                        HosRecipeListResponse recipeResponse = (HosRecipeListResponse) response;
                        handleResponse(recipeResponse);
                    }

                    public void handleResponse(HosRecipeListResponse recipeResponse) {
                        // Both spinners are stopped first, whatever the reply contains.
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        refreshHandler.getHintView().hide();
                        // A patient in the reply replaces the one from the intent, so row binding
                        // and the detail screen use the server's copy.
                        if (recipeResponse.patient != null) {
                            patient = recipeResponse.patient;
                        }
                        // If nothing comes back on a first load (offset 0), the no-data hint is
                        // shown and the list is not touched. On a later load, a null list only
                        // turns load-more off. An empty list also turns load-more off, and then
                        // the replace step below clears the rows shown.
                        if ((recipeResponse.hisRecipe == null || recipeResponse.hisRecipe.size() == 0) && offset == 0) {
                            //显示没有处方记录
                            refreshHandler.getHintView().showNoData(R.drawable.ngr_recipe_nodetail, "没有找到相关记录!", null);
                            return;
                        }
                        refreshHandler.getHintView().hide();
                        if (recipeResponse.hisRecipe == null) {
                            refreshHandler.setLoadMoreEnabled(false);
                            return;
                        }
                        // Fewer than 10 items, for example 6, marks the end and turns load-more
                        // off until reload turns it back on.
                        if (recipeResponse.hisRecipe.size() < 10) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        // The first reply's list is adopted as is and later replies replace its
                        // contents. reload clears it in place.
                        if (recipes != null) {
                            recipes.clear();
                            recipes.addAll(recipeResponse.hisRecipe);
                        } else {
                            recipes = recipeResponse.hisRecipe;
                        }
                        updateAdapter();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Hands the error to the base observer, then stops the spinners; rows and
                        // hint stay as they were.
                        super.onError(throwable);
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                    }
                });
    }

    private boolean hasMore = true;

    private void updateAdapter() {
        // The adapter is created once, over the recipes list instance. Later replies change that
        // list in place, so notifying is enough. reload sets the adapter to null so that the next
        // reply builds a new one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseRecyclerViewAdapter<HosRecipeListResponse.HisRecipeBean>(recipes, R.layout.ngr_recipe_item_eprescribing) {

                @Override
                public ArrayList<Integer> bindDataToView(VH vh, int i, HosRecipeListResponse.HisRecipeBean recipe) {
                    TextView mTextView = (TextView) vh.getView(R.id.textview_histoy);
                    // The view textview_histoy from the shared item layout is hidden in this list.
                    mTextView.setVisibility(View.GONE);
                    TextView tvSex = (TextView) vh.getView(R.id.imgsex);
                    TextView tvAge = (TextView) vh.getView(R.id.lblage);
                    TextView tvPatientName = (TextView) vh.getView(R.id.lblpatientname);
                    TextView tvTime = (TextView) vh.getView(R.id.lbltime);
                    ImageView imgAvatar = (ImageView) vh.getView(R.id.imgPatient);

                    TextView tvDrugName = (TextView) vh.getView(R.id.textview_medicine);
                    TextView tvRecipeType = (TextView) vh.getView(R.id.ivRecipeType);
                    // Name, sex, age, time and avatar all come from the single screen-level
                    // patient, so every row shows the same patient. When it is null, those views
                    // keep whatever the layout or a recycled row last held.
                    if (patient != null) {
                        tvPatientName.setText(patient.getPatientName());

                        patient.getLabelNames();

                        // The sex text is chosen by comparing with the string "1"; any other
                        // value, null included, gives the second label.
                        tvSex.setText("1".equals(patient.getPatientSex()) ? "男" : "女");
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                        String birthDate = null;
                        // The birthday must be in yyyy-MM-dd form. If parsing fails, the trace is
                        // printed and the age text is set to null.
                        try {
                            birthDate = DateUtils.calculateAge(sf.parse(patient.getBirthday()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tvAge.setText(birthDate);

                        // Keeps only the first 16 characters of the sign date, so a 19-character
                        // value loses its last 3. Shorter values are shown whole.
                        if (recipe.signDate.length() >= 16) {
                            tvTime.setText(recipe.signDate.substring(0, 16));
                        } else {
                            tvTime.setText(recipe.signDate);
                        }

                        //显示头像
                        PatientAvatarLoader.loadPatientAvatar(getActivity(), patient, imgAvatar);
                    }
                    // Appends each drug name followed by a semicolon, so two drugs A and B give
                    // "A;B;".
                    String drugNames = "";
                    for (Recipedetail drug : recipe.detailData) {
                        drugNames += drug.getDrugName() + ";";
                    }
                    tvDrugName.setText("药品名称：" + drugNames);
                    // recipeType must parse as an integer. Values 1 to 4 set one of four type
                    // labels, and any other value leaves the text as it was.
                    switch (Integer.parseInt(recipe.recipeType)) {
                        case 1:
                            tvRecipeType.setText(R.string.ngr_recipe_westmedicine);
                            break;
                        case 2:
                            tvRecipeType.setText(R.string.ngr_recipe_chinesemedicine);
                            break;
                        case 3:
                            tvRecipeType.setText(R.string.ngr_recipe_traditional_chinese_medicine);
                            break;
                        case 4:
                            tvRecipeType.setText(R.string.ngr_recipe_gaoyao);
                            break;
                    }

                    return null;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<HosRecipeListResponse.HisRecipeBean>() {
                @Override
                public void onItemClick(View v, int pos, HosRecipeListResponse.HisRecipeBean recipe) {
                    //处方列表点击，进入处方详情
                    RecipeDetailNewActivity.start(getActivity(), patient, recipe);
                }
            });
            recyclerView.setAdapter(adapter);

        }
    }


    /**
     * Clears the list in place so the current adapter shows nothing straight away, then drops the
     * adapter so that updateAdapter builds a new one on the next reply. offset and load-more go
     * back to their first-load state.
     */
    private void reload() {
        if (recipes == null) {
            recipes = new ArrayList<>();
        } else {
            recipes.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adapter = null;
        refreshHandler.setLoadMoreEnabled(true);
        offset = 0;
        loadRecipes();
    }
}
