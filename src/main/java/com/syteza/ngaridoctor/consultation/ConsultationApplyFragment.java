/*
 * Shows the logged-in doctor's consultation requests as a paged list with pull-to-refresh and
 * load-more. The "position" argument becomes listType, which picks one of four loaders. Every
 * loader sends a MeetClinicListRequest to the same success and fail listeners. On success, the
 * unfinished entries and then the completed entries are added to items, and the counters
 * loadedCount and completedCount set the next offset for type 0. Refresh and InformRefreshEvent
 * reset those counters before reloading, and the loading flag decides whether a response replaces
 * the list or extends it. The EventBus subscription lasts from onAttach to onDetach.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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
import com.syteza.ngaridoctor.action.MeetClinicListRequest;
import com.syteza.ngaridoctor.consultation.data.ConsultationApplyAdapter;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response_legency.FindMeetClinicRequestResponse;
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

/**
 * 会诊申请列表
 */

public class ConsultationApplyFragment extends SysFragment {
    private PinnedSectionListView listView;
    private BaseListAdapter<ConsultationApplyAdapter.ConsultationApplyAdapterParam> adapter;
    private ArrayList<ConsultationApplyAdapter.ConsultationApplyAdapterParam> items;
    private Doctor doctor;
    private View rootView;
    /**
     * Values 0 to 3 pick a loader in loadData; any other value means no request is ever sent.
     */
    private int listType = 0;// 默认显示
    /**
     * Last parsed response body. Type 0 paging reads it only while loadedCount is nonzero, so it
     * is always set whenever that counter is above zero.
     */
    private FindMeetClinicRequestResponse.FindMeetClinicRequestBody meetClinicBody;
    /**
     * True only while a load-more request is pending. When it is false, a success clears items
     * first, so a refresh replaces the list. updateViewState and handleLoadFailure reset it.
     */
    private boolean loading;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    /**
     * Entries added from both groups since the last reset; zero sends type 0 back to its
     * first-page branch.
     */
    private int loadedCount = 0;
    /**
     * Completed entries added since the last reset; type 0 uses it as the start offset of the next
     * completed page.
     */
    private int completedCount = 0;

    public ConsultationApplyFragment() {
    }


    @Override
    protected void init(Object param) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Events are delivered to the two onEventMainThread methods until onDetach unregisters
        // this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            listType = args.getInt("position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.layout.ngr_consult_fragment_consultation_apply_list, container, false);
        // Without a login no list, adapter or refresh handler is built, and items stays null;
        // onEventMainThread checks for that.
        if (!AppSession.getInstance().isLoggedIn()) {
            return rootView;
        }
        items = new ArrayList<>();
        initRefresh(items);
        // Every loader reads the doctor id from this, so it must be set before loadData runs.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        loadData(0,true);
        return rootView;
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

    public void onEventMainThread(InformRefreshEvent event) {
        // A null items means the view was built without a login, so the adapter does not exist
        // either.
        if (items == null) {
            return;
        }
        items.clear();
        adapter.notifyDataSetChanged();
        loadedCount = 0;
        completedCount = 0;
        loadData(0,true);
    }

