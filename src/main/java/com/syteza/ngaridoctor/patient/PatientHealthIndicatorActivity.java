/*
 * Shows a patient's health indicators, identified by the "mpiId" intent extra, in a
 * pull-to-refresh list that loads pages of 10 from PatientHttpApi. All data flows through
 * loadIndicators: its response is appended to the shared indicators list and pushed to the list
 * through updateAdapter, while the field offset tracks the next page start. Pull-to-refresh and a
 * posted RefreshEvent both reset offset, the list, the adapter and the header before reloading
 * from offset 0. The header view appears only once a non-empty first page arrives, and an empty
 * first page swaps in a custom empty view with an add action.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.PatientIndicatorResponse;
import com.syteza.ngaridoctor.patient.data.PatientIndicatorAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康指标
 */
@Route(path = "/patient/healthindicator")
public class PatientHealthIndicatorActivity extends SysFragmentActivity {
    private ListView listView;
    private PtrClassicFrameLayout refreshFrame;
    private LinearLayout searchLayout;
    private TextView titleView;
    public HintViewFramelayout hintView;
    private RefreshHandler refreshHandler;
    /**
     * Start index of the last requested page; it moves in steps of 10, matching the page size
     * passed in loadIndicators.
     */
    public int offset = 0;
    private TextView rightLabel;
    /**
     * Static, so it is shared by every instance of this activity and read by the item-click and
     * search handlers; each onCreate and onResume overwrites it from the intent.
     */
    public static String mpiId;
    private View emptyView, headerView;
    private List<PatientIndicatorResponse> indicators = new ArrayList<PatientIndicatorResponse>();
    private PatientIndicatorAdapter adapter = null;

