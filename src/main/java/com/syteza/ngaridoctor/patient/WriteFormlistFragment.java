/*
 * Shows one tab's pageable list of assessment forms a doctor can fill for a patient, and opens the
 * chosen form. On view creation it reads patient and doctor details from the host activity's
 * intent, builds the pull-to-refresh list and requests the first page; the assessment type for
 * that request can come from a sticky HistoryFormResponse delivered on registration. Pages of 15
 * are fetched by the offset in start, and firstPage decides whether a result replaces or extends
 * historyList, which the adapter shares. Tapping a row builds a form URL from the stored fields,
 * asks the server for the patient's form address and opens FollowupFormDetail with either a send
 * event or a phone follow-up event.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.request.GetAssessListByAllType;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.patient.data.HistoryFormAdapter;
import com.syteza.ngaridoctor.patient.widget.FollowupPhoneEvent;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.HistoryFormResponse;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WriteFormlistFragment extends SysFragment {
    /**
     * Fixed values written into the form URL as appId, appType, shareType and fillType; they are
     * static, so every instance sees any change.
     */
    public static int APP_ID = 2;
    public static int APP_TYPE = 2;
    public static int SHARE_TYPE = 0;
    public static int SEND_MODE = 1;
    public static int FILL_TYPE = 2;
    /**
     * Sent as conType and conMethod in the form URL; read from the intent with defaults 4 and
     * "backToPre".
     */
    private int jsNativeType;
    private String jsNativeMethod;
    RefreshHandler refreshHandler;

    /**
     * Owned here and handed to HistoryFormAdapter, so it is cleared and filled in place and each
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<GetHistoryList> historyList = new ArrayList<GetHistoryList>();
    private HistoryFormAdapter adapter;
    private int  organId;
    private int  departmentId;
    private int teamId;
    /**
     * Sent with each list request; stays 0 unless a HistoryFormResponse event sets it from this
     * tab's entry.
     */
    private int assessType = 0;

    /**
     * Offset of the next page: it grows by 15 per load-more and goes back to 0 on refresh or
     * InformRefreshEvent.
     */
    public int start = 0;

    private String formUrl = "";
    private int doctorId;
    private String assessId;
    private String mpiId;
    private String patientName;
    private String mobile;
    /**
     * True while the next non-empty result should replace historyList instead of being appended to
     * it.
     */
    private boolean firstPage = true;
    private String assessUrl = "";
    boolean canSendToPatient;
    private String uuid;
    private String doctorName;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Tab index from the fragment arguments, default 0; an empty first page in tab 0 also asks the
     * host to hide its tabs.
     */
    private int position;
    private boolean isPhoneFollow;
    private int groupId;

    /**
     * Registers for sticky events before loading, so a HistoryFormResponse already posted as
     * sticky reaches onEventMainThread and can set assessType before the first request. The intent
     * is read before initViews and loadAssessList because both use the fields it fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(PatientResources.LayoutRes.ngr_patient_activity_followup_writeform, null);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        readIntentExtras();
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position", 0);
        }
        initViews(rootView);
        loadAssessList(position);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Copies patient and mode values from the host activity's intent into the fields later used to
     * build the form URL and choose the follow-up event. doctorId is the team id when one is
     * passed, otherwise the logged-in doctor's id, and a null department becomes 0.
     */
    private void readIntentExtras() {
        Intent intent = getActivity().getIntent();
        patientName = intent.getStringExtra("mPatientName");
        canSendToPatient = intent.getBooleanExtra("canSendToPatient", false);
        isPhoneFollow = intent.getBooleanExtra("isPhoneFollow", false);
        mobile = intent.getStringExtra("mobile");
        mpiId = intent.getStringExtra("mpiId");
        groupId = intent.getIntExtra("groupId",0);
        teamId = intent.getIntExtra("teamId", 0);
        uuid = intent.getStringExtra("uuid");
        jsNativeMethod = intent.getStringExtra("jsNativeMethod");
        if (StringUtils.isEmpty(jsNativeMethod)) {
            jsNativeMethod = "backToPre";
        }
        jsNativeType = intent.getIntExtra("jsNativeType", 4);
        // SEND_MODE is static, so once set to 3 here the value stays for later instances in the
        // same process.
        if (canSendToPatient) {
            SEND_MODE = 3;
        }

        //doctorId传值用于医生团队
        if (teamId != 0) {
            doctorId = teamId;
        } else {
            doctorId = AppSession.doctor.doctorId;
        }

        doctorName = AppSession.doctor.getName();
        AppSession.refresh();
        organId = AppSession.doctor.getOrgan();
        if (AppSession.doctor.department == null){
            departmentId = 0;
        }else {
            departmentId = AppSession.doctor.department;
        }
    }

    private void initViews(View rootView) {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(PatientResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setHintEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at offset 0 with an empty list, then reloads the
                // same tab.
                clearHistory();
                refreshHandler.setLoadMoreEnabled(true);
                loadAssessList(position);
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next 15 rows; after the first page, start goes from 0 to 15 and the
                // result is appended.
                firstPage = false;
                start += 15;
                loadAssessList(position);
            }
        });


        ListView listView = refreshHandler.getListView();
        adapter = new HistoryFormAdapter(getActivity(), historyList);
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the tapped row index, not the tab position field it shadows.
                final GetHistoryList history = historyList.get(position);
                assessId = historyList.get(position).assessId;
                final String assessName = historyList.get(position).assessName;
                // An empty or null mobile becomes "", so the URL carries "phone=" rather than the
                // text "null" from string concatenation.
                if (StringUtils.isEmpty(mobile)) {
                    mobile = "";
                }

                // Only patientName and doctorName are URL-encoded; the other values go into the
                // query as they are. Optional parameters follow: teamId when groupId is nonzero,
                // uniqueIndex when uuid is set, and assessWay=1 for phone follow-up.
                assessUrl = Config.backupHost + "?appId=" + APP_ID + "&appType=" + APP_TYPE + "&hospitalId=" + organId + "&depId=" + departmentId + "&assessId=" + assessId + "&shareType=" + SHARE_TYPE + "&conType=" + jsNativeType + "&userId=" + mpiId + "&name=" + Uri.encode(patientName) + "&phone=" + mobile + "&docId=" + doctorId + "&docName=" + Uri.encode(doctorName) + "&fillType=" + FILL_TYPE + "&conMethod=" + jsNativeMethod;
                assessUrl = groupId == 0 ? assessUrl : assessUrl + "&teamId=" + groupId;

                if (!StringUtils.isEmpty(uuid)) {
                    assessUrl = assessUrl + "&uniqueIndex=followChat_" + uuid;
                }

                if (isPhoneFollow) {
                    assessUrl = assessUrl + "&assessWay=1";
                }
                // The server answers with a String that becomes formUrl and is passed to
                // FollowupFormDetail.start; on failure the server message is shown as a toast.
                GetDefaultAssessForPatient request = new GetDefaultAssessForPatient();
                GetDefaultAssessForPatient.Entry entry = new GetDefaultAssessForPatient.Entry();
                request.map = entry;
                entry.url = assessUrl;
                entry.assessId = assessId;
                entry.doctorId = AppSession.doctorId;
                entry.mpiId = mpiId;
                RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
                    @Override
                    public void onSuccess(Serializable data) {
                        formUrl = (String) data;
                        if (canSendToPatient) {
                            // The message type follows the row's assessType: 3 gives "91", 1 gives
                            // "92", 2 gives "97", and any other value keeps "90". A row with
                            // assessType 1 is therefore sent as "92".
                            String type = "90";
                            if (history.assessType == 3) {
                                type = "91";
                            } else if (history.assessType == 1) {
                                type = "92";
                            } else if (history.assessType == 2) {
                                type = "97";
                            }

                            FollowupFormDetail.start(getActivity(), formUrl, groupId,
                                    assessName, new SendFollowupEvent(formUrl, assessId, assessName, type));
                        } else {
                            // Without send permission, the form opens with a FollowupPhoneEvent
                            // that carries the patient's details and the phone follow-up flag.
                            FollowupFormDetail.start(getActivity(), formUrl, groupId,
                                    assessName, new FollowupPhoneEvent(assessId, mpiId, patientName, mobile, isPhoneFollow));
                        }

                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.show(msg, Config.shortDelay);
                    }
                });


            }
        });

        refreshHandler.getHintView().showLoading();
    }

    /**
     * Reloads from offset 0 without clearing first; because firstPage is true, a non-empty result
     * replaces the list in showHistory.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(InformRefreshEvent event) {
        firstPage = true;
        start = 0;
        loadAssessList(position);
    }

    private void clearHistory() {
        firstPage = true;
        start = 0;
        historyList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Requests one page for the current assessType and start offset. Organ and department are read
     * from the refreshed session, not from the fields set in readIntentExtras. Results go to
     * showHistory and failures to showLoadFailure.
     */
    private void loadAssessList(int position) {
        GetAssessListByAllType request = new GetAssessListByAllType();
        request.assessType = String.valueOf(assessType);
        AppSession.refresh();
        request.organId = AppSession.doctor.getOrgan();
        request.departmentId = AppSession.doctor.department;
        request.start = start;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable data) {
                final HistoryFormResponse response = (HistoryFormResponse) data;
                showHistory(response.assessList);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                showLoadFailure();
            }
        });
    }

    /**
     * Stops both refresh and load-more, hides the hint and turns load-more off, leaving the rows
     * already shown in place.
     */
    private void showLoadFailure() {
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.getHintView().hide();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    private void showHistory(List<GetHistoryList> response) {
        // Ends any refresh or load-more in progress before the page is applied.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        refreshHandler.getHintView().hide();
        if (response != null && response.size() > 0) {
            if (firstPage && historyList != null) {
                historyList.clear();
                historyList.addAll(response);
            } else {
                historyList.addAll(response);
            }

            refreshHandler.setLoadMoreEnabled(true);
            // A short page marks the end: 15 rows keep load-more on, while 9 rows switch it off.
            if (response.size() < 15) {
                refreshHandler.setLoadMoreEnabled(false);
            } else {
                refreshHandler.setLoadMoreEnabled(true);
            }

        } else {
            // An empty page ends paging. At offset 0 the tab has no rows, so the empty hint shows,
            // and for tab 0 the string event "hidetabsfromfragment" asks the host to hide its
            // tabs. An empty later page keeps the rows already loaded.
            refreshHandler.setLoadMoreEnabled(false);
            if (start == 0) {
                if (position == 0) {
                    EventBus.getDefault().post("hidetabsfromfragment");
                }
                refreshHandler.setLoadMoreEnabled(false);
                refreshHandler.getHintView().showEmpty(PatientResources.DrawableRes2.empty_new_bitmap, "没有找到相关记录！", null);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Takes this tab's type from the first element of the response entry at the argument position.
     * It expects arguments to be set and an entry with at least one element at that index. The new
     * type is used from the next load on.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(HistoryFormResponse event) {
        if (event == null || event.assessType == null)
            return;
        int position = getArguments().getInt("position", 0);
        assessType = event.assessType.get(position).get(0).type;
    }

    /**
     * Serializable holder for a single URL string.
     */
    public static class UrlBean implements Serializable {
        public String url;
    }

}
