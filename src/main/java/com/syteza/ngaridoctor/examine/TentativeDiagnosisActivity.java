/*
 * Lets a doctor search diagnoses by typed text for one organization, loading results in pages of
 * 20, and returns the tapped diagnosis to the caller. Each text change resets the result list and
 * offset, then starts a search. Load-more raises pageOffset and searches again with the same text,
 * appending to the list. search() cancels any running request, parses the JSON body into Diseas
 * objects and hands the shared list to showResults. Picking a row puts the diagnosis under the
 * "zhenduan" extra with RESULT_OK and finishes.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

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
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.action.DiseaseSearchAction;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.data.DiagnosisAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Diseas;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    诊断拟定查询
 */
public class TentativeDiagnosisActivity extends SysFragmentActivity implements TextWatcher {

    private PtrClassicFrameLayout refreshLayout;

    private LinearLayout backLayout;

    private SysEditText searchEdit;

    private TextView titleView;

    private LinearLayout emptyLayout;

    private ListView resultList;

    private DiagnosisAdapter resultAdapter;

    private DiseaseSearchAction searchTask = null;

    private ArrayList<Diseas> diseases;

    private int organId; // 机构代码

    /**
     * Always a multiple of 20: reset to 0 on a new key and raised by 20 per load-more while
     * hasMore holds.
     */
    public int pageOffset; // searchTask加载诊断的起始偏移量

    private RefreshHandler refreshHandler;

    /**
     * Cleared on a failed request or a response without code 200, so the next load-more asks again
     * for the same offset instead of skipping a page.
     */
    private boolean hasMore = true; // 是否有更多数据需要加载

    private Diseas selectedDisease;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ngr_examine_activity_tentativediagnosis);

        // -1 means the caller passed no organization. In that case the session is refreshed and
        // the logged-in doctor's organization is used.
        final int organ = getIntent().getIntExtra("organId", -1);
        if (organ == -1) {
            // 未传入机构代码
            AppSession.refresh();
            organId = AppSession.doctor.getOrgan();
        } else {
            // 使用传入的机构代码
            organId = organ;
        }

        findViews();

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        // Pull-to-refresh stays off for good. Load-more stays off until a non-empty key is typed,
        // which also guarantees that diseases exists before any search appends to it.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoLoadMoreEnabled(false);

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With hasMore true, offset 0 becomes 20 and the next page is requested. With
                // hasMore false, the same offset is fetched again.
                if (hasMore) {
                    pageOffset += 20;
                }
                final String searchKey = searchEdit.getText().toString().trim();

                search(searchKey); // 加载数据
            }
        });

        resultList = refreshHandler.getListView();

        setupSearchBox(); // 初始化标题和搜索框
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and is still passed to the superclass handler.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化标题和搜索框
     */
    private void setupSearchBox() {
        titleView.setText(getString(R.string.ngr_examine_tentativediagnosis_title));
        searchEdit.setFocusable(true);
        searchEdit.setDelIconShow(true);
        searchEdit.addTextChangedListener(this);
    }

    /**
     * 获取页面上的控件
     */
    private void findViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.llquesheng);

        backLayout = (LinearLayout) findViewById(R.id.llback);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        titleView = (TextView) findViewById(R.id.lblcenter);

        // Registers the back area so that taps on it reach onClick below.
        setClickableItems(new int[]{R.id.llback});
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole box rather than s. Like load-more, this key is trimmed.
        String prefix = searchEdit.getText().toString().trim(); // 获取编辑框中的内容
        emptyLayout.setVisibility(View.GONE);
        // 如果内容不为空，则搜素对应文本
        if (!TextUtils.isEmpty(prefix)) {
            resultList.setVisibility(View.VISIBLE);
            // A fresh list per key drops results from the previous key, and the offset returns to
            // the first page.
            diseases = new ArrayList<>();
            refreshHandler.setLoadMoreEnabled(true);

            pageOffset = 0;

            search(prefix); // 调用搜索
        } else {
            // Clearing the box hides the result list and disables load-more but leaves the old
            // results in memory.
            refreshHandler.setLoadMoreEnabled(false);
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        }
    }

    /**
     * 搜素文本
     *
     * @param searchKey
     */
    private void search(String searchKey) {

        // Each request starts out assuming more pages exist. Any earlier request is cancelled so
        // that a stale response cannot append to the new list.
        hasMore = true;
        if (searchTask != null) {
            searchTask.getHandler().cancel();
            searchTask = null;
        }
        searchTask = new DiseaseSearchAction(this, searchKey, organId, pageOffset);
        searchTask.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorId, String errorMsg) {
                hasMore = false;

                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
            }
        });
        searchTask.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();

                // Success is decided by finding the literal text "code":200 anywhere in the raw
                // response, before any JSON parsing.
                final int status = stringResponseInfo.result.indexOf("\"code\":200");

                if (status != -1) {
                    try {
                        final JSONObject jsonObject = new JSONObject(stringResponseInfo.result); // 将诊断字符串转为json
                        final JSONArray jsonArray = jsonObject.getJSONArray("body"); // 获取到body
                        Diseas disease;
                        // 首次搜索没有结果时显示空页面
                        if (jsonArray.length() == 0 && pageOffset == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            resultList.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }

                        // 如果数目小于20，则设置不再加载更多
                        if (jsonArray.length() < 20) {
                            // A short page ends paging. For example, 7 results at offset 40
                            // disable load-more, while exactly 20 keep it on.
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        // 将结果添加到arraylist中
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each body element is converted to a Diseas on its own, and null
                            // conversions are skipped.
                            disease = JsonUtils.fromJson(jsonArray.getJSONObject(i).toString(),
                                    Diseas.class);
                            if (disease != null) {
                                diseases.add(disease);
                            }
                        }
                    } catch (JSONException e) {

                        // On a parse error, entries already appended stay, and the list is still
                        // shown below.
                        e.printStackTrace();
                    }

                    // Reached for any code-200 response except an empty first page, which returned
                    // early after showing the empty view.
                    showResults();
                } else {
                    hasMore = false;
                }

            }
        });
        searchTask.execute();
    }

    /**
     * 展示搜素或查询结果
     */
    private void showResults() {

        // The adapter is created once. Later pages pass the current list to it and refresh the
        // view.
        if (resultAdapter == null) {

            resultAdapter = new DiagnosisAdapter(diseases, this);
            resultList.setAdapter(resultAdapter);

        } else {
            resultAdapter.setDiseases(diseases);
            resultAdapter.notifyDataSetChanged();
        }

        // The listener is replaced on every showResults call and always reads the current diseases
        // list.
        resultList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> adapterView, View view, int position, long l) {
                // Guards against a tap that arrives while the list is empty.
                if (diseases.size() == 0) {
                    return;
                }
                selectedDisease = diseases.get(position); // 获取选中的disease

                searchEdit.setText(selectedDisease.getDiseasName()); // 在编辑框中展示诊断名字

                // 将诊断通过intent传回
                Intent it = new Intent();
                // Diseas is put into the intent as an extra, which the caller reads from the
                // result under "zhenduan".
                it.putExtra("zhenduan", selectedDisease);
                setResult(RESULT_OK, it);

                finish();
            }
        });

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llback) {
            closeActivity();
        }
    }

    /**
     * finish 这个activity
     */
    private void closeActivity() {

        // Finishes without setting a result, unlike picking a diagnosis.
        finish();
    }
}
