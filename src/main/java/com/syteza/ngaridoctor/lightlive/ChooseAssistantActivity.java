/*
 * Activity that lists the assistants of one course, whose id arrives through the intent extra
 * written by start. initViews turns off pull-to-refresh and calls reloadPatients, which clears the
 * list and calls loadAssistants. loadAssistants requests the assistants for the logged-in doctor
 * and course, then either shows an empty hint or adds a header, records the mpi ids and appends
 * the rows to patients. A RefreshEvent on the EventBus triggers another reload. The search row
 * opens the patient search, passing the recorded ids when there are any.
 */
package com.syteza.ngaridoctor.lightlive;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.lightlive.adapter.AssistantAdapter;
import com.syteza.ngaridoctor.lightlive.https.CourseMemberService_findCourseAssistantListByIdRequest;
import com.syteza.ngaridoctor.lightlive.https.response.PatientList;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseAssistantActivity extends SysFragmentActivity implements View.OnClickListener {
    private LinearLayout searchLayout;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private ListView listView;
    private AssistantAdapter assistantAdapter;
    private int pageStart = 0;//课程页码
    private boolean hasMore = true;//当前条件数据是否加载完毕
    /**
     * Shared with the adapter, which is built on this same instance; reloads clear it in place.
     */
    public List<Patient> patients;

    private int pageSize = 5;
    /**
     * Read in resloveIntent; it is 0 when the extra is missing.
     */
    private int courseId;
    /**
     * Holds the mpi ids of the most recent response only, rebuilt on each one, and is
     * handed to the search screen.
     */
    private ArrayList<String> patientMpiIds;

    public static void start(Context context, int courseId) {
        Intent intent = new Intent(context, ChooseAssistantActivity.class);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_chooseassistant);
        mHintView.getActionBar().setTitle("选择课程助理");
        initViews();
        // Registered after initViews so the event handler can use refreshHandler; unregistered
        // again in onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * The configuration is reset to defaults on every call, which puts fontScale back to 1. Text
     * in this screen therefore ignores the system font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration newConfig = new Configuration();
        newConfig.setToDefaults();
        //设置为默认配置
        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshEvent event) {
        reloadPatients();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        courseId = intent.getIntExtra("courseId", 0);
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // With the frame and pull-refresh disabled, requests start only from reloads and
        // load-more.
        refreshLayout.setEnabled(false);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setPullRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadMoreEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadPatients();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    pageStart = pageStart + 10;
                }

                loadAssistants();
            }
        });

        listView = refreshHandler.getListView();

        searchLayout = (LinearLayout) findViewById(R.id.llsearch);
        setClickableItems(new View[]{searchLayout});

        //展示加载
        reloadPatients();

    }

    private void reloadPatients() {
        //清空
        if (patients != null) {
            patients.clear();
            // The adapter is notified right after clearing so the list stops showing rows that are
            // no longer in its backing list while the request runs.
            if (assistantAdapter != null) {
                assistantAdapter.notifyDataSetChanged();
            }
        } else {
            patients = new ArrayList<>();
        }

        refreshHandler.setLoadMoreEnabled(true);
        pageStart = 0;

        loadAssistants();
    }

    private void loadAssistants() {
        // Shown for each request and dismissed in both callbacks.
        LoadingDialog.show(this);

        CourseMemberService_findCourseAssistantListByIdRequest request = new CourseMemberService_findCourseAssistantListByIdRequest();
        // parseInt throws NumberFormatException if the session's doctorId is null or not numeric.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.courseId = courseId;

        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();

                PatientList resultList = (PatientList) result;
                hasMore = true;

                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                //判断是否为第一页
                if (pageStart == 0 && resultList.size() == 0) {//第一页并且值为0
                    // Cleared so onClick opens the search screen without ids.
                    patientMpiIds = null;
                    refreshHandler.getHintView().showEmpty(R.drawable.ngr_lightlive_assiant_patient, "      您未设置课程助理，课程助理可以免费\n               进入直播间协助您进行直播", null);

                } else {
                    // On the first load the header goes in before refreshAdapter sets the adapter;
                    // the header-count check keeps later reloads from adding it again.
                    showHeaderCount();

                    refreshHandler.getHintView().hide();

                    // Rebuilt from this response only, so it always matches the latest result.
                    patientMpiIds = new ArrayList<String>();
                    for (Patient patient : resultList) {
                        patientMpiIds.add(patient.getMpiId());
                    }

                    // The call takes no offset and answers the whole list, so load-more is off
                    // until the next reload.
                    refreshHandler.setLoadMoreEnabled(false);

                    if (patients != null) {
                        patients.addAll(resultList);
                    } else {
                        // Reached only if patients is still null; the response list is then used
                        // directly.
                        patients = resultList;
                    }
                    refreshAdapter();
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                hasMore = false;
            }
        });
    }

    private void showHeaderCount() {
        // The header is added once, whenever the list has no header yet.
        if (listView.getHeaderViewsCount() == 0) {
            TextView tv = new TextView(getActivity());
            tv.setText("已选课程助理");
            // 15dp padding on the left and right and 10dp at the bottom; the top has none.
            tv.setPadding(DensityUtils.dp2px(15.0F), 0, DensityUtils.dp2px(15.0F), DensityUtils.dp2px(10.0F));
            tv.setTextSize(15);
            listView.addHeaderView(tv);
        }
    }


    private void refreshAdapter() {
        if (assistantAdapter != null) {
            //刷新
            assistantAdapter.notifyDataSetChanged();
        } else {
            assistantAdapter = new AssistantAdapter(this, patients);
            listView.setAdapter(assistantAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.llsearch) {
            // With no recorded ids, the search is opened through the overload that takes only the
            // course id.
            if (patientMpiIds == null || patientMpiIds.size() == 0) {
                SearchPatientActivity.start(ChooseAssistantActivity.this, courseId);
            } else {
                SearchPatientActivity.start(ChooseAssistantActivity.this, courseId, patientMpiIds);
            }

        }
    }

    /**
     * Empty marker event. Posting one while this activity is registered reloads the assistant
     * list.
     */
    public static class RefreshEvent {
    }
}