    /**
     * Only the patient id travels in the intent; onCreate, onResume and loadIndicators read it
     * back under the same "mpiId" key.
     */
    public static void start(Context context, String mpiId) {
        Intent intent = new Intent(context, PatientHealthIndicatorActivity.class);
        intent.putExtra("mpiId", mpiId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_health_indicator);
        EventBus.getDefault().register(this);
        // Read before any load starts, because the click handlers pass this value on to the detail
        // and search screens.
        mpiId = getIntent().getStringExtra("mpiId");
        // Must run before the refresh setup and the list code below, which use hintView,
        // headerView, emptyView and rightLabel assigned there.
        initViews();
        refreshFrame = (PtrClassicFrameLayout) this.findViewById(PatientResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadMoreEnabled(true);
        hintView.showLoading();
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Full reset: the list is emptied, the old adapter is shown the empty list, then
                // dropped so the next updateAdapter builds a new adapter. The header is removed
                // before being added so it is never attached twice, and it returns even if an
                // empty first page had removed it.
                offset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                indicators.clear();
                updateAdapter();
                adapter = null;
                listView.removeHeaderView(headerView);
                listView.addHeaderView(headerView);
                loadIndicators(offset);
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Advances to the next page of 10; for example, after two load-mores offset is 20
                // and the request asks for rows 20 to 29. onError rolls this back if the request
                // fails.
                offset += 10;
                loadIndicators(offset);
            }

        });
        listView = refreshHandler.getListView();
        // The header is added before updateAdapter sets the adapter, which is the order older
        // Android ListView versions require.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(itemClickListener);
        updateAdapter();
        loadIndicators(offset);
    }

    /**
     * The first call, or the first call after adapter was set to null, creates the adapter and
     * attaches it to listView, so listView must already be assigned. Later calls hand over the
     * same indicators list and redraw.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.setData(indicators);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PatientIndicatorAdapter(this, indicators);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mpiId = getIntent().getStringExtra("mpiId");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread whenever a RefreshEvent is posted while the activity
     * is registered. It performs the same reset and reload from offset 0 as pull-to-refresh.
     */
    public void onEventMainThread(RefreshEvent event) {
        offset = 0;
        refreshHandler.setLoadMoreEnabled(true);
        indicators.clear();
        updateAdapter();
        adapter = null;
        listView.removeHeaderView(headerView);
        listView.addHeaderView(headerView);
        loadIndicators(offset);
    }

    /**
     * Carries no data; posting any instance only triggers a reload.
     */
    public static class RefreshEvent {

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int index,
                                long arg3) {
            // position 0 is the list header
            if (index == 0) {
                return;
            }
            // Shifts the list position past the header so it indexes indicators; position 1
            // becomes element 0.
            index = index - 1;
            PatientIndicatorResponse item = (PatientIndicatorResponse) indicators.get(index);
            // Marks the row as read locally and redraws before opening the detail screen, so the
            // list shows it as read on return without a reload.
            item.isRead = "1";
            indicators.set(index, item);
            adapter.notifyDataSetChanged();
            IndicatorsDetailActivity.start(mpiId, indicators.get(index).indicator, PatientHealthIndicatorActivity.this);
        }

    };

    /**
     * The parameter shadows the field: the response handlers use this captured page start, and
     * only onError writes the field.
     */
    private void loadIndicators(final int offset) {
        LoadingDialog.show(PatientHealthIndicatorActivity.this);
        // The patient id is taken from the intent, not from the static field. The call passes
        // offset, page size 10 and the current team id from PatientInfoNewActivity, and the
        // subscription is bound to the activity lifecycle up to DESTROY.
        HttpClient.getInstance().create(PatientHttpApi.class)
                .findNewPatientIndicatorsWithRedDotDoc(getIntent().getStringExtra("mpiId"), "", offset, 10, PatientInfoNewActivity.currentTeamId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<PatientIndicatorResponse>>() {
                    @Override
                    public void onNext(ArrayList<PatientIndicatorResponse> result) {
                        // Every successful response ends both refresh and load-more states and
                        // hides the initial loading hint, whatever the result holds.
                        LoadingDialog.dismiss();
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        hintView.hideLoading();

                        int size = 0;
                        if (result != null) {
                            try {
                                size = result.size();
                                // Only an empty first page counts as no data: the empty view
                                // replaces the list, the header is removed and the add label is
                                // hidden. An empty later page just ends paging through the size
                                // check below.
                                if (size == 0 && offset == 0) {
                                    refreshHandler.getHintView().setCustomEmptyView(emptyView);
                                    listView.removeHeaderView(headerView);
                                    rightLabel.setVisibility(View.GONE);
                                } else {
                                    headerView.setVisibility(View.VISIBLE);
                                    refreshHandler.getHintView().hide();
                                    rightLabel.setVisibility(View.VISIBLE);
                                    rightLabel.setText("添加数据");
                                    rightLabel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PatientAddHealthIndicatorActivity.launch(PatientHealthIndicatorActivity.this);
                                        }
                                    });
                                }
                                // A short page means no more rows; for example, 7 rows at offset
                                // 10 disables load-more, while exactly 10 keeps it on and lets one
                                // further empty page arrive.
                                if (size < 10) {
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                indicators.addAll(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateAdapter();
                        } else {
                            // A null result is treated like an empty page: at offset 0 the empty
                            // view is shown; later, the add label stays available. Paging stops in
                            // both cases.
                            if (offset == 0) {
                                refreshHandler.getHintView().setCustomEmptyView(emptyView);
                                listView.removeHeaderView(headerView);
                                rightLabel.setVisibility(View.GONE);
                            } else {
                                rightLabel.setVisibility(View.VISIBLE);
                                rightLabel.setText("添加数据");
                                rightLabel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PatientAddHealthIndicatorActivity.launch(PatientHealthIndicatorActivity.this);
                                    }
                                });
                            }
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Undoes the step made in onLoadMore so the next load-more asks for the
                        // same page again; a load at 20 that fails sets the field back to 10, and
                        // the next attempt requests 20 again.
                        if (offset > 0) {
                            PatientHealthIndicatorActivity.this.offset = offset - 10;
                        }
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        hintView.hideLoading();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initViews() {
        rightLabel = (TextView) this.findViewById(PatientResources.IdRes2.lblright);
        hintView = (HintViewFramelayout) this.findViewById(PatientResources.IdRes2.idhintview);
        // Both views are inflated without a parent; emptyView is handed to the hint view only when
        // the first page is empty, and headerView is attached to the list in onCreate.
        emptyView = LayoutInflater.from(this).inflate(PatientResources.LayoutRes.ngr_patient_layout_empty_healthindicator, null, false);
        headerView = LayoutInflater.from(this).inflate(PatientResources.LayoutRes.ngr_patient_view_indicator_header, null, false);
        emptyView.findViewById(PatientResources.IdRes2.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientAddHealthIndicatorActivity.launch(PatientHealthIndicatorActivity.this);
            }
        });
        // Kept hidden until a non-empty page arrives in loadIndicators, so an empty or loading
        // list shows no search bar.
        headerView.setVisibility(View.GONE);
        searchLayout = (LinearLayout) headerView.findViewById(PatientResources.IdRes2.llsearch);
        titleView = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        titleView.setText(getResources().getString(PatientResources.StringRes2.ngr_patient_health_indicator));
        setClickableItems(PatientResources.IdRes2.llback);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        List<String> mList = new ArrayList<>();
        // The watermark is drawn from the signed-in doctor's name in AppSession.
        mList.add(AppSession.doctor.name);
        findViewById(PatientResources.IdRes2.view_watermark).setBackground(new WatermarkDrawable(this, mList, -30, 13));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // llback is registered through setClickableItems in initViews, which routes its clicks
        // here.
        if (v.getId() == PatientResources.IdRes2.llback) {
            closePage();
        }
    }

    private void openSearch() {
        SearchHealthIndicatorActivity.start(this, mpiId);
    }

    private void closePage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the back key but still passes the event on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closePage();
        }
        return super.onKeyDown(keyCode, event);
    }
}
