/*
 * Shows a paged list of patients for the doctor id held in AppSession, so that one can be picked
 * for a transfer. Pages of 10 come from one of five server requests, chosen by the integer type in
 * the launching intent. onResume resets the offset and calls loadPatients and loadCounts.
 * Pull-to-refresh restarts at offset 0 with a fresh adapter, while load-more advances pageOffset
 * by 10 before fetching. successCallback and failCallback share pageOffset, the patients list and
 * the adapter: rows are appended to patients and drawn by showPatients, and a failed later page
 * steps the offset back by 10. Tapping a row opens PatientConfirmNewActivity for that patient, and
 * the search bar routes to the patient search screen with this list's type and label.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AllPatientsAction;
import com.syteza.ngaridoctor.action.DoctorPatientListRequest;
import com.syteza.ngaridoctor.action.FindPatientsByLabelAction;
import com.syteza.ngaridoctor.action.FindSignedPatientsAction;
import com.syteza.ngaridoctor.action.GroupPatientListRequest;
import com.syteza.ngaridoctor.action.PatientListRequest;
import com.syteza.ngaridoctor.action.PatientNumByLabelLoader;
import com.syteza.ngaridoctor.action.PatientNumLoader;
import com.syteza.ngaridoctor.action.ServicePackPatientNumLoader;
import com.syteza.ngaridoctor.action.SignPatientNumLoader;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.transfer.data.PatientlistForTransferAdapter;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:转诊患者列表
 */
@Route(path = "/transfer/patientlistfortransferactivity")
public class PatientListForTransferActivity extends SysFragmentActivity {

    private TextView titleLabel;
    private LinearLayout backLayout;
    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;
    private StickyNavLayout stickyNavLayout;
    private TextView tagCountLabel;
    /**
     * Server offset of the next page to fetch. It starts at 0 and grows by 10 per load-more (0,
     * 10, 20), and it steps back by 10 when a later page fails.
     */
    private int pageOffset;
    private PatientlistForTransferAdapter adapter;
    private LinearLayout searchLayout;
    private int patientCount;
    /**
     * Last state reported by StickyNavLayout; only state 1 lets the refresh handler pull to
     * refresh.
     */
    private int scrollState = 1;
    private int pageNumber = 1;
    /**
     * Picks which request loadPatients sends and which loader loadCounts uses, for values 0
     * through 4; any other value sends nothing.
     */
    private int listType = 0;
    /**
     * Printed before the count in tagCountLabel and sent as the label for types 3. onCreate
     * replaces this default with the intent extra, which is null if the extra is absent.
     */
    private String tagName = "全部患者";
    private String tagId = "";


