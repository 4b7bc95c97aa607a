/*
 * Lists the doctor's patients under one tag, named by the tagname extra, ten at a time by offset.
 * onCreate reads the extras, builds the views and a RefreshHandler whose refresh listener resets
 * the offset and whose load-more listener advances it; both call loadPatients, which picks one of
 * two request classes by tagType. The shared success and failure callbacks end the refresh and
 * loading states, append parsed patients to one list, and keep hasMore and the load-more switch in
 * step with the last reply.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.TagPatientsAltRequest;
import com.syteza.ngaridoctor.action.TagPatientsRequest;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.transfer.data.PatientAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagPateintForzhuanzhen extends SysFragmentActivity {

    public HintViewFramelayout hintView;
    private String tagName;
    private TextView titleView;
    private LinearLayout rightLayout;
    private LinearLayout backLayout;

    private PtrClassicFrameLayout refreshLayout;

    private RefreshHandler refreshHandler;
    private ListView listView;

    private int tagType;

    /**
     * Passed only to the adapter's constructor, so it is applied when the first page arrives.
     */
    private boolean isRecipe;
    private List<Patient> patients = null;
    private PatientAdapter adapter = null;
    /**
     * A row offset, not a page number: it moves in steps of 10 (0, 10, 20).
     */
    private int pageIndex = 0;
    /**
     * Set true before each request and false on failure or a reply without code 200; load-more
     * only advances pageIndex while it is true.
     */
    private boolean hasMore = true;
    private FailCallback failCallback = new FailCallback() {
        @Override
        public void processFail(int what, String msg) {
            // With hasMore false, the next load-more keeps pageIndex and asks for the same offset
            // again.
            hasMore = false;
            refreshHandler.refreshComplete();
            hintView.hideLoading();
        }
    };
    private RequestSuccessListener successCallback = new RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> info) {
            refreshHandler.refreshComplete();
            hintView.hideLoading();
            String result = info.result;
            // Success is judged by the raw "code":200 substring; otherwise hasMore is cleared at
            // the end.
            int index = result.indexOf("\"code\":200");
            if (index != -1) {
                if (patients == null) {
                    patients = new ArrayList<Patient>();
                }
                try {
                    JSONObject jobj = new JSONObject(result);
                    JSONArray ja = jobj.getJSONArray("body");
                    int len = ja.length();
                    // An empty page keeps the right-hand button hidden.
                    if (len == 0) {
                        rightLayout.setVisibility(View.GONE);
                    }
                    // A page shorter than 10 is taken as the last one: 7 results turn load-more
                    // off.
                    if (len < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    for (int i = 0; i < ja.length(); i++) {

                        // Each element is serialised back to text and mapped to Patient; null
                        // results are skipped.
                        final Patient p = JsonUtils.fromJson(ja.getJSONObject(i).toString(), Patient.class);

                        if (p == null) {
                            continue;
                        }
                        patients.add(p);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Parsed patients are appended to the existing list; the adapter is created on the
                // first successful page with isRecipe and reused afterwards.
                if (adapter != null) {
                    adapter.setPatients(patients);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new PatientAdapter(getApplicationContext(), patients, isRecipe);
                    listView.setAdapter(adapter);

                }
            } else {
                hasMore = false;
            }
        }

    };

    @Override
    public Object getInstanceParam(Object arg0) {
        return null;
    }

    @Override
    public void handle(View arg0, Object arg1) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.ngr_appoint_activity_zhuanzhen_tagpatient);
        Intent intent = getIntent();
        // Extras are read before initViews, which sets the title from tagName; tagtype defaults to
        // 1, which selects TagPatientsAltRequest.
        tagName = intent.getStringExtra("tagname");
        tagType = intent.getIntExtra("tagtype", 1);
        isRecipe = intent.getBooleanExtra("isRecipe", false);
        initViews();
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        // The handler is built after initViews; its ListView replaces the one found in initViews
        // at the end of onCreate, and that is the view the adapter is set on.
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setPullRefreshEnable(false);
        // Shown here and hidden by whichever callback answers.
        hintView.showLoading();


        // loadPatients is reached only through this refresh listener and the load-more listener
        // below; onCreate issues no request itself.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Back to the first offset; patients already listed are not cleared here, so the
                // new page is appended to them.
                pageIndex = 0;
                loadPatients();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // From offset 10 a successful last request moves to 20; after a failure hasMore is
                // false and offset 10 is requested again.
                if (hasMore) {
                    pageIndex += 10;
                }
                loadPatients();
            }
        });

        listView = refreshHandler.getListView();
    }

    private void initViews() {
        // Found first because onCreate and both callbacks use hintView.
        hintView = (HintViewFramelayout) findViewById(AppResources.IdRes2.idhintview);
        findViewById(AppResources.IdRes2.iv_top_right).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(AppResources.IdRes2.listview);
        titleView = (TextView) findViewById(AppResources.IdRes2.lblcenter);
        titleView.setText(tagName);
        rightLayout = (LinearLayout) findViewById(AppResources.IdRes2.llrigtht);
        rightLayout.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(AppResources.IdRes2.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; it finishes the activity.
        if (v.getId() == AppResources.IdRes2.llback) {
            goBack();
        }

    }

    private void loadPatients() {
        hasMore = true;
        // tagType 2 uses TagPatientsRequest; every other value, including the default 1, uses
        // TagPatientsAltRequest, with the same doctor id, offset, tag name and callbacks.
        if (tagType == 2) {
            TagPatientsRequest action = new TagPatientsRequest(this, Integer.parseInt(AppSession.doctorId),
                    pageIndex, tagName);
            action.setFailCallback(failCallback);
            action.setSuccessListener(successCallback);
            action.execute();
        } else {
            TagPatientsAltRequest action = new TagPatientsAltRequest(this, Integer.parseInt(AppSession.doctorId),
                    pageIndex, tagName);
            action.setFailCallback(failCallback);
            action.setSuccessListener(successCallback);
            action.execute();
        }
    }

    private void goBack() {
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish() and the event is still passed to super, whose result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

}
