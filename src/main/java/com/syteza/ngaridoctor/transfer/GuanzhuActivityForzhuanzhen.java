/*
 * Builds a two-level list for picking a patient: first the doctor's relation tags, then the
 * doctor's patients, 10 per page. onCreate calls reloadList, which loads the tags. On tag success
 * the list is cleared and the tag rows are added, then the first patient page is requested.
 * Patient pages are appended after a single empty marker row, so the rows read as tags, marker,
 * then patients. All callbacks share patientList, offset and pendingFirstItem, and the adapter is
 * built once over that same list. Tapping a tag opens that tag's patient list; tapping a patient
 * either goes to the recipe check or to patient confirmation, depending on isRecipe.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.action.AllPatientsAction;
import com.syteza.ngaridoctor.action.RelationLabelLoader;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.transfer.data.PatientListAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;
import eh.entity.mpi.PatientZhuanzhenModel;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生关注的患者列表
 */

@Route(path = "/transfer/guanzhu")
public class GuanzhuActivityForzhuanzhen extends SysFragmentActivity {

    /**
     * Loading overlay shown once in onCreate; every success or fail callback hides it again.
     */
    public HintViewFramelayout hintView;


    private TextView titleView;
    private LinearLayout backLayout;
    private LinearLayout searchLayout;
    private LinearLayout rightLayout;
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    private ListView listView;
    private TextView labelView;
    /**
     * Read from the launching intent; it picks where a patient tap leads and is the only case in
     * which the search button navigates.
     */
    private boolean isRecipe;

    /**
     * Holds three kinds of rows: tag rows (tagname set), one marker row (isfirstitem, no patient)
     * and patient rows. The adapter keeps this exact instance, so the code only ever clears and
     * appends to it and never replaces it once the adapter exists.
     */
    private List<PatientZhuanzhenModel> patientList = null;
    private PatientListAdapter adapter = null;
    /**
     * Start index of the next patient page, moved in steps of 10: 0, then 10, 20 and so on.
     */
    private int offset = 0;

    /**
     * Set when tags reload, and cleared once the marker row has been added, so the marker appears
     * once per reload and only if at least one patient arrives.
     */
    private boolean pendingFirstItem = false;


