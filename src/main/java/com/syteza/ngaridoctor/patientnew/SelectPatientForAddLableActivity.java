/*
 * Lets the user pick the patients for a label from all patients of the owner id, which is the
 * teamId extra or the doctor's id when that is 0. Patients load in pages of 10 through
 * AllPatientsAction at a growing offset, and pull-to-refresh restarts from offset 0. Each load
 * marks as checked every loaded patient whose mpiId matches one passed in through start. Tapping
 * rows toggles them in selectedPatients. Pressing the send label posts selectedPatients over
 * EventBus and closes; a Patient posted by the search screen is added through onEventMainThread.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AllPatientsAction;
import com.syteza.ngaridoctor.action.PatientNumLoader;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.SearchPatientActivity;
import com.syteza.ngaridoctor.patientnew.adapter.PatientlistForSelectlaberAdapter;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPatientForAddLableActivity extends SysFragmentActivity {
    private PtrFrameLayout refreshLayout;
    private PatientlistForSelectlaberAdapter adapter;
    private LinearLayout searchLayout;
    private RecyclerView recyclerView;
    private StickyNavLayout stickyNavLayout;
    private TextView tagNumberText;
    private LinearLayout bottomChangeLayout;
    private LinearLayout backLayout;
    private TextView centerTitle;
    private TextView sendMessageText;
    private TextView totalNumText;
    /**
     * The list is cast to Serializable to fit the intent, so callers must pass a serializable List
     * such as ArrayList. onCreate reads it back as the starting selection.
     */
    public static void start(Context context, List<Patient> patients, int teamId) {
        Intent starter = new Intent(context, SelectPatientForAddLableActivity.class);
        starter.putExtra("patientlist", (Serializable) patients);
        starter.putExtra("teamId", teamId);
        context.startActivity(starter);
    }
    /**
     * Starts at 1, the state in which onStateChanged enables refreshing, which matches the refresh
     * being enabled in initRefresh.
     */
    private int scrollState = 1;
    private List<Patient> patients = new ArrayList<>();
    /**
     * The chosen patients. onCreate replaces this list with the one from the intent, and onClick
     * posts it back to the caller.
     */
    private ArrayList<Patient> selectedPatients = new ArrayList<>();
    /**
     * Written only by togglePatient, and only while searchMode is true.
     */
    private ArrayList<Patient> pendingSelected = new ArrayList<>();
    private boolean searchMode = false;
    private RefreshHandler refreshHandler;
    private int page = 1;
    private int pageStart = 0;
    private String allPatientsLabel = "全部患者";
    /**
     * Index of the first patient to request, moving in steps of 10: 0, 10, 20 and so on.
     */
    private int offset = 0;
    private int labelCount;
    private boolean canSearch = true;
    private int teamId;
    private String teamIdStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_selectpatientforlable);
        EventBus.getDefault().register(this);
        initViews();
        // Must follow initViews, because totalNumText and sendMessageText are used right below.
        // With two preselected patients the footer reads "已选(2人)" and the send label takes the
        // primary colour.
        selectedPatients = (ArrayList<Patient>) getIntent().getSerializableExtra("patientlist");
        if (CollectionUtils.isNotEmpty(selectedPatients)) {
            totalNumText.setText("已选(" + selectedPatients.size() + "人)");
            sendMessageText.setTextColor(getResources().getColor(PatientResources.Color2.ngr_colorPrimary));
        }
        teamId = getIntent().getIntExtra("teamId", 0);
        if (teamId != 0) {
            teamIdStr = String.valueOf(teamId);
        }
        else {
            teamIdStr = AppSession.doctorId;
        }
        // These calls come after teamIdStr is set, because loadPatients and loadTagCount both pass
        // it to Integer.parseInt.
        initRefresh();
        loadPatients();
        loadTagCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        bottomChangeLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llbottomchange);
        centerTitle = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        sendMessageText = (TextView) findViewById(PatientResources.IdRes2.lblsendgroupmessage);
        totalNumText = (TextView) findViewById(PatientResources.IdRes2.lbltotalnum);
        centerTitle.setText("分组详情");
        backLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llback);
        searchLayout = (LinearLayout) findViewById(PatientResources.IdRes2.ll_searchnew);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        tagNumberText = (TextView) findViewById(PatientResources.IdRes2.tv_tag_namenumber);
        refreshLayout = (PtrFrameLayout)findViewById(PatientResources.IdRes2.material_style_ptr_frame);
        recyclerView = (RecyclerView) findViewById(PatientResources.IdRes2.mRecyclerview);
        stickyNavLayout = (StickyNavLayout) findViewById(PatientResources.IdRes2.mStickyNavLayout);
        // Clicks on these two views are routed to this activity's onClick.
        setClickableItems(new int[]{
                PatientResources.IdRes2.llback,
                PatientResources.IdRes2.lblsendgroupmessage
        });
        stickyNavLayout.setOnScollListener(new StickyNavLayout.OnScrollListener() {
            @Override
            public void onScroll(float progression, int currentState, int scrollY) {
                // pull-to-refresh only while the header is fully expanded
                if (currentState == 0) {
                    refreshLayout.setEnabled(true);
                }
                else {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onStateChanged(int oldScrollState) {
                // Stores the new state and enables the refresh handler's pull-to-refresh only in
                // state 1.
                scrollState = oldScrollState;
                if (scrollState == 1) {
                    refreshHandler.setRefreshEnabled(true);
                }
                else {
                    refreshHandler.setRefreshEnabled(false);

                }
                LogUtils.e(oldScrollState + "  onStateChanged " + oldScrollState);
            }
        });
        stickyNavLayout.setMaxTopTranslationYRate(0);
    }

    public void initRefresh() {
        refreshHandler = new RefreshHandler(getActivity(), refreshLayout, recyclerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets paging to offset 0 and re-enables load-more, which an earlier
                // short page may have turned off.
                refreshHandler.getFooterView().reset();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                offset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                if (adapter != null) {
                    // The list is cleared in place, not replaced, because the adapter built in
                    // bindAdapter was given this same list object.
                    patients.clear();
                    adapter.notifyDataSetChanged();
                }
                loadPatients();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next 10 patients, e.g. offset 10 to 20. processFail steps it back
                // if the load fails.
                offset += 10;
                loadPatients();
            }

        });
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), AppResources.ThemeResources.ngr_windowBackground));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void loadPatients() {
        // The owner id is parsed as an int, so a teamIdStr that is not numeric throws
        // NumberFormatException here.
        AllPatientsAction allPatientsAction = new AllPatientsAction(this, Integer.parseInt(teamIdStr), offset);
        allPatientsAction.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int resultCode, String error) {
                refreshHandler.loadMoreComplete();
                // A failed first page empties the list. A failed later page keeps the rows already
                // shown, and the offset is rolled back by 10 so the next load-more asks for the
                // same page again.
                if (offset == 0) {
                    patients.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (offset >= 10) {
                    offset -= 10;
                }
            }
        });
        allPatientsAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // Success is detected by a plain substring search for "code":200 in the raw text.
                // If that exact text is absent, nothing is parsed and only the spinners stop.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    if (offset == 0) {
                        patients.clear();
                    }
                    try {
                        JSONObject m = new JSONObject(responseInfo.result);
                        // Patients are read from the "body" array. A JSON error is logged, and the
                        // checking loop and bindAdapter still run on whatever the list already
                        // holds.
                        List<Patient> list = (List<Patient>) JsonUtils.fromJson(m.getJSONArray("body").toString(), new TypeToken<List<Patient>>() {}.getType());
                        int temp = list.size();
                        recyclerView.setVisibility(View.VISIBLE);
                        findViewById(PatientResources.IdRes2.ll_emptyview).setVisibility(View.GONE);
                        // An empty first page shows the empty view and hides both the list and the
                        // bottom bar. An empty later page only means the end was reached.
                        if (temp == 0 && offset == 0) {
                            bottomChangeLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            findViewById(PatientResources.IdRes2.ll_emptyview).setVisibility(View.VISIBLE);
                        }
                        else {
                            bottomChangeLayout.setVisibility(View.VISIBLE);
                        }
                        // A page shorter than 10 is taken as the last one. For 25 patients the
                        // pages at offsets 0, 10 and 20 return 10, 10 and 5, and the 5 turns
                        // load-more off.
                        if (temp < 10) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        patients.addAll(list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // For each loaded patient, the first selected patient with the same mpiId
                    // marks it checked, so rows chosen earlier stay ticked after refresh or
                    // paging.
                    for (int i = 0; i < patients.size(); i++) {
                        for (int j = 0; j < selectedPatients.size(); j++) {
                            if (patients.get(i).getMpiId().equals(selectedPatients.get(j).getMpiId())) {
                                Patient p = patients.get(i);
                                p.setIschecked(true);
                                patients.set(i, p);
                                break;
                            }
                        }
                    }
                    bindAdapter();
                }
            }
        });
        allPatientsAction.load();
    }
    private void bindAdapter() {
        // The adapter is created once over patients. Later loads change that same list, so a
        // notify is enough.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        else {
            adapter = new PatientlistForSelectlaberAdapter(this, patients, PatientResources.LayoutRes.ngr_patient_item_forselectlable, false);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    Patient patient = (Patient) data;

                    togglePatient(view, position, patient);

                }

                public void togglePatient(View view, int position, Patient patient) {
                    if (adapter != null) {
                        // A patient already in 10 or more labels is refused with a toast. The
                        // check comes before the checked test, so such a row can be neither
                        // checked nor unchecked.
                        if (patients.get(position).getLabels() != null && patients.get(position).getLabels().size() >= 10) {
                            ToastUtil.show("患者所在分组不能超过10个", Toast.LENGTH_SHORT);
                            return;
                        }
                        // Outside search mode, unchecking removes the row's object from
                        // selectedPatients and checking adds it; the row's checked flag is flipped
                        // either way.
                        if (patients.get(position).isIschecked()) {
                            patients.get(position).setIschecked(false);
                            if (searchMode) {
                                // 当前正在搜索模式，将该数据暂存起来
                                pendingSelected.add(patients.get(position));
                            }
                            else {
                                selectedPatients.remove(patients.get(position));
                            }
                        }
                        else {
                            if (searchMode) {
                                // 当前模式为搜索模式，将该数据从暂存去除
                                pendingSelected.remove(patients.get(position));
                            }
                            else {
                                // 非搜索模式，直接加入到选中集合
                                selectedPatients.add(patients.get(position));
                            }
                            patients.get(position).setIschecked(true);
                        }

                        // The send label takes the primary colour while anything is selected and
                        // the secondary text colour when nothing is. The footer shows the count,
                        // e.g. "已选(3人)".
                        if (selectedPatients.size() > 0) {
                            sendMessageText.setTextColor(getResources().getColor(PatientResources.Color2.ngr_colorPrimary));
                        } else {
                            sendMessageText.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                        }
                        totalNumText.setText("已选(" + selectedPatients.size() + "人)");

                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    public void loadTagCount() {
        // A non-zero teamId is passed to the loader as true and the doctor's own id as false.
        boolean usePublicHospital = teamId != 0;
        PatientNumLoader labelNumLoader = new PatientNumLoader(this, Integer.parseInt(teamIdStr), 0, usePublicHospital);
        labelNumLoader.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int resultCode, String error) {
            }
        });
        labelNumLoader.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The total is read as an integer "body" and shown after allPatientsLabel,
                    // e.g. "全部患者(42)". Failures leave the header unchanged.
                    labelCount = jsonObject.getInt("body");
                    tagNumberText.setText(allPatientsLabel + "(" + labelCount + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        labelNumLoader.load();
    }
    @Override
    public void onClick(View v) {
        int sId = v.getId();
        if (sId == PatientResources.IdRes2.llback) {
            finish();
        }
        else if (sId == PatientResources.IdRes2.lblsendgroupmessage) {
            // Send only acts when something is selected. The ArrayList goes to List subscribers
            // such as PatientNewTagActivity.onEventMainThread, and then this screen closes.
            if (CollectionUtils.isNotEmpty(selectedPatients)) {
                EventBus.getDefault().post(selectedPatients);
                finish();
            }
        }
    }

    private void openSearch() {
        // canSearch is true, so the search screen gets false for this flag.
        SearchPatientActivity.start(getActivity(), 0, !canSearch, false);
    }

    /**
     * Receives a single Patient posted by the search screen. A patient whose mpiId is already
     * selected is refused with a toast.
     */
    public void onEventMainThread(Patient patient) {
        for (int i = 0; i < selectedPatients.size(); i++) {
            if (selectedPatients.get(i).getMpiId().equals(patient.getMpiId())) {
                ToastUtil.show("您已经选择了该患者", Toast.LENGTH_SHORT);
                return;
            }
        }
        // If the patient is among the loaded rows, that row's object is checked and selected
        // instead, so its row shows ticked. Otherwise the posted object is added as it is.
        for (int i = 0; i < patients.size(); i++) {
            if (patients.get(i).getMpiId().equals(patient.getMpiId())) {
                patient = patients.get(i);
                patient.setIschecked(true);
                patients.set(i, patient);
                break;
            }
        }
        selectedPatients.add(patient);
        if (selectedPatients.size() > 0) {
            sendMessageText.setTextColor(getResources().getColor(PatientResources.Color2.ngr_colorPrimary));
        }
        else {
            sendMessageText.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
        }
        totalNumText.setText("已选 (" + selectedPatients.size() + "人)");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }
}