    private ActionCallbacks.FailCallback loadFailListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int what, String msg) {
            handleLoadFailure(what, msg);
        }
    };

    //成功回调，初始化items，并判断是否要加载/刷新
    private ActionCallbacks.RequestSuccessListener loadSuccessListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> result) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // Success is found by a substring check on the raw JSON; any other body goes to
                // handleLoadFailure with the transport code and message.
                if (result.result.indexOf("\"code\":200") != -1) {
                    // This changes the date format of the shared Config.jsonMapper, so later reads
                    // elsewhere also use this pattern.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindMeetClinicRequestResponse response = mapper.readValue(result.result, FindMeetClinicRequestResponse.class);
                    // A first page or refresh (loading false) replaces the list; a load-more page
                    // is appended.
                    if (!loading) {
                        items.clear();
                    }
                    meetClinicBody = response.getBody();
                    int i;
                    int unfinishedSize = meetClinicBody.unfinished.size();
                    if (listType == 0 &&  unfinishedSize > 0) {
                        if (items.size() == 0) {
                        }
                    }
                    // Unfinished entries are placed before completed ones, and each is tagged with
                    // a group string for the adapter.
                    for (i = 0; i < unfinishedSize; i++) {
                        items.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(meetClinicBody.unfinished.get(i), "unfinished"));
                        loadedCount++;
                    }

                    int completedSize = meetClinicBody.completed.size();
                    for (i = 0; i < completedSize; i++) {
                        items.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(meetClinicBody.completed.get(i), "completed"));
                        loadedCount++;
                        completedCount++;
                    }

                    // A page with neither group disables load-more; only pull-to-refresh turns it
                    // back on.
                    if (meetClinicBody.completed.size() == 0 && meetClinicBody.unfinished.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }

                    // Stores a per-doctor flag once any entry has loaded; nothing here clears it,
                    // and updateViewState reads it to pick its hint.
                    if (loadedCount > 0) {
                        PrefsWriter.put(PrefKeys.prefsName, PrefKeys.hasConsultationPrefix + AppSession.doctorId, Boolean.valueOf(true));
                    }
                    updateViewState();
                    adapter.notifyDataSetChanged();

                } else {
                    // A response without code 200 is handled the same way as a failed request.
                    handleLoadFailure(result.code, result.msg);
                }
            } catch (JsonParseException e) {
                // A parse failure also falls back to the failure hint, using the transport code
                // and message.
                e.printStackTrace();
                handleLoadFailure(result.code, result.msg);
            } catch (JsonMappingException e) {
                e.printStackTrace();
                handleLoadFailure(result.code, result.msg);
            } catch (IOException e) {
                e.printStackTrace();
                handleLoadFailure(result.code, result.msg);
            }
        }
    };

    protected void loadUnfinished(int completed, int start, boolean isShowlayer) {
        // The four loaders differ only in the two integers after the doctor id: (0, completed)
        // here, then (1,0), (2,0) and (3,1). All pass the start offset and 15.
        MeetClinicListRequest request = new MeetClinicListRequest(mActivity, doctor.getDoctorId(), 0, completed, start, 15);
        request.setSuccessListener(loadSuccessListener);
        request.setFailCallback(loadFailListener);
        request.execute();
        // The overlay is shown after execute; the callbacks replace it through updateViewState or
        // handleLoadFailure.
        if (isShowlayer) {
            refreshHandler.getHintView().showLoading();
        }
    }

    protected void loadByType(int start, boolean isShowlayer) {
        MeetClinicListRequest request = new MeetClinicListRequest(mActivity, doctor.getDoctorId(), 1, 0, start, 15);
        request.setSuccessListener(loadSuccessListener);
        request.setFailCallback(loadFailListener);
        request.execute();
        if (isShowlayer) {
            refreshHandler.getHintView().showLoading();
        }
    }

    protected void loadCompleted(int start, boolean isShowlayer) {
        MeetClinicListRequest request = new MeetClinicListRequest(mActivity, doctor.getDoctorId(), 2, 0, start, 15);
        request.setSuccessListener(loadSuccessListener);
        request.setFailCallback(loadFailListener);
        request.execute();
        if (isShowlayer) {
            refreshHandler.getHintView().showLoading();
        }
    }

    protected void loadCharged(int start, boolean isShowlayer) {
        MeetClinicListRequest request = new MeetClinicListRequest(mActivity, doctor.getDoctorId(), 3, 1, start, 15);
        request.setSuccessListener(loadSuccessListener);
        request.setFailCallback(loadFailListener);
        request.execute();
        if (isShowlayer) {
            refreshHandler.getHintView().showLoading();
        }
    }

    //初始化界面（刷新、加载更多、请求会诊的adapter等
    private void initRefresh(ArrayList<ConsultationApplyAdapter.ConsultationApplyAdapterParam> list) {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(AppResources.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Nulling the body and zeroing the counters sends loadData to its first-page
                // branch. loading=false makes the success handler clear old rows, and load-more is
                // re-enabled in case an empty page turned it off.
                meetClinicBody = null;
                loadedCount = 0;
                completedCount = 0;
                loading = false;
                refreshHandler.setLoadMoreEnabled(true);
                loadData(0,false);
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> view, View convertView, int position, long id) {
                // Rows with no request attached do nothing when tapped.
                if (items.get(position).request == null){
                    return;
                }
                Integer ischarged = items.get(position).request.meetClinic.getIscharge();
                // An ischarge of exactly 1 opens the payment detail screen; null or any other
                // value opens the regular detail screen. Both get the meet clinic id.
                if (ischarged != null && ischarged.equals(1)){
                    ConsultationPayDetailActivity.start(getActivity(), items.get(position).request.meetClinic.getMeetClinicId(),null,false);
                }else {
                    ConsultationDetailActivity.start(getActivity(), items.get(position).request.meetClinic.getMeetClinicId(), null, false);
                }
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Blocks a second load-more while one is pending; the flag clears only in the
                // success or failure handling.
                if (loading) {
                    return;
                }
                loading = true;
                // The item count is the offset: with 15 rows the next start is 15. For type 0,
                // loadData may use completedCount instead.
                loadData(items.size(),false);
            }
        });

        setupAdapter(items);
    }

    // 给list设置初始适配器
    private void setupAdapter(List<ConsultationApplyAdapter.ConsultationApplyAdapterParam> items) {
        // Two layouts, the pinned title and the item row; the adapter is given the same items list
        // that the handlers fill.
        int layoutIds[] = new int[]{AppResources.layout.ngr_consult_item_pinner_title, AppResources.layout.ngr_consult_item_consultation_apply_list_item_opt};
        adapter = new ConsultationApplyAdapter(items, layoutIds, getContext());
        listView.setAdapter(adapter);
    }

    //判断请求状态
    private void loadData(int start, boolean isShowlayer) {
        // Type 0 trace: with loadedCount 0, it loads from start with completed=0. If the last body
        // had completed entries, it requests completed=1 from completedCount (20 loaded gives
        // start 20). Otherwise, if the last body had unfinished entries, it uses start with
        // completed=0. If both groups were empty, nothing is sent.
        switch (listType) {
            case 0:
                if (loadedCount != 0) {
                    if (meetClinicBody.completed.size() > 0) {
                        loadUnfinished(1, completedCount, isShowlayer);
                        break;
                    } else if (meetClinicBody.unfinished.size() > 0) {
                        loadUnfinished(0, start, isShowlayer);
                    }
                } else {
                    loadUnfinished(0, start, isShowlayer);
                }
                break;
            case 1:
                loadByType(start, isShowlayer);
                break;
            case 2:
                loadCompleted(start, isShowlayer);
                break;
            case 3:
                loadCharged(start, isShowlayer);
                break;

        }

    }


    private void updateViewState() {
        // In type 0, while the per-doctor flag is still false, a prompt is shown whose button
        // opens ConsultationRequestActivity with -1 and null.
        if (!PrefsWriter.getBoolean(PrefKeys.prefsName, PrefKeys.hasConsultationPrefix + AppSession.doctorId, false) && listType == 0) {
            // getString needs an attached fragment, so a late response after detach returns here.
            if (!isAdded()) {
                return;
            }
            refreshHandler.getHintView().showHint(0, null, getString(AppResources.string.ngr_consult_consultation_shenqinghuizhen), new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    ConsultationRequestActivity.launch(ConsultationApplyFragment.this.mActivity, -1, null);
                }
            });
        } else {
            // Other lists show an empty hint only when there are no rows.
            if (items.size() == 0) {
                refreshHandler.getHintView().showHint(0, null, null, null);
            } else {
                refreshHandler.getHintView().hide();
            }
        }
        // Ends both indicators and clears loading so the next load-more can start.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loading = false;
    }

    //加载失败回调（列表为空时要显示的内容
    private void handleLoadFailure(int what, String msg) {
        // 1002 或 0 表示网络异常
        if (what == 1002 || what == 0) {
            // The hint appears only on an empty list. With rows present, a failure just stops the
            // indicators and the rows stay. Retry reloads the first page with the overlay.
            if (items.size() == 0) {
                refreshHandler.getHintView().showHint(AppResources.drawable.net_nothealth, "网络不健康，请检查网络", "重新刷新", new InternalClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        refreshHandler.getHintView().showLoading();
                        loadData(0,true);
                    }
                });
            }
        } else {
            if (items.size() == 0) {
                refreshHandler.getHintView().showHint(AppResources.drawable.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new InternalClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        refreshHandler.getHintView().showLoading();
                        loadData(0,true);
                    }
                });
            }
        }
        // Same reset as updateViewState, so a failed load-more can be tried again.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loading = false;
    }


    /**
     * Boolean events posted to the bus turn pull-to-refresh on or off. This needs refreshHandler,
     * which exists only after a logged-in view creation.
     */
    public void onEventMainThread(Boolean isRefresh) {
        refreshHandler.setRefreshEnabled(isRefresh);
    }

}
