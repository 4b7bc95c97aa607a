/*
 * Lets the doctor pick a preliminary diagnosis for a prescription. With an empty search box it
 * shows the doctor's common diseases for the organ; these are loaded once in onCreate through
 * diagnosisCallback and cached in diagnosisList. Typing switches to a paged keyword search whose
 * pages pile up in searchResults. isShowingCommon records which mode is active, and both callbacks
 * check it so a late response cannot replace the other mode's list. Tapping a row posts the chosen
 * Diseas on the default EventBus and closes, unless its name matches one in the caller's
 * selection.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CommonDiseaseRequest;
import com.syteza.ngaridoctor.action.DiseaseSearchRequest;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.data.DiagnosisAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.Diseas;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 处方初步诊断选择
 */

public class RecipeTentativeDiagnosisActivity extends SysFragmentActivity implements TextWatcher {
    private LinearLayout backLayout;
    private TextView titleText;
    private SysEditText searchEdit;
    private Diseas selectedDiseas;
    /**
     * Cache of common diseases, rebuilt by each non-empty common response and shown again whenever
     * the search box is cleared.
     */
    private ArrayList<Diseas> diagnosisList;
    private boolean isShowingCommon = false;
    private LinearLayout commonLayout;
    private DiagnosisAdapter adapter;
    /**
     * Gathers every page for the current keyword; replaced by a new list each time the text
     * changes.
     */
    private ArrayList<Diseas> searchResults;
    private ListView listView;
    private LinearLayout emptyLayout;
    /**
     * Diagnoses the caller has already chosen. It must be non-null, because each row click walks
     * it.
     */
    private ArrayList<Diseas> selectedList;
    private RefreshHandler refreshHandler;
    /**
     * Only the latest search is kept, so it can be cancelled when a newer one starts.
     */
    private DiseaseSearchRequest searchTask = null;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Row offset of the next search page, stepping by 20: 0 for the first page, then 20, 40 and so
     * on.
     */
    public int pageIndex;

    /**
     * Cleared when a search fails or returns a non-200 code, which stops the next load-more from
     * advancing the offset.
     */
    private boolean hasMore = true;

    /**
     * Stays 0 when the intent has no "organid" extra.
     */
    private int organId = 0;