    /**
     * Puts the list type, label name and label id into the intent under the keys that onCreate
     * reads back.
     */
    public static void start(Context context, int type, String labelName, String id) {
        Intent intent = new Intent(context, PatientListForTransferActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("tagname", labelName);
        intent.putExtra("tagId", id);
        context.startActivity(intent);
    }

    /**
     * Backing list handed to the adapter. The callbacks clear and append to this same instance, so
     * the adapter shows the changes once notifyDataSetChanged runs.
     */
    private List<Patient> patients = new ArrayList<Patient>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_patientlistfortransfer);
        // Registered here and unregistered in onDestroy; onEventMainThread receives Patient
        // events.
        EventBus.getDefault().register(this);
        tagName = getIntent().getStringExtra("tagname");
        tagId = getIntent().getStringExtra("tagId");
        // Falls back to type 0 when the launching intent carries no type.
        listType = getIntent().getIntExtra("type", 0);
        initViews();
        // Must follow initViews, because RefreshHandler wraps the refresh layout and list found
        // there, and the sticky listener calls refreshHandler.
        initRefresh();

    }

    private void initViews() {
        titleLabel = (TextView) findViewById(R.id.lblcenter);
        titleLabel.setText("分组详情");
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        searchLayout = (LinearLayout) findViewById(R.id.ll_newsearch);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });


        tagCountLabel = (TextView) findViewById(R.id.tv_tag_namenumber);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.mStickyNavLayout);
        stickyNavLayout.setOnScollListener(new StickyNavLayout.OnScrollListener() {
            @Override
            public void onScroll(float headerHeight, int dy, int maxDy) {
                // Pull-to-refresh stays on only while the sticky header reports dy of 0, so
                // dragging a partly collapsed header does not start a reload.
                if (dy == 0) {
                    refreshLayout.setEnabled(true);

                } else {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onStateChanged(int newState) {
                scrollState = newState;
                if (scrollState == 1) {
                    refreshHandler.setRefreshEnable(true);
                } else {
                    refreshHandler.setRefreshEnable(false);
                }
                LogUtils.e(newState + "  onStateChanged " + newState);
            }
        });
        stickyNavLayout.setMaxTopTranslationYRate(0f);
    }

    private void goBack() {
        this.finish();
    }


    public void initRefresh() {
        refreshHandler = new RefreshHandler(getActivity(), refreshLayout, recyclerView);
        // Load-more fires only on the handler's own trigger, not automatically at the list end.
        refreshHandler.setAutoLoadMore(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Restarts from the first page. Setting adapter to null makes successCallback
                // clear patients and makes showPatients build a new adapter.
                refreshHandler.getHintView().showLoading();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                pageOffset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                adapter = null;
                loadPatients();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Moves one page of 10 forward before fetching, so offset 10 asks for the second
                // page; failCallback undoes the step.
                pageOffset = pageOffset + 10;
                loadPatients();
            }
        });
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), com.android.syslib.R.color.ngr_windowBackground));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives Patient events posted on EventBus and does nothing with them.
     */
    public void onEventMainThread(Patient param) {
    }

    /**
     * 加载患者列表
     */
    public void loadPatients() {

        // Each branch builds a request for the doctor id and the current offset, and routes the
        // reply to the shared successCallback and failCallback. Integer.parseInt throws
        // NumberFormatException if doctorId is not numeric.
        if (listType == 0) {
            AllPatientsAction allPatientsAction = new AllPatientsAction(this, Integer.parseInt(AppSession.doctorId), pageOffset);
            allPatientsAction.setFailCallback(failCallback);
            allPatientsAction.setSuccessListener(successCallback);
            allPatientsAction.execute();
        }

        if (listType == 1) {
            GroupPatientListRequest groupPatientListRequest = new GroupPatientListRequest(this, Integer.parseInt(AppSession.doctorId), pageOffset);
            groupPatientListRequest.setFailCallback(failCallback);
            groupPatientListRequest.setSuccessListener(successCallback);
            groupPatientListRequest.execute();
        }
        if (listType == 2) {
            // Types 2 and 4 pass the page size of 10 explicitly; type 4 takes the id from
            // AppSession.doctor instead of parsing doctorId.
            PatientListRequest patientListRequest = new PatientListRequest(this, Integer.parseInt(AppSession.doctorId), pageOffset, 10);
            patientListRequest.setFailCallback(failCallback);
            patientListRequest.setSuccessListener(successCallback);
            patientListRequest.execute();
        }
        if (listType == 3) {
            FindPatientsByLabelAction findPatientsByLabelAction = new FindPatientsByLabelAction(this, Integer.parseInt(AppSession.doctorId), tagName, pageOffset);
            findPatientsByLabelAction.setFailCallback(failCallback);
            findPatientsByLabelAction.setSuccessListener(successCallback);
            findPatientsByLabelAction.execute();
        }

        if (listType == 4) {
            DoctorPatientListRequest action = new DoctorPatientListRequest(PatientListForTransferActivity.this, AppSession.doctor.doctorId, pageOffset, 10, "");
            action.setFailCallback(failCallback);
            action.setSuccessListener(successCallback);
            action.execute();
        }
    }


    public ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int code, String msg) {
            // Any failure hides the search bar.
            findViewById(R.id.ll_newsearch).setVisibility(View.GONE);


            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            // A failure on the first page empties the list and refreshes the adapter, if one is
            // set.
            if (pageOffset == 0) {
                patients.clear();
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            // Undoes the load-more step: a failure at offset 20 goes back to 10, so the next
            // load-more asks for 20 again. At offset 0 the value is left alone.
            if (pageOffset >= 10) {
                pageOffset = pageOffset - 10;
            }
        }
    };
    public ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            // Both spinners stop whatever the reply holds.
            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            // Only a reply whose text contains "code":200 is processed; any other reply leaves the
            // list and views unchanged.
            if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {

                // Replaces the rows on the first page or after a refresh has dropped the adapter;
                // otherwise the new page is appended.
                if (pageOffset == 0 || adapter == null) {
                    patients.clear();
                }
                try {
                    //把json转换成list
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    JSONArray array = jsonObject.getJSONArray("body");
                    // Gson turns the body array into Patient objects through the type token.
                    List<Patient> temporaryPatientList = JsonUtils.fromJson(array.toString(), new TypeToken<List<Patient>>() {
                    }.getType());
                    int length = array.length();
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_emptyview).setVisibility(View.GONE);
                    // An empty first page swaps the list for the empty view. For type 3 the tip
                    // text set in the layout is kept.
                    if (length == 0 && pageOffset == 0) {
                        recyclerView.setVisibility(View.GONE);
                        findViewById(R.id.ll_emptyview).setVisibility(View.VISIBLE);
                        TextView lblemptytip = (TextView) findViewById(R.id.lblemptytip);
                        if (listType != 3) {
                            lblemptytip.setText("该分组下没有患者哦！");
                        }
                    } else {
                        refreshHandler.getHintView().hide();
                    }
                    // A page shorter than 10 counts as the last one, so 7 rows turn load-more off.
                    // A full page of 10 leaves it on, and the next page may then come back empty.
                    if (length < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    patients.addAll(temporaryPatientList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the list shows whatever patients holds at
                // that point.
                showPatients();
            }


        }
    };


    private void showPatients() {
        // Reuses the current adapter. Otherwise it builds one over patients, which happens on the
        // first load and after each refresh sets the adapter to null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PatientlistForTransferAdapter(PatientListForTransferActivity.this, patients, R.layout.ngr_appoint_item_patientlist,false);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object item) {
                    onPatientSelected(view, position, (Patient) item);
                }

                /**
                 * 选中患者
                 */
                public void onPatientSelected(View view, int position, final Patient item) {
                    PatientConfirmNewActivity.startWithPatient(PatientListForTransferActivity.this, item);
                }
            });

        }
    }

    private void openSearch() {
        // Sends the list type and label to the search screen, with isGoPatientInfo false and
        // chooseForConfirmpatient and needFollow true, all as serializable extras.
        ARouter.getInstance().build("/patient/searchpatient").withSerializable("type", Integer.valueOf(listType)).withSerializable("isGoPatientInfo", Boolean.valueOf(false)).withSerializable("labelName", tagName).withSerializable("chooseForConfirmpatient", Boolean.valueOf(true)).withSerializable("needFollow", Boolean.valueOf(true)).navigation(getActivity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen and reloads from the first page, together with the
        // count.
        pageOffset = 0;
        // Turns load-more back on, since a short page may have switched it off.
        refreshHandler.setLoadMoreEnabled(true);
        loadPatients();
        loadCounts();
    }

    /**
     * 加载各种数目
     */
    public void loadCounts() {
        // Each type pairs with a count loader whose reply goes to countSuccessCallback. Failures
        // go to noopFailCallback, which leaves the label as it was.
        if (listType == 0) {
            PatientNumLoader patientNumLoader = new PatientNumLoader(PatientListForTransferActivity.this, Integer.parseInt(AppSession.doctorId), 0);
            patientNumLoader.setFailCallback(noopFailCallback);
            patientNumLoader.setSuccessListener(countSuccessCallback);
            patientNumLoader.load();
        }

        if (listType == 1) {
            SignPatientNumLoader signPatientNumLoader = new SignPatientNumLoader(PatientListForTransferActivity.this, Integer.parseInt(AppSession.doctorId), 0);
            signPatientNumLoader.setFailCallback(noopFailCallback);
            signPatientNumLoader.setSuccessListener(countSuccessCallback);
            signPatientNumLoader.load();
        }
        if (listType == 2) {
            FindSignedPatientsAction findSignedPatientsAction = new FindSignedPatientsAction(PatientListForTransferActivity.this, Integer.parseInt(AppSession.doctorId), 0);
            findSignedPatientsAction.setFailCallback(noopFailCallback);
            findSignedPatientsAction.setSuccessListener(countSuccessCallback);
            findSignedPatientsAction.execute();
        }
        if (listType == 3) {
            // Type 3 passes pageOffset, which onResume has just set to 0.
            PatientNumByLabelLoader patientNumByLabelLoader = new PatientNumByLabelLoader(PatientListForTransferActivity.this, Integer.parseInt(AppSession.doctorId), pageOffset, tagName);
            patientNumByLabelLoader.setFailCallback(noopFailCallback);
            patientNumByLabelLoader.setSuccessListener(countSuccessCallback);
            patientNumByLabelLoader.load();
        }

        if (listType == 4) {
            ServicePackPatientNumLoader patientNumByLabelLoader = new ServicePackPatientNumLoader(PatientListForTransferActivity.this, AppSession.doctor.doctorId, 0);
            patientNumByLabelLoader.setFailCallback(noopFailCallback);
            patientNumByLabelLoader.setSuccessListener(countSuccessCallback);
            patientNumByLabelLoader.load();
        }


    }


    public ActionCallbacks.FailCallback noopFailCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int code, String msg) {

        }
    };
    public ActionCallbacks.RequestSuccessListener countSuccessCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(stringResponseInfo.result);
                    // body is read as an int, so label "A" with body 25 shows "A (25)"; a
                    // non-integer body is caught and the label is left unchanged.
                    patientCount = jsonObject.getInt("body");
                    tagCountLabel.setText(tagName + " (" + patientCount + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns no instance parameter, and handle below ignores its input.
     */
    @Override
    public Object getInstanceParam(Object state) {
        return null;
    }

    @Override
    public void handle(View view, Object param) {

    }

}
