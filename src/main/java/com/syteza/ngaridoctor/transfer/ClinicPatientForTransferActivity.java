/*
 * Shows a paged list of referral patients visiting today or tomorrow, picked by the intent's
 * "type" extra, with pull-to-refresh and load-more. loadData sends the today or tomorrow request
 * with the current offset. Both requests share one success callback and one fail callback, which
 * update hasMore, the counts and the empty or tip views. Successful pages are appended to
 * patientList and shown through updateAdapter, and a refresh first resets offset, list and
 * adapter. Tapping a row opens the referral detail for that entry's transfer.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.action.TodayPatientListRequest;
import com.syteza.ngaridoctor.action.TomorrowPatientListRequest;
import com.syteza.ngaridoctor.transfer.data.ClinicPatientAdapter;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/transfer/clinicpatientfortransfer")
public
class ClinicPatientForTransferActivity extends SysFragmentActivity {
    public HintViewFramelayout hintView;
    private TextView titleView;
    private ListView listView;
    private LinearLayout rightLayout;
    private LinearLayout backLayout;
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    private TextView tipText;
    /**
     * Start index sent to the server; it grows by 10 on each load-more while hasMore is true.
     */
    private int offset = 0;
    private int loadedCount;  //本次加载的条数
    private int totalCount; //总共的条数
    private List<ClinicPatientForTransferModel> patientList = new ArrayList<ClinicPatientForTransferModel>();
    private ClinicPatientAdapter adapter = null;
    /**
     * Set true by every loadData call and false by a failure or a non-200 code, which keeps the
     * next load-more at the same offset.
     */
    private boolean hasMore = true; //是否有更多数据
    /**
     * Overwritten in onCreate, where a missing extra gives 0, so the tomorrow request is used
     * unless the caller passes 2.
     */
    private int type = 2; // 2:今日就诊 其他:明日就诊


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ngr_appoint_activity_clinicpatientfortransfer);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        type = getIntent().getIntExtra("type", 0); //2:今日就诊 其他:明日就诊
        initViews();

        refreshFrame = (PtrClassicFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        // Neither refresh runs automatically; the first page comes from the loadData call at the
        // end of onCreate.
        refreshHandler.setAutoRefresh(false);

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            public void onRefresh() {
                // Refresh starts over with offset 0, load-more enabled again, a new empty list and
                // a null adapter. The null adapter makes updateAdapter build a new adapter over
                // the new list instead of notifying the one constructed with the old list.
                offset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                patientList = new ArrayList<>();
                adapter = null;
                loadData();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // Example: after pages at offsets 0 and 10, the next load-more requests offset
                    // 20. After a failure, hasMore is false and the same offset is requested
                    // again.
                    offset = offset + 10;
                }
                loadData();
            }
        });
        // The handler's list view replaces the one found in initViews, so the item listener goes
        // on the view the handler manages.
        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(mNoDoubleItemClickListener);
        loadData();
    }

    private void initViews() {
        tipText = (TextView) findViewById(AppResources.IdRes2.lbljiuzhentip);
        hintView = (HintViewFramelayout) findViewById(AppResources.IdRes2.idhintview);
        findViewById(AppResources.IdRes2.iv_top_right).setVisibility(View.GONE);
        titleView = (TextView) findViewById(AppResources.IdRes2.lblcenter);
        backLayout = (LinearLayout) findViewById(AppResources.IdRes2.llback);
        listView = (ListView) findViewById(AppResources.IdRes2.listview);
        rightLayout = (LinearLayout) findViewById(AppResources.IdRes2.llrigtht);
        rightLayout.setVisibility(View.GONE);
        // Back taps are forwarded to onClick, which finishes the activity.
        backLayout.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                ClinicPatientForTransferActivity.this.onClick(v);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public Object getInstanceParam(Object arg0) {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The session is released only when the activity is finishing, not on every pause.
        if (this.isFinishing()) {
            AppSession.getInstance().release(this);
        }
    }

    ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorId, String errorType) {
            LoadingDialog.dismiss();
            hasMore = false;
        }
    };

    ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            LogUtils.e(responseInfo.result);
            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);

                if (jsonObject.getInt("code") == 200) {
                    // num is the server's total, used for the tip text and the empty check, while
                    // loadedCount is only this page's size.
                    totalCount = jsonObject.getJSONObject("body").getInt("num");
                    String bodyString = jsonObject.getJSONObject("body").getJSONArray("patientList").toString();
                    Type listType = new TypeToken<List<ClinicPatientForTransferModel>>() {
                    }.getType();
                    List<ClinicPatientForTransferModel> list = JsonUtils.fromJson(bodyString, listType);
                    loadedCount = list.size();
                    // A total of 0 replaces the hint view's empty state with a custom view whose
                    // text depends on type.
                    if (totalCount == 0) {
                        tipText.setVisibility(View.GONE);
                        View emptyV = LayoutInflater.from(ClinicPatientForTransferActivity.this).inflate(AppResources.LayoutRes.ngr_appoint_layout_emptypatient, null);
                        TextView textView = (TextView) emptyV.findViewById(AppResources.IdRes2.lblemptytip);
                        if (type == 2) {
                            textView.setText("今日无患者来院就诊");
                        } else {
                            textView.setText("明日无待就诊的转诊患者");
                        }
                        refreshHandler.getHintView().setCustomEmptyView(emptyV);
                    } else {
                        refreshHandler.getHintView().hide();
                        tipText.setVisibility(View.VISIBLE);
                        if (type == 2) {
                            tipText.setText("您有" + totalCount + "位转诊患者今日来院就诊");
                        } else {
                            tipText.setText("您有" + totalCount + "位明日待就诊的转诊患者");
                        }
                    }
                    // Fewer than 10 rows marks the last page. Example: offset 20 returning 7 rows
                    // disables load-more until the next refresh re-enables it.
                    if (loadedCount < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    // Rows are appended, so the list grows across pages and only a refresh clears
                    // it.
                    patientList.addAll(list);
                    updateAdapter();
                } else {
                    hasMore = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void loadData() {
        LoadingDialog.show(this);
        hasMore = true;
        // The title is rebuilt on every load; DateUtils.getDateText gets 0 in the today branch and
        // 1 in the tomorrow branch.
        if (type == 2) {
            titleView.setText("今日" + "(" + DateUtils.getDateText(0) + ")" + "就诊");
            TodayPatientListRequest todayPatientListRequest = new TodayPatientListRequest(this, offset);
            todayPatientListRequest.setFailCallback(failCallback);
            todayPatientListRequest.setSuccessListener(successCallback);
            todayPatientListRequest.execute();
        } else {
            titleView.setText("明日" + "(" + DateUtils.getDateText(1) + ")" + "就诊");
            TomorrowPatientListRequest tomorrowPatientListRequest = new TomorrowPatientListRequest(this, offset);
            tomorrowPatientListRequest.setFailCallback(failCallback);
            tomorrowPatientListRequest.setSuccessListener(successCallback);
            tomorrowPatientListRequest.execute();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes2.llback) {
            finishActivity();
        }
    }

    /**
     * 关闭当前页面
     */
    private void finishActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the back key and still hands the event to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private ActionCallbacks.FailCallback hintFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorId, String errorType) {
            hintView.showError();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            // An empty list is ignored; any other exception, such as a position outside the list,
            // is only printed.
            if (patientList == null || patientList.size() <= 0) return;
            Transfer transfer = patientList.get(position).transfer;
            // Passes the tapped row's transfer id and its getRequestMpi value, with null for the
            // patient argument.
            TransferDetailActivity.launchTransferDetail(getActivity(), transfer.getTransferId(), false, transfer.getRequestMpi(), null, 1, false, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first call after creation or a refresh builds the adapter over patientList; later calls
     * only notify it, because new rows are added to that same list.
     */
    private void updateAdapter() {
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ClinicPatientAdapter(this, patientList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Gson target for each element of body.patientList; the field names match the JSON keys
     * transfer and patient.
     */
    public static class ClinicPatientForTransferModel implements Serializable {
        public Transfer transfer;
        public Patient patient;
    }
}
