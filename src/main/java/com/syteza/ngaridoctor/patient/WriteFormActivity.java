/*
 * Shows a pull-to-refresh, paged list of assessment forms for one patient. When a form is tapped,
 * it asks the server for the form to open and hands the reply to FollowupFormDetail. Launch extras
 * are read into fields first, then the list widget and adapter are built, then the first page is
 * requested. Each request fills the shared formList through showList, which replaces or appends
 * depending on isRefreshing, and the paging offset start grows by 10 per load-more. While the
 * activity is registered, between onCreate and onDestroy, an InformRefreshEvent on the event bus
 * reloads from the first page.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.FindAssessListWithCustom;
import com.syteza.ngaridoctor.http.request.GetAssessListByType;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.patient.data.FollowupFormAdapter;
import com.syteza.ngaridoctor.patient.widget.FollowupPhoneEvent;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.mpi.FollowupFormBody;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

@Route(path = "/patient/writeform")
public class WriteFormActivity extends SysFragmentActivity{

    RefreshHandler refreshHandler;
    private PtrClassicFrameLayout frameLayout;
    private FollowupFormAdapter adapter;
    /**
     * Chooses the request in requestList: 1 asks for a custom list and any other value asks by
     * assessment type. It is read with a default of 0, and start() writes no such extra.
     */
    private int bussType;
    private String patientName;
    boolean canSendToPatient;
    private String mpiId;
    /**
     * readIntent overwrites this, and a missing extra gives 3 there; the value picks the list
     * request, the top-bar title and the typeCode sent with a form.
     */
    private int assessType = 0;   //默认是健康随访。

    /**
     * Gate for onLoadMore; requestList sets it back to true before every request, and only an
     * empty first page or a failed request clears it.
     */
    private boolean canLoadMore = true;
    private ArrayList<FollowupFormBody> formList = new ArrayList<>();
    /**
     * Paging offset sent with each list request: 0 is the first page, and each load-more adds 10,
     * matching the page size of 10 that showList checks.
     */
    public int start = 0;
    private String assessId;

    /**
     * These public static values, together with shareType and fillType below, are shared by every
     * instance and go into the form URL as appId, appType, shareType and fillType.
     */
    public static int appId = 2;      //	应用ID
    public static int appType = 2;          //	应用类型
    /**
     * 医院id、科室id
     * */
    private int departmentId;
    private int organId;
    /**
     * 共享方式
     */
    public static int shareType = 0;
    private String mobile;
    public static int sendType = 1;    //发送类型

    /**
     * 填写形式
     */
    public static int fillType = 2;
    /**
     * Rebuilt on every item tap and sent to the server inside GetDefaultAssessForPatient.
     */
    private String url = "";
    private boolean isPhoneFollow;
    private String doctorName;
    private int doctorId;
    private int groupId; // 团队组id


    public static class UrlBean implements Serializable{
        public String url;
    }

    /**
     * Only the listed extras are written, so the opened activity reads bussType as 0 and takes the
     * by-type list request; a groupId of 0 means no team parameter is added later.
     */
    public static void start(Context context, String mpiId, String mPatientName,int assessType,boolean canSendToPatient, String mobile, boolean isPhoneFollow, int groupId){
        Intent i = new Intent(context, WriteFormActivity.class);
        i.putExtra("canSendToPatient",canSendToPatient);
        i.putExtra("isPhoneFollow",isPhoneFollow);
        i.putExtra("mobile",mobile);
        i.putExtra("mpiId", mpiId);
        i.putExtra("assessType",assessType);
        i.putExtra("mPatientName", mPatientName);
        i.putExtra("groupId", groupId);
         context.startActivity(i);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so that assessType and isPhoneFollow are already set if the
        // base class asks getInstanceParam for the top-bar parameters while building the layout.
        readIntent();
        super.onCreate(savedInstanceState,PatientResources.LayoutRes.ngr_patient_activity_followup_formlist, PatientResources.IdRes.topbar_fragment,-1);
        // initList needs the layout inflated by super.onCreate, and refresh needs the
        // refreshHandler that initList creates, so this order must hold.
        initList();
        refresh(true);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private void readIntent() {
        Intent i = getIntent();
        bussType = i.getIntExtra("bussType", 0);
        patientName = i.getStringExtra("mPatientName");
        canSendToPatient = getIntent().getBooleanExtra("canSendToPatient", false);
        isPhoneFollow = getIntent().getBooleanExtra("isPhoneFollow", false);
        mobile = getIntent().getStringExtra("mobile");
        mpiId = i.getStringExtra("mpiId");
        groupId = i.getIntExtra("groupId", 0);
        if (canSendToPatient)
            sendType = 3;
        assessType = getIntent().getIntExtra("assessType", 3);
        // doctorId and doctorName are read before AppSession.refresh(), while the organ and
        // department are read after it.
        doctorId = AppSession.doctor.doctorId;
        doctorName = AppSession.doctor.getName();
        AppSession.refresh();
        organId = AppSession.doctor.getOrgan();
        // A null department becomes 0, so both the URL and the by-type request get a department id
        // of 0.
        if (AppSession.doctor.department == null) {
            departmentId = 0;
        } else {
            departmentId = AppSession.doctor.department;
        }
    }

    /**
     * isProcess true shows the full loading hint view; pull-to-refresh and load-more pass false
     * and rely on the list's own progress indicator.
     */
    public void refresh(boolean isProcess) {
        if(isProcess){
            refreshHandler.getHintView().showLoading();
        }
        requestList();
    }

    // 初始化list
    private void initList() {
        frameLayout = (PtrClassicFrameLayout) findViewById(PatientResources.IdRes.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.ListView);
        // Load-more starts off; a pull refresh turns it on, and showList keeps it on only when a
        // full page of 10 arrives.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setPullRefreshEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and zeroing start before the request makes showList replace
                // the list rather than append to it.
                resetList();
                refreshHandler.setLoadMoreEnabled(true);
                refresh(false);
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    // isRefreshing false makes showList append the new page; start goes 0, 10, 20
                    // on successive loads.
                    isRefreshing = false;
                    LogUtils.i("mStart++++11111" + start);
                    start = start + 10;
                    refresh(false);
                }
            }
        });
        ListView listView = refreshHandler.getListView();
        adapter = new FollowupFormAdapter(this, formList);
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                assessId = formList.get(position).getAssessId();
                final String assessName = formList.get(position).getAssessName();
                // A null or empty mobile becomes "", so the phone parameter never holds the text
                // "null".
                if(StringUtils.isEmpty(mobile))mobile = "";
                // Only the patient and doctor names are URI-encoded; every other value is placed
                // in the query as it is.
                url = Config.backupHost + "?appId=" + appId + "&appType=" + appType + "&hospitalId=" + organId + "&depId=" + departmentId + "&assessId=" + assessId + "&shareType=" + shareType + "&conType=4&userId=" + mpiId + "&name=" + Uri.encode(patientName) + "&phone=" + mobile + "&docId=" + doctorId + "&docName=" + Uri.encode(doctorName) + "&fillType=" + fillType + "&conMethod=backToPre";
                // teamId is added only for a nonzero groupId, and assessWay=1 only for a phone
                // follow-up. For example, groupId 5 with isPhoneFollow true ends the URL with
                // &conMethod=backToPre&teamId=5&assessWay=1.
                url = groupId == 0 ? url : url + "&teamId=" + groupId;
                url = isPhoneFollow ? url + "&assessWay=1" : url;
                GetDefaultAssessForPatient request = new GetDefaultAssessForPatient();
                GetDefaultAssessForPatient.Entry map = new GetDefaultAssessForPatient.Entry();
                request.map = map;
                map.url = url;
                map.assessId = assessId;
                map.doctorId = AppSession.doctorId;
                map.mpiId = mpiId;
                RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // The returned string is kept in result and passed to FollowupFormDetail
                        // together with an event chosen by canSendToPatient.
                        result = data;
                        if (canSendToPatient) {
                            int typeCode;
                            // typeCode follows assessType: 3 gives 91, 2 gives 97, and any other
                            // value, for example 0, gives 92; it is sent as a string.
                            if (assessType == 3) {
                                typeCode = 91;
                            } else if (assessType == 2) {
                                typeCode = 97;
                            } else {
                                typeCode = 92;
                            }

                            FollowupFormDetail.start(getActivity(), result, groupId, assessName, new SendFollowupEvent(result, assessId, assessName, String.valueOf(typeCode)));
                        } else {
                            // Without send permission, the detail screen gets a FollowupPhoneEvent
                            // that carries the patient, the mobile number and the phone-follow
                            // flag.
                            FollowupFormDetail.start(getActivity(), result, groupId, assessName, new FollowupPhoneEvent(assessId, mpiId, patientName, mobile, isPhoneFollow));
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int errorCode, String message) {
                        // A failed request only shows a toast; no detail screen is opened.
                        ToastUtil.show(message, errorCode);

                    }
                });
            }
        });
    }


    @Override
    public void handle(View view, Object o) {

        // Only the top bar's left button is handled, and it closes the activity.
        if (view != null && view.getId() == PatientResources.IdRes.left) {
            super.finish();
        }
    }

    @Override
    public Object getInstanceParam(Object instance) {

        TopbarFragment.TopbarParam param = null;
        // Any instance other than a TopbarFragment gets null.
        if (instance.getClass() == TopbarFragment.class) {

            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(PatientResources.LayoutRes.fragment_bar_top_1);
            param.setLeftId(PatientResources.DrawableRes.ngr_entrysource_back_white);
            // Types 0 and 3 use the follow-up form title, and a phone follow-up blanks the right
            // text. Other types get the health assessment title with no right text, and onResume
            // replaces that title for type 2.
            if(assessType==0||assessType==3){
                param.setText(getString(PatientResources.StringRes.ngr_patient_followup_biaodan));
                if (isPhoneFollow)
                    param.setRightText("");
            }else{
                param.setText("健康评估表单");
                param.setRightText("");
            }
        }

        return param;
    }

    /**
     * Reloads from the first page with the loading view; isRefreshing true makes a non-empty
     * response replace formList.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        this.start = 0;
        isRefreshing = true;
        refresh(true);
    }

    /**
     * Starts true so the first response replaces the list; onLoadMore sets it false, and resetList
     * and InformRefreshEvent set it back to true.
     */
    private boolean isRefreshing = true;
    /**
     * Last string returned by GetDefaultAssessForPatient, written by the item-click callback.
     */
    private String result = "";

    private void resetList() {
        isRefreshing = true;
        start = 0;
        formList.clear();
        // Empties the on-screen list at once, before the new request returns.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For type 2, this overrides the title set in getInstanceParam each time the activity
        // resumes.
        if (this.assessType == 2) {
            ((TopbarFragment)mFragmentTopBar).setTitle("调查问卷");
        }
    }

    private void requestList() {
        // Reset before every request; showList or showEmpty may clear it again depending on the
        // response.
        canLoadMore = true;
        if (bussType == 1) {
            // 自定义
            FindAssessListWithCustom request = new FindAssessListWithCustom();
            // Reads an extra that start() does not write, so launches through start() send null
            // here; the department id is always 0 on this path.
            request.customString = getIntent().getStringExtra("customString");
            request.start = start;
            request.depId = 0;
            request.organId = AppSession.doctor.organ;

            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<FollowupFormBody>>() {

                @Override
                public void onSuccess(ArrayList<FollowupFormBody> followupFormBodies) {
                    showList(followupFormBodies);
                }
            },  new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String message) {
                    showEmpty();
                }
            });
        } else {
            GetAssessListByType request = new GetAssessListByType();
            request.assessType = String.valueOf(assessType);
            request.organId = organId;
            request.departmentId = departmentId;
            request.start = start;

            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<FollowupFormBody>>() {

                @Override
                public void onSuccess(ArrayList<FollowupFormBody> followupFormBodies) {
                    showList(followupFormBodies);
                }
            },  new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String message) {
                    showEmpty();
                }
            });
        }
    }

    /**
     * Failure path: ends both progress states and blocks further load-more, but leaves formList
     * and the hint view's empty state untouched.
     */
    private void showEmpty(){
        refreshHandler.setLoadMoreEnabled(false);
        canLoadMore = false;
        refreshHandler.getHintView().hide();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }
    private  void showList( ArrayList<FollowupFormBody> followupFormBodies) {
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        refreshHandler.getHintView().hide();
        // An empty later page only turns load-more off; an empty first page also clears
        // canLoadMore and shows the empty hint.
        if(followupFormBodies == null || followupFormBodies.size() == 0){
            refreshHandler.setLoadMoreEnabled(false);
            if(start == 0){
                refreshHandler.setLoadMoreEnabled(false);
                canLoadMore = false;
                refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
            }
            adapter.notifyDataSetChanged();
            return;
        }

        // Both branches append the page; a refresh clears the old items first.
        if (isRefreshing && formList != null) {
            formList.clear();
            formList.addAll(followupFormBodies);
        } else {
            formList.addAll(followupFormBodies);
        }
            refreshHandler.setLoadMoreEnabled(true);
        // 不足一页时关闭加载更多
        if (followupFormBodies.size() < 10) {
            refreshHandler.setLoadMoreEnabled(false);
        } else {
            refreshHandler.setLoadMoreEnabled(true);
            canLoadMore = true;
        }

        adapter.notifyDataSetChanged();
    }

}
