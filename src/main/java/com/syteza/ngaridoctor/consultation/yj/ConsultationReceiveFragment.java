/*
 * Shows a pinned-section list of consultation requests for the logged-in doctor, fetched from the
 * server 15 at a time. The fragment's "position" argument picks one of three request shapes. Every
 * request reports to the same success and failure callbacks, which parse the JSON, fill the params
 * list the adapter displays and reset the refresh indicators. Pull-to-refresh, a posted
 * InformRefreshEvent and the retry button on an error hint all restart from offset zero, while
 * load-more continues from counters kept across responses. The first load is posted one second
 * after the view is created.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.BaseClickListener;
import com.android.sys.component.listener.BaseItemClickListener;
import com.android.sys.action.ActionCallbacks;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.data.ConsultationReceiveAdapter;
import com.syteza.ngaridoctor.consultation.data.ConsultationReceiveAdapter.ConsultationReceiveAdapterParam;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response_legency.FindMeetClinicResultResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsultationReceiveFragment extends SysFragment {
    private PtrClassicFrameLayout frameLayout;
    private PinnedSectionListView listView;

    /**
     * Backing list shared by reference with the adapter, so changing it and calling
     * notifyDataSetChanged updates the screen; click positions index straight into it, header rows
     * included.
     */
    private ArrayList<ConsultationReceiveAdapterParam> params;
    private int position = 0;//记录fragment位置

    private View rootView;
    private com.android.sys.component.adapter.BaseListAdapter<ConsultationReceiveAdapterParam> adapter;

    /**
     * Rows received since the last reset, unfinished plus completed; it is the load-more offset
     * and, while zero, makes loadPage request the first unfinished page.
     */
    private int loadedCount = 0;
    private int completedCount = 0;//只算已完成的进行数

    private RefreshHandler refreshHandler;
    /**
     * True while a load-more request is in flight: it blocks repeat load-more calls and makes
     * successCallback append instead of replace. updateViewState and showLoadError clear it.
     */
    private boolean loadingMore;
    /**
     * Body of the latest parsed response; once loadedCount is non-zero, loadPage reads its two
     * lists to choose the next request.
     */
    private FindMeetClinicResultResponse.FindMeetClinicResultBody body;
    private Doctor doctor;
    /**
     * Registering here and unregistering in onDetach limits event delivery to the attached
     * lifetime; EventBus calls the onEventMainThread methods on the main thread.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arg = getArguments();
        if (arg != null) {
            position = arg.getInt("position", 0);
        }

    }


    @Override
    protected void init(Object data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.layout.ngr_consult_fragment_consultation_receive_list, container, false);
        // Without a login the bare layout is returned and params, refreshHandler and doctor stay
        // null, which is what the null checks in both event handlers guard against.
        if (!AppSession.getInstance().isLoggedIn()) {
            return rootView;
        }

        params = new ArrayList<>();
        initRefreshView(params);

        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        // The first load runs 1000 ms later through message 1; onDestroy removes that message so
        // it cannot fire after destruction.
        handler.sendEmptyMessageDelayed(1, 1000);
        return rootView;
    }

    /**
     * Built with no Looper argument, so it uses the looper of the thread constructing the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                loadPage(0, true);
            }
        }
    };
    @Override
    public void onDestroy() {
        handler.removeMessages(1);
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.getDefault().unregister(this);
    }


    /**
     * An InformRefreshEvent, such as the one the reject screen posts after a refusal, clears rows
     * and both counters and reloads from offset 0 with the loading hint.
     */
    public void onEventMainThread(InformRefreshEvent evt) {
        if (params == null) {
            return;
        }
        params.clear();

        loadedCount = 0;
        completedCount=0;
        loadPage(0, true);
    }

    /**
     * 加载完成和未完成的数据
     */
    protected void loadMixedPage(int status, int start, boolean showloading) {
        // Offsets and a page size of 15 go straight into the request; the loading hint is shown
        // after execute, and results reach successCallback whatever the position.
        MeetClinicListRequest meetClinicListRequest = new MeetClinicListRequest(mActivity
                , this.doctor.getDoctorId()
                , 0
                , status
                , start
                , 15);
        meetClinicListRequest.setSuccessListener(successCallback);
        meetClinicListRequest.setFailCallback(failCallback);
        meetClinicListRequest.execute();
        if (showloading) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 加载类型1的数据
     */
    protected void loadTypeOnePage(int start, boolean showloading) {
        // Same request with the fixed pair 1 and 0 in place of 0 and the status.
        MeetClinicListRequest meetClinicListRequest = new MeetClinicListRequest(mActivity
                , this.doctor.getDoctorId()
                , 1
                , 0
                , start
                , 15);
        meetClinicListRequest.setSuccessListener(successCallback);
        meetClinicListRequest.setFailCallback(failCallback);
        meetClinicListRequest.execute();
        if (showloading) {
            refreshHandler.getHintView().showLoading();
        }
    }


    /**
     * 加载类型2的数据
     */
    protected void loadTypeTwoPage(int start, boolean showloading) {
        // Same request with the fixed pair 2 and 1.
        MeetClinicListRequest meetClinicListRequest = new MeetClinicListRequest(mActivity
                , this.doctor.getDoctorId()
                , 2
                , 1
                , start
                , 15);
        meetClinicListRequest.setSuccessListener(successCallback);
        meetClinicListRequest.setFailCallback(failCallback);
        meetClinicListRequest.execute();
        if (showloading) {
            refreshHandler.getHintView().showLoading();
        }
    }

    private void initRefreshView(final ArrayList<ConsultationReceiveAdapterParam> paramArrayList) {
        frameLayout = (PtrClassicFrameLayout) rootView.findViewById(AppResources.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With loadedCount back at zero, loadPage takes its first-page branch and never
                // reads the cleared body; load-more is turned back on because an empty page may
                // have switched it off.
                body=null;
                loadedCount = 0;
                completedCount=0;
                refreshHandler.setLoadMoreEnabled(true);
                loadPage(0, false);
            }
        });
        refreshHandler.setAutoLoadEnabled(false);
        refreshHandler.setLoadMoreEnabled(true);

        refreshHandler.setRefreshEnabled(true);

        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(new BaseItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows carry no request, so taps on them do nothing.
                if (params.get(i).request==null){//header项情况
                    return;
                }
                openRow(params.get(i));
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The flag is set before loadPage so the response appends to the existing rows.
                if (loadingMore) return;
                loadingMore = true;
                loadPage(loadedCount, false);
            }

        });


        setupAdapter(paramArrayList);

    }

    /** Opens a tapped row: the 医技 detail (the 会诊 package's list opens a paid row its own way). */
    protected void openRow(ConsultationReceiveAdapterParam row) {
        ARouter.getInstance().build("/consult/detail_yj")
                .withInt("meetclinicId", row.request.meetClinic.getMeetClinicId().intValue())
                .withBoolean("passFromEaseUI",false)
                .navigation();
    }

    private void setupAdapter(List<ConsultationReceiveAdapterParam> paramArrayList) {
        // Two item layouts, the section title first and the row second.
        int[] mapResToId = {AppResources.layout.ngr_consult_item_pinner_title, AppResources.layout.ngr_consult_item_consultation_receive_list_item_opt};
        adapter = new ConsultationReceiveAdapter(paramArrayList, mapResToId, getContext());
        listView.setAdapter(adapter);
    }

    /**
     * Positions 1 and 2 pass start through; any other position except 0 sends nothing. For
     * position 0 the last body decides: a first page of 15 unfinished rows and no completed ones
     * leaves loadedCount 15, so the next call asks for unfinished from 15; once a body holds, say,
     * 3 completed rows, completedCount is 3 and the next call asks for completed from 3. If the
     * last body had neither list, no request is sent.
     */
    private void loadPage(int start, boolean showLoading) {
        if (position == 0) {
            if (loadedCount == 0) {
                loadMixedPage(0, start, showLoading);//请求未完成的
            } else {
                if (body.completed.size()>0){
                    loadMixedPage(1,completedCount,showLoading);
                }else {
                    if (body.unfinished.size()>0){
                        loadMixedPage(0, start, showLoading);//请求未完成的
                    }

                }
            }
        } else if (position == 1) {
            loadTypeOnePage(start, showLoading);
        } else if (position == 2) {
            loadTypeTwoPage(start, showLoading);
        }

    }


    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errid, String errmsg) {
            showLoadError(errid, errmsg);
        }
    };

    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {

            ObjectMapper mObjectMapper = Config.jsonMapper;
            try {
                // Success is found by searching the raw text for "code":200 before parsing; any
                // other text goes to showLoadError with the response's own code and message.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    //正常处理
                    if (!loadingMore) {
                        // A fresh load replaces the rows; a load-more appends.
                        params.clear();
                    }
                    mObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindMeetClinicResultResponse clinicResultResponse = mObjectMapper.readValue(responseInfo.result, FindMeetClinicResultResponse.class);

                     body = clinicResultResponse.getBody();
                    int unfinishedContentSize = body.unfinished.size();
                    if (position == 0 && unfinishedContentSize > 0) {
                        int size = params.size();
                    }
                    //先未完成
                    for (int i = 0; i < unfinishedContentSize; i++) {
                        // Unfinished rows go in before completed ones, each tagged with its group;
                        // loadedCount counts both while completedCount counts only completed rows
                        // and serves as the offset into that list.
                        params.add(new ConsultationReceiveAdapterParam(body.unfinished.get(i), "unfinished"));
                        loadedCount++;
                    }
                    //已完成
                    int size = body.completed.size();

                    for (int i = 0; i < size; i++) {
                        params.add(new ConsultationReceiveAdapterParam(body.completed.get(i), "completed"));
                        loadedCount++;
                        completedCount++;
                    }
                    // A response with both lists empty switches load-more off until the next
                    // pull-to-refresh.
                    if (body.completed.size() == 0 && body.unfinished.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    updateViewState();
                    adapter.notifyDataSetChanged();
                } else {
                    //失败处理
                    showLoadError(responseInfo.code, responseInfo.msg);
                }

            } catch (JsonParseException e) {
                // On a parse failure the existing rows stay and the view state is still updated,
                // so spinners stop and loadingMore clears.
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                updateViewState();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                updateViewState();
            } catch (IOException e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                updateViewState();
            }


        }
    };

    private void updateViewState() {
        if (params.size() == 0) {
            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }

    private void showLoadError(int code, String msg) {
        // Codes 1002 and 0 get the network hint, every other code the server hint; either is shown
        // only when no rows are displayed, so a failed load-more leaves the list as it is.
        if ((code == 1002) || (code == 0)) {
            //网络不健康
            if (params.size() == 0) {
                refreshHandler.getHintView().showHint(AppResources.drawable.net_nothealth, "网络不健康，请检查网络", "重新刷新", new BaseClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        refreshHandler.getHintView().showLoading();
                        loadPage(0, true);
                    }
                });
            }
        } else {
            if (params.size() == 0) {
                refreshHandler.getHintView().showHint(AppResources.drawable.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new BaseClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        refreshHandler.getHintView().showLoading();
                        loadPage(0, true);
                    }
                });
            }
        }

        // Reached in every branch, so both indicators stop and a later load-more is allowed.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }
    /**
     * Any Boolean posted on the default bus toggles pull-to-refresh; before the view is built
     * refreshHandler is null and the event is ignored.
     */
    public void onEventMainThread(Boolean b){
        if (refreshHandler != null) {
            refreshHandler.setRefreshEnabled(b);
        }
    }
}
