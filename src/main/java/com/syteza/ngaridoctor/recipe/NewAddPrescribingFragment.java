/*
 * Lists consultations for the doctor in AppSession.doctorId page by page in a pull-to-refresh
 * RecyclerView. A refresh, an InquireListNeedRefresh event or a hint's retry button calls
 * loadData, which requests the page starting at pageIndex and appends the parsed items to
 * consultList; load-more moves pageIndex forward by 10. The fragment is registered with EventBus
 * from onAttach until onDetach, so it can also receive Boolean events that turn pulling on or off.
 * The adapter is built once per list and afterwards only notified of changes.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.InquireListAction;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.recipe.data.InquireItemAdapter;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.bus.ConsultModel;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddPrescribingFragment extends SysFragment{
    private RefreshHandler refreshHandler;
    private InquireItemAdapter adapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Replaced with a new list on each refresh or first-page load; the adapter shows whichever
     * list it was built with.
     */
    private ArrayList<ConsultModel> consultList;//列表数据
    /**
     * Offset passed to InquireListAction; it grows in steps of 10, the same page size used to
     * detect the last page.
     */
    private int pageIndex = 0;
    /**
     * Cleared when a request fails or the response lacks code 200, so the next load-more retries
     * the same offset instead of skipping a page; loadData sets it back to true.
     */
    private boolean hasMore = true;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_recipe_fragment_inquire, container, false);
        initRefresh(view);
        return view;
    }

    private void initRefresh(View view) {
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setPullEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter must be dropped because it still wraps the old list; refreshAdapter
                // then builds a new one around the fresh consultList.
                consultList = new ArrayList<>();
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                pageIndex = 0;
                loadData();
            }
        });
        //加载更多
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: after the pages at 0 and 10, the next load-more asks for 20. If the
                // request for 20 fails, hasMore is false, so the following load-more requests 20
                // again.
                if (hasMore) pageIndex += 10;
                loadData();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }


    private void handleLoadError(final int errorCode, String errorMsg) {
        // Codes 1002 and 0 are treated as network problems and any other code as a server error.
        // Either hint, with its retry button, appears only when nothing is listed yet, so rows
        // that were already loaded stay visible.
        if (errorCode == 1002 || errorCode == 0) {

            if (consultList.size() == 0)
                refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "网络不健康，请检查网络", "重新刷新", new InternalClickListener() {
                    @Override
                    public void onClickInternal(View view) {
                        refreshHandler.getHintView().showLoading();
                        loadData();
                    }
                });

        } else {

            if (consultList.size() == 0)
                refreshHandler.getHintView().showHint(R.drawable.net_nothealth, "服务器有小情绪了，请再试试", "重新刷新", new InternalClickListener() {
                    @Override
                    public void onClickInternal(View view) {
                        refreshHandler.getHintView().showLoading();
                        loadData();
                    }
                });

        }
        refreshHandler.loadMoreComplete();
        refreshHandler.refreshComplete();
    }

    private void loadData() {
        hasMore = true;
        String doctorId = AppSession.doctorId;
        // Without a doctor id, nothing is requested and the loading hint is not shown.
        if (StringUtils.isEmpty(doctorId)) return;
        InquireListAction action = new InquireListAction(getActivity(), Integer.parseInt(doctorId), pageIndex);
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
                handleLoadError(errorCode, errorMsg);
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                hasMore = false;
            }
        });
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // A first-page load or a missing list starts a new list, so the results of a
                // refresh replace the old rows instead of being appended.
                if (consultList == null || pageIndex == 0)
                    consultList = new ArrayList<>();
                String result = responseInfo.result;
                // Success is detected by searching the raw response text for "code":200 before any
                // parsing; otherwise only hasMore is cleared.
                if (result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        JSONArray array = json.getJSONArray("body");
                        //判断是否返回空
                        if (array.length() == 0 && pageIndex == 0)
                            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
                        else
                            refreshHandler.getHintView().hide();
                        //是否需要加载更多
                        if (array.length() < 10)
                            refreshHandler.setLoadMoreEnabled(false);
                        // An empty first page shows the empty hint, and a page shorter than 10
                        // items turns off load-more as the last page. Entries for which JsonUtils
                        // returns null are skipped.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            ConsultModel consultModel = JsonUtils.fromJson(object.toString(), ConsultModel.class);
                            if (consultModel != null)
                                consultList.add(consultModel);
                        }
                        refreshAdapter();
                    } catch (JsonSyntaxException e) {
                        // A parse error is only logged, and refreshAdapter is not called for this
                        // response.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else hasMore = false;

            }
        });
        action.execute();
        // The loading hint is shown after the request has been started.
        refreshHandler.getHintView().showLoading();
    }

    /**
     * Performs the same reset as pull-to-refresh: a new list, a new adapter, load-more turned back
     * on, and a request for the first page.
     */
    public void onEventMainThread(InquireListNeedRefresh event) {
        consultList = new ArrayList<>();
        adapter = null;
        refreshHandler.setLoadMoreEnabled(true);
        pageIndex = 0;
        loadData();
    }

    /**
     * notifyDataSetChanged is enough only while the adapter still wraps the current consultList;
     * the refresh paths set the adapter to null whenever they replace the list.
     */
    private void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else {
            adapter = new InquireItemAdapter(consultList, getActivity(), R.layout.ngr_recipe_item_inquire_new,1);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object object) {
                    // Item taps are passed to the adapter's own onItemClick with the row position.
                    adapter.onItemClick(position);
                }
            });
        }
    }

    /**
     * Any Boolean posted on EventBus turns pulling on or off for this list.
     */
    public void onEventMainThread(Boolean d) {
        refreshHandler.setPullEnabled(d);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so the fragment receives no events after it is
        // detached.
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void init(Object obj) {

    }
}
