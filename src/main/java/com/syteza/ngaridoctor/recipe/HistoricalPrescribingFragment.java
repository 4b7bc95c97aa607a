/*
 * Shows the signed-in doctor's recipe history in a pull-to-refresh list and pages through it using
 * the id of the last loaded recipe as a cursor. Refresh, load-more, a recipe-saved event and the
 * retry button of the error hint all lead to requestData, directly or through reload. requestData
 * sends a HistoryRecipeListAction with the doctor id and lastRecipeId. On success it parses the
 * body array item by item into the shared recipes list, then refreshAdapter either builds an
 * adapter on that list or notifies the existing one. Failures go through showLoadError. reload
 * resets the list, the adapter and the cursor before requesting again, so the next reply starts a
 * fresh first page.
 */
package com.syteza.ngaridoctor.recipe;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.HistoryRecipeListAction;
import com.syteza.ngaridoctor.recipe.response.RecipeAndPatient;
import com.syteza.ngaridoctor.recipe.data.EPrescribingAdapter;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalPrescribingFragment extends SysFragment {

    private RecyclerView recyclerView;
    public HintViewFramelayout hintView;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private EPrescribingAdapter adapter;
    private ArrayList<RecipeAndPatient> recipes;
    /**
     * Cursor sent with each request. 0 asks for the first page; any other value is the recipe id
     * of the last row shown. The success handler also checks for 0 to decide whether an empty
     * reply means there are no records at all.
     */
    private int lastRecipeId = 0;
    /**
     * Set back to true at the start of every request and set to false on any failure. Load-more
     * only moves the cursor while this is true.
     */
    private boolean hasMore = true;

    public HistoricalPrescribingFragment() {
    }

    @Override
    protected void init(Object o) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. The event bus delivers to the onEventMainThread
        // methods below according to their parameter type.
        EventBus.getDefault().register(this);
    }

    /**
     * Saving a recipe elsewhere triggers a full reload, so the list is rebuilt from the first
     * page.
     */
    public void onEventMainThread(AddRecipeActivity.RecipeSavedEvent event) {
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ngr_recipe_fragment_prescription, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Function:初始化view,初始化刷新布局
     *
     * @param v
     */
    private void initViews(View v) {
        hintView = (HintViewFramelayout) v.findViewById(R.id.idhintview);
        refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // The loading state is shown before any request is made and is hidden again when a reply
        // arrives.
        hintView.showLoading();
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
                // Moves the cursor to the id of the last loaded recipe. For example, if the last
                // row has id 41, the next request sends 41. If the list is empty or the previous
                // request failed, the cursor is left unchanged and the same page is requested
                // again.
                if (hasMore && recipes != null && !recipes.isEmpty()) {
                    lastRecipeId = recipes.get(recipes.size() - 1).getRecipe().getRecipeId();
                }
                requestData();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Swaps in an empty list and drops the adapter, so that refreshAdapter builds a new adapter on
     * the new list. Load-more is switched back on because a short earlier page may have turned it
     * off.
     */
    private void reload() {
        recipes = null;
        recipes = new ArrayList<>();
        adapter = null;
        refreshHandler.setLoadMoreEnabled(true);
        lastRecipeId = 0;
        requestData();
    }


    /**
     * A hint is shown only when no rows are loaded; with rows on screen, a failure just ends the
     * refresh and load-more spinners. Codes 1002 and 0 select the second hint text, and any other
     * code, including the -1 used for bad replies, selects the first. Both retry buttons call
     * requestData with the current cursor.
     */
    private void showLoadError(int errorCode, String errorMsg) {
        if (errorCode != 1002 && errorCode != 0) {
            if (recipes.size() == 0) {
                refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new InternalClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        refreshHandler.getHintView().showLoading();
                        requestData();
                    }
                });
            }
        }else {
            if (recipes.size() == 0) {
                refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "网络不健康，请检查网络", "重新刷新", new InternalClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        refreshHandler.getHintView().showLoading();
                        requestData();
                    }
                });
            }
        }
        refreshHandler.loadMoreComplete();
        refreshHandler.refreshComplete();
    }

    /**
     * Without a doctor id in the session, nothing is sent and the method returns before it shows
     * the loading hint.
     */
    private void requestData() {
        hasMore = true;
        String doctorId = AppSession.doctorId;
        if (doctorId == null) {
            return;
        }

        HistoryRecipeListAction action4 = new HistoryRecipeListAction(getActivity(), Integer.parseInt(doctorId), lastRecipeId);
        action4.setFailCallback(new FailCallback() {

            @Override
            public void processFail(int errorCode, String errorMsg) {
                hintView.hideLoading();
                refreshHandler.refreshComplete();
                // Stops load-more from moving the cursor, so the next load-more asks for the same
                // page again.
                hasMore = false;
                showLoadError(errorCode, errorMsg);
            }
        });

        action4.setSuccessListener(new RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> response) {
                hintView.hideLoading();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                if (recipes == null) {
                    recipes = new ArrayList<>();
                }
                // Success is detected by searching the raw reply text for the substring "code":200
                // before any parsing. Any other reply is handled as an error with code -1.
                if (response.result.indexOf("\"code\":200") != -1) {
                    JSONArray result = null;
                    try {
                        result = new JSONObject(response.result).getJSONArray("body");
                        // An empty body becomes the empty state only on the first page. An empty
                        // later page keeps the rows already shown.
                        if (result.length() == 0 && lastRecipeId == 0) {
                            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
                        } else {
                            refreshHandler.getHintView().hide();
                        }
                        // A page with fewer than 10 items is taken as the last one. For example, 7
                        // items turns load-more off until reload turns it back on.
                        if (result.length() < 10) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        for (int i = 0; i < result.length(); i++) {//将返回的JSONArray中的数据遍历解析并加到用户队列中
                            JSONObject object = (JSONObject) result.getJSONObject(i);
                            // Each element is turned back into text and parsed by JsonParse into a
                            // RecipeAndPatient. Null results are skipped, and items are appended
                            // to the existing list, so pages build up one after another.
                            RecipeAndPatient obj = JsonParse.getInstance().getObjectFromJson(object.toString(), RecipeAndPatient.class);
                            if (obj != null) {
                                recipes.add(obj);
                            }
                        }
                        refreshAdapter();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        hasMore = false;
                        refreshHandler.getHintView().hide();
                        showLoadError(-1, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hasMore = false;
                        refreshHandler.getHintView().hide();
                        showLoadError(-1, null);
                    }
                } else {
                    hasMore = false;
                    refreshHandler.getHintView().hide();
                    showLoadError(-1, null);
                }
            }
        });
        action4.execute();
        refreshHandler.getHintView().showLoading();
    }


    /**
     * Function:刷新adapter
     */
    private void refreshAdapter() {

        // While the adapter exists it is only notified, because it holds the same list instance
        // that requestData appends to. After reload has set it to null, a new adapter is bound to
        // the replacement list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new EPrescribingAdapter(recipes, getActivity(), -1);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<RecipeAndPatient>() {
                @Override
                public void onItemClick(View v, int pos, RecipeAndPatient data) {
                    // Uses the clicked row's own data from the adapter.
                    RecipeDetailActivity.startRecipeDetail(getActivity(), data.getRecipe().getRecipeId());
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Any Boolean posted on the event bus turns pull-to-refresh for this list on or off.
     */
    public void onEventMainThread(Boolean isShow) {

        refreshHandler.setPullEnabled(isShow);
    }
}