    public static void start(Context context, int organId, ArrayList<Diseas> selectList) {
        Intent intent = new Intent(context, RecipeTentativeDiagnosisActivity.class);
        intent.putExtra("organid", organId);
        intent.putExtra("Diseas", selectList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_recipe_activity_recipetentativediagnosis);
        Intent intent = this.getIntent();
        organId = intent.getIntExtra("organid", 0);
        selectedList = (ArrayList<Diseas>) intent.getSerializableExtra("Diseas");
        initViews();
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        // Every refresh feature starts off. Load-more is switched on only when a keyword search
        // begins.
        refreshHandler.setPullRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoLoadEnabled(false);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            // Example: after the first page, pageIndex is 0, and the first load-more raises it to
            // 20 and fetches rows 20 to 39. When hasMore is false after a failure, the offset
            // stays put and the same page is requested again.
            @Override
            public void onLoadMore() {
                // 每页20条
                if (hasMore)
                    pageIndex = pageIndex + 20;
                String keyWord = searchEdit.getText().toString().trim();
                searchDiseases(keyWord);
            }
        });

        // Replaces the list reference from initViews, so adapters and visibility changes go to the
        // refresh layout's list.
        listView = refreshHandler.getListView();
        bindSearchView();

        // Requested after the search box is bound, so typing can start before the common list
        // arrives; the mode flag decides what is shown.
        loadCommonDiseases();

    }


    private void loadCommonDiseases() {
        isShowingCommon = true;
        // The mode flag is set before the request, so a common response shows right away unless
        // typing has already switched modes.
        CommonDiseaseRequest request = new CommonDiseaseRequest(this, Integer.parseInt(AppSession.doctorId), organId);
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String failMsg) {

            }
        });
        request.setSuccessListener(diagnosisCallback);
        request.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void bindSearchView() {
        this.titleText.setText(R.string.ngr_recipe_zhenduan);
        this.searchEdit.setFocusable(true);
        this.searchEdit.setDelIconShow(true);
        this.searchEdit.addTextChangedListener(this);
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.llquesheng);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        titleText = (TextView) findViewById(R.id.lblcenter);
        listView = (ListView) findViewById(R.id.listview);
        commonLayout = (LinearLayout) findViewById(R.id.llcommon);
        setClickableItems(new int[]{R.id.llback});
    }

    /**
     * Serves the common-disease request. On a non-empty body it rebuilds diagnosisList, skipping
     * elements JsonUtils cannot map, and shows the list only if common mode is still active.
     * Otherwise the list is just cached until the box is cleared.
     */
    private RequestSuccessListener diagnosisCallback = new RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    JSONArray array = obj.getJSONArray("body");
                    // An empty common list hides the list area while the common list is shown,
                    // and keeps any earlier diagnosisList.
                    if (array.length() == 0) {
                        if (isShowingCommon)
                            refreshLayout.setVisibility(View.GONE);
                        return;
                    } else {
                        if (isShowingCommon) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            commonLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        diagnosisList = new ArrayList<Diseas>();
                        for (int i = 0; i < array.length(); i++) {
                            Diseas model = JsonUtils.fromJson(array.getJSONObject(i).toString(), Diseas.class);
                            if (model == null)
                                continue;
                            diagnosisList.add(model);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isShowingCommon)
                    showDiseases(diagnosisList);
            }
        }
    };


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit. A non-empty keyword starts a fresh search at offset 0 with a new
        // result list. An empty box returns to common mode and shows the cached common list, or an
        // empty list if none has loaded.
        String keyWord = searchEdit.getText().toString();
        isShowingCommon = false;
        // The common header is hidden on every change and shown again only when a non-empty cached
        // list is displayed.
        commonLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(keyWord)) {
            listView.setVisibility(View.VISIBLE);
            searchResults = new ArrayList<Diseas>();
            emptyLayout.setVisibility(View.GONE);
            refreshHandler.setLoadMoreEnabled(true);
            pageIndex = 0;
            searchDiseases(keyWord);
        } else {
            refreshHandler.setLoadMoreEnabled(false);
            isShowingCommon = true;
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (diagnosisList != null && diagnosisList.size() > 0) {
                commonLayout.setVisibility(View.VISIBLE);
                showDiseases(diagnosisList);
            } else {
                diagnosisList = new ArrayList<Diseas>();
                showDiseases(diagnosisList);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void searchDiseases(String keyWord) {
        // Each request starts with hasMore true; only a failure or a non-200 reply clears it.
        hasMore = true;
        if (searchTask != null) {
            // Cancelling the previous call stops a slower, earlier keyword from appending its rows
            // to the new result list.
            searchTask.getHttpHandler().cancel();
            searchTask = null;
        }
        searchTask = new DiseaseSearchRequest(this, keyWord, organId,pageIndex);
        // The server method name depends on Config.ngariToken; one token value selects a separate
        // method.
        if(Config.ngariToken.equals("zjjgpt")){
            searchTask.setMethodName("findDiseasByNameOrCodeZj");
        }else{
            searchTask.setMethodName("findDiseasByNameOrCode");
        }
        searchTask.setFailCallback(new FailCallback() {

            @Override
            public void processFail(int errorCode, String failMsg) {
                hasMore = false;
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
            }
        });
        searchTask.setSuccessListener(new RequestSuccessListener() {


            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // Results are dropped if the box was cleared while the request was in flight.
                if (isShowingCommon)
                    return;
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        JSONArray array = obj.getJSONArray("body");
                        // An empty first page means nothing matched, so the list is replaced by
                        // the empty layout. An empty later page simply ends paging below.
                        if (array.length() == 0 && pageIndex == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                            // A short page ends paging. With 20 rows per page, a reply of 13 rows
                            // means there is no next page, so load-more is turned off.
                            if (array.length() < 20)
                                refreshHandler.setLoadMoreEnabled(false);
                            for (int i = 0; i < array.length(); i++) {
                                Diseas model = JsonUtils.fromJson(array.getJSONObject(i).toString(), Diseas.class);
                                if (model == null)
                                    continue;

                                searchResults.add(model);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showDiseases(searchResults);
                } else {
                    hasMore = false;
                }
            }
        });
        searchTask.execute();
    }

    /**
     * One adapter is reused across both modes by swapping its data. The click listener is rebound
     * on each call so it captures the list now shown, and clicks index into that list by position.
     */
    private void showDiseases(final ArrayList<Diseas> diseases) {
        if (adapter == null) {
            adapter = new DiagnosisAdapter(diseases, this);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(diseases);
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                if (diseases != null && diseases.size() > 0) {
                    selectedDiseas = diseases.get(position);
                    // Duplicates are found by comparing names with the caller's selection, so two
                    // entries with equal names count as the same diagnosis.
                    for (int i = 0; i < selectedList.size(); i++) {
                        if (selectedDiseas.getDiseasName().equals(selectedList.get(i).getDiseasName())) {
                            ToastHolder.ToastUtil.show("你已选择该诊断");
                            return;
                        }
                    }
                    EventBus.getDefault().post(selectedDiseas);
                    finish();
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            goBack();
        }
    }

    private void goBack() {
        finish();
    }
}
