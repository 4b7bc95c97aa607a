/*
 * Shows the patient's filled-form history as tabs, one per assessment-type group returned by the
 * server. onCreate reads the patient and doctor ids from its intent, shows a loading dialog and
 * requests the history, while initViews sets up the title bar. The request callback builds the
 * pager and tab strip, or shows the empty view when either list is missing. The activity posts the
 * type groups as a sticky HistoryFormList for the child fragments, and string events reload, hide
 * or show the tabs. Opening the fill-form screen sets resumeRefresh, so returning reloads the
 * tabs.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.GetHistoryFormAllRequest;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.HistoryFormList;
import eh.entity.mpi.HistoryFormResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WriteFormlistHistoryActivity extends SysFragmentActivity {
    private TextView titleCenter, titleRight;
    private LinearLayout backButton,emptyView;
    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private String mobile;
    private String mpiId;
    private int teamId;
    private String patientName;
    private String doctorId;
    private boolean resumeRefresh;
    /**
     * Type groups from the last response; the first element of each inner list supplies that tab's
     * title.
     */
    private List<List<HistoryFormResponse.TittleBean>> assessTypes;
    private List<GetHistoryList> assessList;

    /**
     * Launches with the patient details; groupId travels as the "teamId" extra, which onCreate
     * uses as the doctor id when it is nonzero.
     */
    public static void start(Context context, String mpiId, String patientName, String mobile, int assessType, boolean canSendToPatient,int groupId) {
        Intent intent = new Intent(context, WriteFormlistHistoryActivity.class);
        intent.putExtra("canSendToPatient", canSendToPatient);
        intent.putExtra("mpiId", mpiId);
        intent.putExtra("mobile", mobile);
        intent.putExtra("assessType", assessType);
        intent.putExtra("mPatientName", patientName);
        intent.putExtra("teamId",groupId);
        context.startActivity(intent);
    }

    /**
     * loadTabs reads viewPager only inside its success callback, and initViews, which runs right
     * after it, assigns that field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_write_formlist);
        EventBus.getDefault().register(this);
        resumeRefresh = false;
        mobile = getIntent().getStringExtra("mobile");
        patientName = getIntent().getStringExtra("mPatientName");
        mpiId = getIntent().getStringExtra("mpiId");
        teamId = getIntent().getIntExtra("teamId",0);
        //doctorId传值用于医生团队
        if(teamId != 0){
            doctorId = String.valueOf(teamId);
        }else{
            doctorId = AppSession.doctorId;
        }
        LoadingDialog.show(getActivity());
        loadTabs();
        initViews();

    }

    /**
     * Fetches the first 15 history rows across all types and writing modes (both "0") for this
     * doctor and patient. doctorId must hold an integer string because it is parsed here.
     */
    private void loadTabs() {

        tabLayout = (SlidingTabLayout) findViewById(PatientResources.IdRes2.pagerStrip);
        emptyView = (LinearLayout)findViewById(PatientResources.IdRes2.ll_empty);
        //根据是否有填写方式请求，判断是否显示tab
        GetHistoryFormAllRequest request = new GetHistoryFormAllRequest();
        request.appId = "0";
        request.doctId = Integer.valueOf(doctorId);
        request.userId = mpiId;
        request.assessType = "0";
        request.writeType = "0";
        request.mDate = null;
        request.start = 0;
        request.limit = 15;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable data) {
                final HistoryFormResponse response = (HistoryFormResponse)data;
                LoadingDialog.dismiss();
                // If either list is null there is no history, so the empty view replaces the tabs.
                if(response.assessType == null || response.assessList==null){
                    emptyView.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                }else {
                    tabLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    assessTypes = response.assessType;
                    assessList = response.assessList;
                    ArrayList fragments = new ArrayList();
                    ArrayList<String> tabs = new ArrayList<String>();
                    // Adds one WriteFormlistHistoryFragment tab per type group. The same sticky
                    // HistoryFormList is posted on each pass; since EventBus keeps only the latest
                    // sticky event of a class, fragments created later still get the groups.
                    for (int i = 0; i < assessTypes.size(); i++) {
                        EventBus.getDefault().postSticky(new HistoryFormList(assessTypes));
                        fragments.add(WriteFormlistHistoryFragment.class);
                        final String assessTypeName = assessTypes.get(i).get(0).title;
                        tabs.add(assessTypeName);
                    }
                    pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, tabs);

                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);

                    tabLayout.setCustomTabView(PatientResources.LayoutRes.ngr_patient_sub_tab_indicator, android.R.id.text1);
                    tabLayout.setSelectedIndicatorColors(0);
                    tabLayout.setViewPager(viewPager);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // A failed request looks like an empty response: the dialog closes and the empty
                // view replaces the tabs.
                LoadingDialog.dismiss();
                tabLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Back closes the screen. The right title opens the form-filling screen and sets resumeRefresh
     * so that later resumes reload the tabs.
     */
    private void initViews() {
        viewPager = (CustomViewPager) findViewById(PatientResources.IdRes2.vp);
        titleCenter = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        titleRight = (TextView) findViewById(PatientResources.IdRes2.lblright);
        backButton = (LinearLayout) findViewById(PatientResources.IdRes2.llback);
        titleRight.setVisibility(View.VISIBLE);
        titleCenter.setText("表单数据");
        titleRight.setText("填表单");
        backButton.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                finish();
            }
        });
        titleRight.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                resumeRefresh = true;
                WriteFormlistActivity.start(WriteFormlistHistoryActivity.this, mpiId, patientName, 0, false,teamId,mobile,false);
            }
        });
    }


    /**
     * "updateform" reloads the tabs, while "hidetabsfromfragment" and "showtabsfromfragment" only
     * hide or show the tab strip.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(String event) {
        if (event.equals("updateform")) {
            loadTabs();
        }

        if (!StringUtils.isEmpty(event) && event.equals("hidetabsfromfragment")) {
            tabLayout.setVisibility(View.GONE);
        } else if (!StringUtils.isEmpty(event) && event.equals("showtabsfromfragment")) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRefresh) {
            loadTabs();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
