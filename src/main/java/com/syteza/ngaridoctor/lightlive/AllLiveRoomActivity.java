/*
 * Fragment that lists live courses filtered by a row of tag chips, fetching them 10 items at a
 * time. initViews wires pull-to-refresh to reloadCourses and load-more to loadCourses, puts the
 * chips and the empty text in a list header, and fetches the tag names once. Picking a chip stores
 * its tag, redraws the chips and reloads from offset 0. loadCourses appends each response to
 * courseList, which the adapter shares, and switches the empty text and load-more on or off.
 * pageStart, hasMore, currentTag and courseList are the state these callbacks share.
 */
package com.syteza.ngaridoctor.lightlive;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.LiveCourseApi;
import com.syteza.ngaridoctor.lightlive.https.response.AllCourseList;
import com.syteza.ngaridoctor.lightlive.adapter.CourseListAdapter;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.MediaType;

public class AllLiveRoomActivity extends SysFragment implements View.OnClickListener {


    /**
     * Despite the label, this is an item offset, not a page number. Load-more adds 10, the page
     * size sent to searchAllCourseList, so the third page asks for offset 20; reloadCourses resets
     * it to 0.
     */
    private int pageStart = 0;//课程页码



    /**
     * 已选择的索引
     */
    private int selectedTagIndex = 0;

    private FlowLayout flowLayout;
    /**
     * Content type of the request body sent with the tag query.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    /**
     * This same list instance is handed to the adapter. Later reloads clear and refill it rather
     * than replacing it.
     */
    private List<CourseBean> courseList;
    private ListView listView;
    /**
     * A failed request sets this to false, and the next successful request sets it back. While it
     * is false, load-more repeats the current offset instead of advancing.
     */
    private boolean hasMore = true;//当前条件数据是否加载完毕
    private View headerView;
    /**
     * Null until the tag response arrives; selectedTagIndex indexes into it.
     */
    private List<String> tagList;
    private com.syteza.ngaridoctor.lightlive.adapter.CourseListAdapter courseAdapter;


