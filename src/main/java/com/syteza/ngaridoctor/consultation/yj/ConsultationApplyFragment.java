/*
 * Shows a doctor's consultation requests in a pinned-section list with pull-to-refresh and manual
 * load-more, fetching pages of 15 through ApplyListRequest. The "position" argument decides which
 * query loadData issues. Tab 0 pages through pending items first and then through completed ones,
 * using a separate completed counter as the offset. Every request reports to successListener or
 * failListener. successListener parses the response, adds rows to the params list the adapter
 * renders, and updates itemCount and completedCount. Refresh, load-more and InformRefreshEvent
 * reset the counters and reload from offset 0; the fragment listens on EventBus between onAttach
 * and onDetach.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.data.ConsultationApplyAdapter;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response_legency.FindMeetClinicRequestResponse;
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

public class ConsultationApplyFragment extends SysFragment {

    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshFrame;
    private PinnedSectionListView pinnedListView;
    private BaseListAdapter<ConsultationApplyAdapter.ConsultationApplyAdapterParam> adapter;

    private Doctor doctor;
    private View rootView;
    /**
     * Holds the most recently parsed response body only. In tab 0, loadData reads its completed
     * and unfinished lists to choose the next page, so it must be non-null whenever itemCount is
     * above zero.
     */
    private FindMeetClinicRequestResponse.FindMeetClinicRequestBody body;
    private ArrayList<ConsultationApplyAdapter.ConsultationApplyAdapterParam> params;

    /**
     * Set by the load-more listener and cleared by finishLoading or handleFailure. While it is
     * true, successListener appends to params instead of clearing it, and further load-more
     * gestures are ignored.
     */
    private boolean loadingMore; //是否正在加载更多

    /**
     * 列表类型，来自参数 "position"
     */
    private int position = 0;
    /**
     * Counts rows added since the last reset. Zero makes tab 0 start again with pending items.
     */
    private int itemCount = 0; //列表项个数
    /**
     * Offset for the next completed page in tab 0. For example, after pages that brought 15 and
     * then 3 completed rows it is 18.
     */
    private int completedCount = 0; //已完成

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach. It delivers InformRefreshEvent and Boolean events to
        // the two onEventMainThread methods.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument keeps 0, which selects the pending/completed query in loadData.
            position = bundle.getInt("position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.layout.ngr_consult_fragment_consultation_apply_list, container, false);

        // When no one is logged in, the bare layout is returned, and refreshHandler, params and
        // doctor stay null.
        if (!AppSession.getInstance().isLoggedIn()) {
            return rootView;
        }

        //数据列表
        params = new ArrayList<>();
        // Must run before loadData, because the request methods show the loading view through
        // refreshHandler. The adapter is bound to this same params list, so later changes to it
        // show up after notifyDataSetChanged.
        setupRefresh(params);

        //获取医生基本信息
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();

        loadData(0, true);
        return rootView;
    }

    @Override
    protected void init(Object extraData) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ConsultationCancelOrEndActivity posts this event after a successful submit. Rows and
     * counters are cleared so tab 0 restarts with pending items. body is left as it is, but
     * loadData does not read it while itemCount is 0.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        refreshHandler.setLoadMoreEnabled(true);
        params.clear();
        itemCount = 0;
        completedCount = 0;
        loadData(0, true);
    }


    /**
     * 获取上部分数据
     *
     * @param statusType 状态（0-待处理，1-已完成）
     * @param start      第几条数据开始
     */
    protected void requestByStatus(int statusType, int start, boolean showLoading) {
        // The third argument is fixed at 0 here, and the status picks pending or completed.
        // Results always go to the fragment's shared listeners.
        ApplyListRequest request = new ApplyListRequest(mActivity, doctor.getDoctorId(), 0, statusType, start, 15);
        request.setSuccessListener(this.successListener);
        request.setFailCallback(this.failListener);
        request.execute();
        // Only the initial load, InformRefreshEvent and the retry button pass true.
        // Pull-to-refresh and load-more rely on their own indicators instead.
        if (showLoading) {
            refreshHandler.getLoadView().showLoading();
        }
    }

    /**
     * 获取第一区的数据
     */
    protected void loadFirstSection(int start, boolean showLoading) {
        // Tab 1 query: third argument 1, status 0, starting at start, 15 per page.
        ApplyListRequest request = new ApplyListRequest(mActivity, this.doctor.getDoctorId(), 1, 0, start, 15);
        request.setSuccessListener(this.successListener);
        request.setFailCallback(this.failListener);
        request.execute();
        if (showLoading) {
            refreshHandler.getLoadView().showLoading();
        }
    }

    /**
     * 获取第二区的数据
     */
    protected void loadSecondSection(int start, boolean showLoading) {
        // Tab 2 query: third argument 2, status 0, same paging.
        ApplyListRequest request = new ApplyListRequest(mActivity, this.doctor.getDoctorId(), 2, 0, start, 15);
        request.setSuccessListener(this.successListener);
        request.setFailCallback(this.failListener);
        request.execute();
        if (showLoading) {
            refreshHandler.getLoadView().showLoading();
        }
    }

    /**
     * 获取第三区数据
     */
    protected void loadThirdSection(int start, boolean showLoading) {
        // Tab 3 query: third argument 3 with status 1, same paging.
        ApplyListRequest request = new ApplyListRequest(mActivity, this.doctor.getDoctorId(), 3, 1, start, 15);
        request.setSuccessListener(this.successListener);
        request.setFailCallback(this.failListener);
        request.execute();
        if (showLoading) {
            refreshHandler.getLoadView().showLoading();
        }
    }

    /**
     * 设置刷新
     *
     * @param list 数据源
     */
    private void setupRefresh(ArrayList<ConsultationApplyAdapter.ConsultationApplyAdapterParam> list) {
        refreshFrame = (PtrClassicFrameLayout) rootView.findViewById(AppResources.id.rotate_header_list_view_frame);

        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing body and both counters makes tab 0 restart from pending items.
                // loadingMore is false here, so successListener replaces params instead of
                // appending to them.
                body = null;
                itemCount = 0;
                completedCount = 0;
                refreshHandler.setLoadMoreEnabled(true);
                loadData(0, false);
            }
        });

        // With auto load-more off, the next page is requested only when RefreshHandler calls
        // onLoadMore.
        refreshHandler.setAutoLoadMore(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setPullRefreshEnable(true);
        pinnedListView = refreshHandler.getContentView();

        pinnedListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows whose request is null ignore taps. Any other row opens the detail route
                // with its meetClinicId.
                if (params.get(position).request == null) {
                    return;
                }

                ARouter.getInstance()
                        .build("/consult/detail_yj")
                        .withInt("meetclinicId", params.get(position).request.meetClinic.getMeetClinicId())
                        .withBoolean("passFromEaseUI", false)
                        .navigation();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Keeps overlapping load-more requests from running. The flag is reset when a
                // response or failure is handled.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // Uses the number of rows already shown as the offset. In tab 0, loadData may use
                // completedCount instead once completed rows have arrived.
                loadData(params.size(), false);
            }
        });
        setupAdapter(params);
    }

    private void setupAdapter(List<ConsultationApplyAdapter.ConsultationApplyAdapterParam> list) {
        final int[] resources = new int[]{
                AppResources.layout.ngr_consult_item_pinner_title,
                AppResources.layout.ngr_consult_item_consultation_apply_list_item_opt};
        // The adapter is given the two layouts in this order, together with the shared row list.
        adapter = new ConsultationApplyAdapter(list, resources, getContext());
        pinnedListView.setAdapter(adapter);
    }

    /**
     * 请求数据
     *
     * @param start       第几条数据开始
     * @param showLoading 是否显示加载动画
     */
    private void loadData(int start, boolean showLoading) {
        // A position outside 0 to 3 issues no request.
        switch (position) {
            case 0:
                //首次按待处理加载；之后已有已完成数据时按已完成条数继续加载
                if (itemCount == 0) {
                    requestByStatus(0, start, showLoading);
                } else {
                    // This decision is based on the last page only. If that page had completed
                    // rows, completed paging continues from completedCount; for example, with 20
                    // rows shown of which 5 are completed, status 1 is requested at offset 5. If
                    // the page had only pending rows, pending paging continues at start, which
                    // equals params.size(). If the page was empty in both lists, no request is
                    // made.
                    if (body.completed.size() > 0) {
                        requestByStatus(1, completedCount, showLoading);
                    } else if (body.unfinished.size() > 0) {
                        requestByStatus(0, start, showLoading);
                    }
                }
                break;

            case 1:
                loadFirstSection(start, showLoading);
                break;

            case 2:
                loadSecondSection(start, showLoading);
                break;

            case 3:
                loadThirdSection(start, showLoading);
                break;
        }
    }

    //处理成功
    private ActionCallbacks.RequestSuccessListener successListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // Responses whose text lacks the code-200 marker are sent to handleFailure with
                // the response's own code and msg, and parsing is skipped.
                if (responseInfo.result.indexOf("\"code\":200") == -1) {
                    handleFailure(responseInfo.code, responseInfo.msg);
                    return;
                }

                // Only a load-more keeps existing rows. The initial load, pull-to-refresh, the
                // event reload and retry all replace them.
                if (!loadingMore) { //下拉刷新
                    params.clear();
                }
                mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                FindMeetClinicRequestResponse response = mapper.readValue(responseInfo.result, FindMeetClinicRequestResponse.class);

                body = response.getBody();

                // Pending rows are added before completed rows, each tagged with its list name for
                // the adapter. For example, 4 pending and 11 completed raise itemCount by 15 and
                // completedCount by 11.
                final int pendingSize = body.unfinished.size();
                if (position == 0 && pendingSize > 0) {
                    params.size();
                }
                for (int i = 0; i < pendingSize; i++) {
                    params.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(body.unfinished.get(i), "unfinished"));
                    itemCount++;
                }

                int completedSize = body.completed.size();
                for (int j = 0; j < completedSize; j++) {
                    params.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(body.completed.get(j), "completed"));
                    itemCount++;
                    completedCount++;
                }

                //没有数据，不再加载更多
                if (body.completed.size() == 0 && body.unfinished.size() == 0) {
                    refreshHandler.setLoadMoreEnabled(false);
                }

                // Stores a per-doctor flag once any row has loaded. finishLoading reads it to
                // choose between the hint and the empty view in tab 0.
                if (itemCount > 0) {
                    PrefsWriter.put(PrefKeys.PREFS_NAME, PrefKeys.KEY_HAS_APPLY + AppSession.doctorId, true);
                }
                finishLoading();
                adapter.notifyDataSetChanged();

            } catch (JsonParseException e) {
                e.printStackTrace();
                handleFailure(responseInfo.code, responseInfo.msg);
                adapter.notifyDataSetChanged();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                handleFailure(responseInfo.code, responseInfo.msg);
                adapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
                handleFailure(responseInfo.code, responseInfo.msg);
                adapter.notifyDataSetChanged();
            }
        }
    };

    //处理失败
    private ActionCallbacks.FailCallback failListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int code, String msg) {
            // Transport failures get the same on-screen handling as error responses.
            handleFailure(code, msg);
        }
    };

    //停止刷新动画
    private void finishLoading() {
        // When the doctor has ever had a request, or the tab is not 0, an empty list shows a hint
        // and a non-empty list hides the load view. Otherwise the empty view is shown, but only
        // while the fragment is added; if it is not added, the method returns before the
        // completion calls below.
        if (PrefsWriter.getBoolean(PrefKeys.PREFS_NAME, PrefKeys.KEY_HAS_APPLY + AppSession.doctorId, false) || position != 0) {
            if (params.size() == 0) {
                refreshHandler.getLoadView().showHint(0, null, null, null);
            } else {
                refreshHandler.getLoadView().hide();
            }
        } else {
            if (!isAdded()) {
                return;
            }
            refreshHandler.getLoadView().showEmpty(0, null, null);
        }

        // Stops both indicators and clears loadingMore so the next load-more is accepted.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }

    //请求失败处理
    private void handleFailure(int responseCode, String msg) {
        // Codes 1002 and 0 get the network hint, and any other code gets the server hint. Either
        // hint replaces the list only when it is empty, so a failed load-more keeps the rows
        // already shown. Retry reloads from offset 0 with the loading view.
        if (responseCode == 1002 || responseCode == 0) {
            if (params.size() == 0) {
                refreshHandler.getLoadView().showHint(AppResources.drawable.net_nothealth, "网络不健康，请检查网络", "重新刷新",
                        new InternalClickListener() {
                            @Override
                            public void onClickInternal(View view) {
                                refreshHandler.getLoadView().showLoading();
                                loadData(0, true);
                            }
                        });
            }
        } else {
            if (params.size() == 0) {
                refreshHandler.getLoadView().showHint(AppResources.drawable.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新",
                        new InternalClickListener() {
                            @Override
                            public void onClickInternal(View view) {
                                refreshHandler.getLoadView().showLoading();
                                loadData(0, true);
                            }
                        });
            }
        }

        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }


    /**
     * Any Boolean posted on EventBus reaches this method and turns pull-to-refresh on or off.
     */
    public void onEventMainThread(Boolean enableDrag) {
        refreshHandler.setPullRefreshEnable(enableDrag);
    }

}
