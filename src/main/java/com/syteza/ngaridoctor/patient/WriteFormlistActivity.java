/*
 * Opens a tabbed screen of assessment forms. One request fetches every form type for the doctor's
 * organ and department, then one WriteFormlistFragment page is built per type group, labelled with
 * that group's first title. The whole response reaches the pages as a sticky event-bus event
 * rather than through page arguments. A loading dialog covers the request; when data is missing or
 * the request fails, the empty layout is shown instead of the tabs. Pages can hide the tab bar by
 * posting the string "hidetabsfromfragment" while the activity is registered.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.GetAssessListByAllType;
import com.syteza.ngaridoctor.http.response.GetHistoryList;

import eh.entity.mpi.HistoryFormResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/patient/writeformlist")
public class WriteFormlistActivity extends SysFragmentActivity{

    private BasePagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    private TextView titleView;
    private LinearLayout backButton;
    /**
     * One entry per tab; each inner list must hold at least one item, because its first item
     * supplies the tab title.
     */
    private List<List<HistoryFormResponse.TittleBean>> assessTypes;
    private List<GetHistoryList> assessList;
    private LinearLayout emptyLayout;
    private TextView emptyHint;

    /**
     * Writes groupId under the "teamId" key; the overloads differ in which of groupId, teamId and
     * uuid they write and under which key.
     */
    public static void start(Context context, String mpiId, String mPatientName,int assessType, boolean canSendToPatient, String mobile, boolean isPhoneFollow, int groupId){
        Intent i = new Intent(context, WriteFormlistActivity.class);
        i.putExtra("canSendToPatient",canSendToPatient);
        i.putExtra("isPhoneFollow",isPhoneFollow);
        i.putExtra("mobile",mobile);
        i.putExtra("mpiId", mpiId);
        i.putExtra("assessType",assessType);
        i.putExtra("mPatientName", mPatientName);
        i.putExtra("teamId", groupId);
        context.startActivity(i);
    }

    /**
     * The teamId argument is written under "groupId", and the groupId argument is written under
     * "teamId".
     */
    public static void start(Context context,String mpiId, String patientName, int assessType, boolean canSendToPatient, String mobile, boolean isPhoneFollow, int teamId,int groupId){
        Intent intent = new Intent(context, WriteFormlistActivity.class);
        intent.putExtra("canSendToPatient",canSendToPatient);
        intent.putExtra("isPhoneFollow",isPhoneFollow);
        intent.putExtra("mobile",mobile);
        intent.putExtra("mpiId", mpiId);
        intent.putExtra("assessType",assessType);
        intent.putExtra("mPatientName", patientName);
        intent.putExtra("groupId", teamId);
        intent.putExtra("teamId",groupId);
        context.startActivity(intent);
    }

    public static void start(Context context,String mpiId, String mPatientName,int assessType, boolean canSendToPatient, String mobile, int teamId,boolean isPhoneFollow){
        Intent i = new Intent(context, WriteFormlistActivity.class);
        i.putExtra("canSendToPatient",canSendToPatient);
        i.putExtra("isPhoneFollow",isPhoneFollow);
        i.putExtra("mobile",mobile);
        i.putExtra("mpiId", mpiId);
        i.putExtra("assessType",assessType);
        i.putExtra("mPatientName", mPatientName);
        i.putExtra("teamId", teamId);
        context.startActivity(i);
    }

    /**
     * The only overload that also writes a "uuid" extra.
     */
    public static void start(Context context, String mpiId, String mPatientName,int assessType, boolean canSendToPatient, String mobile, boolean isPhoneFollow, int groupId, String uuid,int teamId){
        Intent i = new Intent(context, WriteFormlistActivity.class);
        i.putExtra("canSendToPatient",canSendToPatient);
        i.putExtra("isPhoneFollow",isPhoneFollow);
        i.putExtra("mobile",mobile);
        i.putExtra("mpiId", mpiId);
        i.putExtra("assessType",assessType);
        i.putExtra("mPatientName", mPatientName);
        i.putExtra("groupId", groupId);
        i.putExtra("uuid", uuid);
        i.putExtra("teamId", teamId);
        context.startActivity(i);
    }

    /**
     * mGroupId is written under "teamId", and no "groupId" extra is set.
     */
    public static void start(Context context, String mpiId, String mPatientName,int assessType, boolean canSendToPatient,  int mGroupId, String mobilePhone, boolean isPhoneFollow) {
        Intent ii = new Intent(context, WriteFormlistActivity.class);
        ii.putExtra("canSendToPatient",canSendToPatient);
        ii.putExtra("isPhoneFollow",isPhoneFollow);
        ii.putExtra("mobile",mobilePhone);
        ii.putExtra("mpiId", mpiId);
        ii.putExtra("assessType",assessType);
        ii.putExtra("teamId", mGroupId);
        ii.putExtra("mPatientName", mPatientName);
        context.startActivity(ii);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_write_formlist);
        // Registered before the request starts, so the activity is already subscribed when pages
        // built from the response post to the bus.
        de.greenrobot.event.EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews(){
        // Shown before the request and dismissed in both callbacks, so neither path leaves it
        // open.
        LoadingDialog.show(getActivity());
        emptyLayout = (LinearLayout) findViewById(PatientResources.IdRes.ll_empty);
        emptyHint = (TextView) findViewById(PatientResources.IdRes.hint2);

        tabLayout = ((SlidingTabLayout) findViewById(PatientResources.IdRes.pagerStrip));
        viewPager = ((CustomViewPager) findViewById(PatientResources.IdRes.vp));
        titleView = (TextView) findViewById(PatientResources.IdRes.lblcenter);
        backButton = (LinearLayout) findViewById(PatientResources.IdRes.llback);
        emptyHint.setVisibility(View.GONE);
        titleView.setText("表单");
        GetAssessListByAllType objectRequest = new GetAssessListByAllType();
        // Type "0" with start 0 asks for the whole list from the first item; the organ and
        // department are read after AppSession.refresh().
        objectRequest.assessType = String.valueOf(0);
        AppSession.refresh();
        objectRequest.organId = AppSession.doctor.getOrgan();
        objectRequest.departmentId = AppSession.doctor.department;
        objectRequest.start = 0 ;
        RequestHelper.request(objectRequest, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                HistoryFormResponse response = (HistoryFormResponse) serializable;
                // If either list is missing, the tabs are hidden, the empty layout is shown and no
                // pager adapter is set.
                if(response.assessType == null || response.assessList == null) {
                    tabLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }
                tabLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                assessTypes = response.assessType;
                assessList = response.assessList;
                //为子fragment准备数据，将数据传递到fragment
                ArrayList pageFragments = new ArrayList<>();
                ArrayList<String> titles = new ArrayList<>();
                for (int i = 0; i < assessTypes.size(); i++) {
                    // The same response is posted sticky on each pass, so pages created later
                    // still receive it. Every page is the same class, and the adapter is given
                    // only the classes and titles.
                    de.greenrobot.event.EventBus.getDefault().postSticky(response);
                    pageFragments.add(WriteFormlistFragment.class);
                    // Titles and page classes are added in step, so tab i and page i both belong
                    // to assessTypes.get(i); three groups give three tabs.
                    titles.add(assessTypes.get(i).get(0).title);
                }

                // The adapter receives page classes rather than fragment instances.
                pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, pageFragments, titles);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);

                // The tabs are configured and bound only after the pager has its adapter, because
                // binding builds the tabs from that adapter's pages.
                tabLayout.setCustomTabView(PatientResources.LayoutRes.ngr_patient_sub_tab_indicator, android.R.id.text1);
                // A colour value of 0 is fully transparent, so no selection bar is drawn.
                tabLayout.setSelectedIndicatorColors(0);
                tabLayout.setViewPager(viewPager);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String message) {
                LoadingDialog.dismiss();
                tabLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                finish();
            }
        });
    }

    // 子页面通知隐藏标签栏
    public void onEventMainThread(String event){
        // EventBus delivers every String posted while this activity is registered; only
        // "hidetabsfromfragment" hides the tab bar, and nothing in this class shows it again.
        if(!StringUtils.isEmpty(event)&&event.equals("hidetabsfromfragment")){
            tabLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register call in onCreate, so no String events reach a
        // destroyed activity.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
}