    /**
     * Sent as the filter of every course query. It holds this value until a chip is picked, and
     * after that tagList.get(selectedTagIndex).
     */
    private String currentTag = "全部";//当前选中的tag
    /**
     * Lives in the list header, so the empty text shows above the list area and not in place of
     * it.
     */
    private android.widget.TextView emptyView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_lightlive_activity_allliveroom, container, false);
        initViews(root);
        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setPullRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadMoreEnabled(true);


        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadCourses();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // Example: after the first page pageStart is 0, so this makes it 10 and the
                    // request covers items 10 to 19.
                    pageStart = pageStart + 10;
                }

                loadCourses();
            }
        });


        listView = refreshHandler.getListView();

        headerView = View.inflate(getActivity(), R.layout.view_allroom_header, null);
        //标签
        flowLayout = (FlowLayout) headerView.findViewById(R.id.flowlayout);
        // Limits the chip area to two rows.
        flowLayout.setMaxLines(2);
        //空文案
        emptyView = (TextView) headerView.findViewById(R.id.ivDefault);
        flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int positon) {
                // Tapping the chip that is already selected does nothing, which avoids a redundant
                // reload.
                if (selectedTagIndex == positon) {
                    return;
                }
                selectedTagIndex = positon;
                currentTag = tagList.get(selectedTagIndex);

                //刷新所有tab
                refreshTags();

                //刷新数据
                reloadCourses();
            }
        });
        // The header is added before refreshListAdapter sets an adapter, as older ListView
        // versions require. It takes list position 0, which the item click handler offsets.
        listView.addHeaderView(headerView);

        //从后台获取tab标签
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, "[]");
        HttpClient.getInstance().create(LiveCourseApi.class)
                .getHotCourseTab(body)

                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))

                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                       // The response is cast to a raw ArrayList and taken as a list of tag names.
                       onTagsLoaded((ArrayList) o);
                    }

                    public void onTagsLoaded(ArrayList<String> list) {
                        tagList = list;

                        refreshTags();
                    }

                    // On error the chips simply stay empty. Course queries still run with the
                    // current tag.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void reloadCourses() {

        // Clearing in place keeps the list the adapter was built with. Assigning a new list here
        // would leave the adapter bound to the old one.
        if (courseList != null) {
            courseList.clear();
        } else {
            courseList = new ArrayList<>();
        }

        // Undoes the switch-off made after a short page, because the new query starts over.
        refreshHandler.setLoadMoreEnabled(true);
        pageStart = 0;



        loadCourses();
    }

    /**
     * 刷新所有tab标签
     */
    private void refreshTags() {
        // With no tags it returns before removeAllViews, so any chips already drawn stay.
        if (tagList == null || tagList.size() == 0) {
            return;
        }
        List<String> list = tagList;
        // All chips are rebuilt on each call so the highlight follows selectedTagIndex.
        flowLayout.removeAllViews();
        //遍历
        for (int i = 0; i < list.size(); i++) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_live_flow_item, null);
            TextView textView = (TextView) view.findViewById(R.id.lbltag);
            // Only the selected chip gets the checked background and white text; the others keep
            // the layout's text color.
            if (i == selectedTagIndex) {
                textView.setBackgroundResource(R.drawable.ngr_lightlive_corner_check4estimate);

                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setBackgroundResource(R.drawable.ngr_lightlive_corner_4estimate);

            }
            // The size is applied in raw pixels taken from the dimension resource, so it is not
            // rescaled again as sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textsize_30));
            textView.setText(list.get(i));
            flowLayout.addView(view);
        }
        com.lidroid.xutils.util.LogUtils.d("---getChildCount" + flowLayout.getChildCount());
    }

    public void loadCourses() {//查询全部课程数据

        HttpClient.getInstance().create(LiveCourseApi.class)
                .searchAllCourseList(currentTag, pageStart, 10)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onCoursesLoaded((AllCourseList) o);
                    }

                    public void onCoursesLoaded(AllCourseList result) {
                        // Both spinners are ended because the request may have come from either a
                        // pull-refresh or a load-more.
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        refreshHandler.getHintView().hide();
                        hasMore = true;

                        // The empty text shows only when the first page is empty. An empty later
                        // page keeps the rows already shown.
                        if ((result.courseList.size() == 0) && (pageStart == 0)) {
                            emptyView.setVisibility(View.VISIBLE);

                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                        // A short page means the end was reached. For example, 7 results turn
                        // load-more off until reloadCourses turns it back on.
                        if(result.courseList.size() < 10) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }

                        // courseList is null only if no reload ran first; in that case the
                        // response's own list is adopted.
                        if (courseList != null)
                            courseList.addAll(result.courseList);
                        else
                            courseList = result.courseList;

                        refreshListAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An empty hint with no text is shown first. If the message mentions the
                        // network, it is replaced by a hint whose button calls reloadCourses,
                        // which restarts from offset 0.
                        refreshHandler.getHintView().showEmpty(R.drawable.ngr_lightlive_nodetail, "", null);
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        hasMore = false;
                        if (e.getMessage() != null && e.getMessage().contains("网络")) {
                            refreshHandler.getHintView().showHint(R.drawable.icon_empty, "网络不健康，请检查网络", "重新刷新", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reloadCourses();
                                }
                            });
                        }
                    }
                });




    }


    private void refreshListAdapter() {
        if (courseAdapter != null) {
            //刷新
            courseAdapter.notifyDataSetChanged();
        } else {
            courseAdapter = new CourseListAdapter(courseList, getActivity());
            listView.setAdapter(courseAdapter);
        }

        // The listener is set again on every refresh, which simply replaces the previous one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list position 3 maps to courseList.get(2).
                if (courseList.size() == 0 || position < 1) {
                    return;
                }
                CoursePreviewActivity.start(getActivity(), courseList.get(position - 1).courseId, 1);
            }
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();

    }
}