    /**
     * A failed tag load only stops the spinners; the rows already shown stay as they are.
     */
    private ActionCallbacks.FailCallback tagFailCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorID, String message) {
            hintView.hideLoading();
            refreshHandler.refreshComplete();
        }
    };

    private ActionCallbacks.FailCallback patientFailCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorID, String message) {
            hintView.hideLoading();
            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            // Undoes the step made by load more so the next attempt asks for the same page: a
            // failed load at offset 10 goes back to 0. A failed first page at 0 stays 0.
            if (offset > 0) {
                offset -= 10;
            }
        }
    };

    private ActionCallbacks.RequestSuccessListener patientSuccessCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            hintView.hideLoading();

            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();

            // Success is found by searching the raw text for "code":200, not by parsing it; any
            // other response is ignored after the spinners stop.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                if (patientList == null) {
                    patientList = new ArrayList();
                }

                try {
                    JSONArray list = new JSONObject(responseInfo.result).getJSONArray("body");

                    // Fewer than 10 rows means the last page was reached, so load more is switched
                    // off. For example, 7 patients at offset 20 ends paging, and only a pull
                    // refresh turns it back on.
                    if (list.length() < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }

                    // 添加首个item
                    if (list.length() > 0 && pendingFirstItem) {
                        PatientZhuanzhenModel pModel = new PatientZhuanzhenModel();
                        pModel.isfirstitem = true;
                        patientList.add(pModel);
                        pendingFirstItem = false;
                    }

                    // Each body element is mapped to a Patient and wrapped with tagname left null;
                    // appending keeps earlier pages in place.
                    for (int i = 0; i < list.length(); i++) {
                        Patient p = JsonUtils.fromJson(list.getJSONObject(i).toString(), Patient.class);
                        PatientZhuanzhenModel pModel = new PatientZhuanzhenModel();
                        pModel.patient = p;
                        patientList.add(pModel);

                        pendingFirstItem = false;

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                refreshList();
            }
        }
    };

    private ActionCallbacks.RequestSuccessListener tagSuccessCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Set before the response is checked, so even a non-200 tag reply arms the marker for
            // the next patient page.
            pendingFirstItem = true;

            if (patientList == null) {
                patientList = new ArrayList<>();
            }

            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                // 重新加载时清空旧数据
                patientList.clear();
                try {
                    JSONArray body = new JSONObject(responseInfo.result).getJSONArray("body");
                    for (int i = 0; i < body.length(); i++) {
                        // 每项为数组，第一个为标签名
                        JSONArray values = body.getJSONArray(i);
                        PatientZhuanzhenModel pModel = new PatientZhuanzhenModel();
                        pModel.tagname = values.getString(0);
                        patientList.add(pModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hintView.hideLoading();
                }

                // Shows the tag rows first, then resets paging and chains the patient load, so
                // patients always arrive after the tags of the same reload.
                refreshList();
                offset = 0;
                loadPatients();
            } else {
                hintView.hideLoading();
                refreshHandler.refreshComplete();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ngr_appoint_activity_signforzhuanzhen);
        initViews();

        // Without a login the method returns after initViews, so the refresh handler is never
        // built and nothing is loaded.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        isRecipe = getIntent().getBooleanExtra("isRecipe", false);

        refreshFrame = (PtrClassicFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setRefreshEnable(true);
        refreshHandler.setLoadMoreEnabled(true);
        // Load more runs only when the user asks, never automatically at the end of the list.
        refreshHandler.setAutoLoadMore(false);
        hintView.showLoading();// 显示loading框
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull refresh restarts at page 0 and turns paging back on, because a short page
                // earlier may have disabled it.
                offset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                reloadList();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Moves on one page before loading; patientFailCallback reverts this step if the
                // load fails.
                offset += 10;
                loadPatients();
            }
        });

        // The list used from here on is the one the refresh handler wraps, replacing the one found
        // in initViews.
        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(mNoDoubleItemClickListener);
        reloadList();

    }

    private void initViews() {
        hintView = (HintViewFramelayout) findViewById(AppResources.IdRes2.idhintview);
        findViewById(AppResources.IdRes2.iv_top_right).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(AppResources.IdRes2.lblcenter);
        titleView.setText(AppResources.Strings.ngr_appoint_zhuanzhen_merelationpatient);
        backLayout = (LinearLayout) findViewById(AppResources.IdRes2.llback);
        listView = (ListView) findViewById(AppResources.IdRes2.listview);
        searchLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_search);
        labelView = (TextView) findViewById(AppResources.IdRes2.lbllable);
        rightLayout = (LinearLayout) findViewById(AppResources.IdRes2.llrigtht);
        rightLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        // The search row is registered through the base class, and its clicks reach onClick below.
        setClickableItems(new int[]{AppResources.IdRes2.ll_search});
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     * 从头重新加载标签和患者列表
     */
    private void reloadList() {
        loadTags();

    }

    private void loadPatients() {
        // doctorId is parsed as an int here, so a non-numeric id throws NumberFormatException; the
        // tag loader below takes the same id as a string.
        AllPatientsAction patientLoader = new AllPatientsAction(this, Integer.parseInt(AppSession.doctorId), offset);
        patientLoader.setFailCallback(patientFailCallback);
        patientLoader.setSuccessListener(patientSuccessCallback);
        patientLoader.load();
    }

    private void loadTags() {
        RelationLabelLoader tagLoader = new RelationLabelLoader(this, AppSession.doctorId);
        tagLoader.setFailCallback(tagFailCallback);
        tagLoader.setSuccessListener(tagSuccessCallback);
        tagLoader.load();
    }


    @Override
    public void onClick(View v) {
        int clickID = v.getId();

        if (clickID == AppResources.IdRes2.ll_search) {
            if (isRecipe) {
                ARouter.getInstance().build("/recipe/searchforeprescribing").withInt("type", 1).navigation(this);
            }
        } else if (clickID == AppResources.IdRes2.llback) {
            goBack();
        }

    }

    /**
     * Builds the adapter on first use over patientList; later calls only notify it, which works
     * because the list object stays the same.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PatientListAdapter(getApplicationContext(), patientList);
            listView.setAdapter(adapter);
        }
    }


    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handle(View v, Object eventType) {
    }

    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }

    /**
     * The position indexes patientList directly, so list rows and list entries must stay
     * one-to-one.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        try {
            PatientZhuanzhenModel pModel = patientList.get(position);
            Patient real = pModel.patient;
            // Rows without a tagname are patient rows or the marker; the marker has no patient and
            // returns here without action.
            if (pModel.tagname == null) {
                // 点击患者行进行跳转
                if (real == null) {
                    return;
                }


                if (isRecipe) {
                    BaseRecipeService baseRecipeService = ARouter.getInstance().navigation(BaseRecipeService.class);
                    // If ARouter finds no recipe service, the tap does nothing.
                    if (baseRecipeService != null) {
                        baseRecipeService.checkPatientID(this, 8, patientList.get(position).patient);
                    }
                } else {
                    Intent intent = new Intent(this, PatientConfirmNewActivity.class);
                    intent.putExtra("patient", real);
                    startActivity(intent);
                }


            } else {
                // 点击标签行进行跳转
                Intent goPatientList = new Intent(getApplicationContext(), TagPateintForzhuanzhen.class);

                goPatientList.putExtra("tagname", pModel.tagname);
                goPatientList.putExtra("tagtype", 2);
                goPatientList.putExtra("isRecipe", isRecipe);

                startActivity(goPatientList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
