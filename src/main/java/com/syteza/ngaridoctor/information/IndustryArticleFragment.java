/*
 * Shows one article category as a paged list in a pull-to-refresh RecyclerView, with no profession
 * header, because showProfessions does nothing here. The first visible moment, pull-down, the
 * retry hint and a RefreshArticleList event load from offset 0, while pull-up moves pageStart
 * forward by 10 first. A reply for offset 0 clears articles before appending the page, and later
 * replies only append. A tapped row is marked read in preferences and its adapter position is
 * recorded, so that an ArticleData event can later update that entry's counts.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.event.ArticleData;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.ArticleProfession;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.information.http.response.ArticleConfig;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯文章列表fragment
 *
 */
public class IndustryArticleFragment extends SysFragment {
    protected RefreshHandler refreshHandler;
    protected RecyclerView  recyclerView;

    /**
     * The adapter is built on this list, so changes to it appear once the adapter is notified.
     */
    protected ArrayList<ArticleEntry> articles;
    protected ArticleAdapter          adapter;
    ArticleConfig.TypesEntity  typesEntity;
    ArticleConfig.ConfigEntity configEntity;

    private PtrClassicFrameLayout refreshLayout;

    /**
     * These flags, together with pendingLoad, make the first load wait until the fragment is both
     * visible and has a view.
     */
    private boolean viewCreated;
    private boolean dataRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.ngr_article_fragment_industryarticle, container, false);
        viewCreated = true;
        initViews(view);
        return view;
    }

    @Override
    protected void init(Object obj) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TypesEntity must be present, because getCatId and loadArticles read it without a check;
        // ConfigEntity may be null.
        typesEntity = (ArticleConfig.TypesEntity) getArguments().getSerializable("TypesEntity");
        configEntity = (ArticleConfig.ConfigEntity) getArguments().getSerializable("ConfigEntity");
    }
    private void initViews(View view) {
        //整个下拉刷新的view
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setHasMore(true);
        // Load-more ends up enabled with hasMore true, and it stays on until an empty page
        // arrives.
        refreshHandler.setLoadMoreEnabled(true);

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh() {
                refreshHandler.setHasMore(true);
                pageStart = 0;
                loadArticles(false);
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {//上拉加载更多
            @Override
            public void onLoadMore() {
                // The offset moves forward before the request, and onFail moves it back if the
                // request fails.
                pageStart += 10;
                loadArticles(false);
            }
        });

        recyclerView = refreshHandler.getRecyclerView();


        articles = new ArrayList<>();
        ArrayList<Integer> headerResIds=new ArrayList<>();
        headerResIds.add(AppResources.LayoutRes.ngr_article_item_articlelist);
        adapter = new ArticleAdapter(articles,false,false);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ArticleEntry>() {
            @Override
            public void onItemClick(View view, int position, ArticleEntry data) {
                String readid=PrefsWriter.getString("Newsids","ids","");
                // Ids are stored comma-terminated, as in "12,34,"; putting a comma in front lets
                // the first id match as ",12," while 1 cannot match inside 12.
                if(!("," + readid).contains("," + data.id + ",")){
                    PrefsWriter.put("Newsids","ids", readid + data.id+",");
                    adapter.notifyItemChanged(position);
                }

                // No header is ever added in this class, so the adapter position is the same as
                // the index into articles.
                currentPosition=position;
                openArticle(data);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }

    /**
     * The page has already been appended; a non-empty page leaves hasMore unchanged, and only an
     * empty one stops further pull-ups.
     */
    public void updateArticleList(List<ArticleEntry> list) {

        if (list.size() == 0) {//判断是否没有数据了
            refreshHandler.setHasMore(false);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getCatId() {
        return Integer.valueOf(typesEntity.catid);
    }

    private int pageStart = 0;
    private ArrayList<ImageView> imageViews = null;
    private List<ArticleEntry> responseBody = null;

    /**
     * Sends pageStart, the doctor's organ, the category, the type and the optional only-organ
     * flag; results arrive through the callbacks below.
     */
    public void loadArticles(final boolean refresh) {
        GetArticleListRequest request = new GetArticleListRequest();

        request.setPageStart(pageStart);

        request.setOrganid(AppSession.getInstance().doctor.getOrgan());
        request.setCatId(getCatId());
        if(configEntity!=null){
            request.setOnlyorgan(configEntity.onlyorgandoc);
        }
        request.setTypeid(typesEntity.typeid);
        // The profession filter is added only for HealthEducateArticleFragment instances, so
        // requests from this class are sent without it.
        if(this.getClass().equals(HealthEducateArticleFragment.class))
        {
            request.setDocProfession();
        }
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {

            @Override
            public void onSuccess(final Serializable obj) {
                refreshHandler.getHintView().hide();
                refreshHandler.refreshComplete();//更新本次刷新完成
                refreshHandler.loadMoreComplete();//加载更多完成
                if (obj == null) {
                    return;
                }
                /**开始更新文章列表*/
                GetArticleListResponse result = (GetArticleListResponse) obj;
                responseBody = result.body;
                // This checks the pageStart field when the reply arrives, not the value that was
                // sent; at 0 the old rows are cleared, so a refresh replaces the list.
                if (pageStart == 0) {
                    showProfessions(result.profession);
                    articles.clear();
                }


                articles.addAll(result.body);
                updateArticleList(result.body);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(final int code, final String errorMsg) {
                //网络异常，刷新失败
                refreshHandler.refreshComplete();//更新本次刷新完成
                refreshHandler.loadMoreComplete();//加载更多完成
                refreshHandler.getHintView().hide();

                ToastUtil.show(AppResources.StringRes2.ngr_article_network_timeout);
                // Steps a failed load-more back, so a failure at 20 leaves 10 for the next
                // pull-up.
                if (pageStart >= 10) {
                    pageStart -= 10;
                }
                // The retry hint shows only at offset 0, which includes a load-more from 10 that
                // has been stepped back.
                if (pageStart == 0) {
                    refreshHandler.getHintView().showHint(-1, "网络不健康,请检查网络", "重新加载", new InternalClickListener() {
                        @Override
                        public void onClickInternal(View view) {
                            /**进行重新加载*/
                            pageStart = 0;
                            loadArticles(false);
                        }
                    });
                }
            }
        });
    }

    public void openArticle(ArticleEntry entry) {
        Intent intent = new Intent(getActivity(), ArticleDetailWebViewActivity.class);
        intent.putExtra("articleentry", entry);
        startActivity(intent);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads at once, and only one time, when the view exists; if the fragment is visible
        // earlier, the load is deferred to onActivityCreated.
        if (isVisibleToUser && viewCreated && !dataRequested) {
            dataRequested = true;
            loadArticles(true);
        } else if (isVisibleToUser && !viewCreated) {
            pendingLoad = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pendingLoad) {
            dataRequested = true;
            loadArticles(true);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        LogUtils.e("onStart");
        super.onStart();
    }

    // 成为订阅者
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered while attached, so the two event handlers below run only between attach and
        // detach.
        EventBus.getDefault().register(this);
    }

    // 解除订阅
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    public void onEventMainThread(CollectionArticleList.RefreshArticleList nan){
        // Reloads from the first page.
        refreshHandler.setHasMore(true);
        // Going back to offset 0 makes the reply clear the list, and load-more is re-enabled
        // first.
        pageStart = 0;
        loadArticles(true);
    }

    private boolean enabled = true;
    protected boolean pendingLoad = false;
    protected int currentPosition=0;//当前打开文章的下标
    public void onEventMainThread(ArticleData data){
        // Applies only while ArticleListFragment.currentPage is 0 and the stored index is in
        // range. A liulanCount other than -1 adds one to click, and a dianzanCount other than -1
        // replaces goodpoint.
        if(ArticleListFragment.currentPage==0)
            if(data!=null&&articles!=null&&currentPosition>=0&&currentPosition<articles.size()){
            ArticleEntry entry=articles.get(currentPosition);
            if(data.liulanCount!=-1)  //已读人数统计
                entry.click++;
            if(data.dianzanCount!=-1)  //点赞人数统计
                entry.goodpoint=data.dianzanCount;
            articles.set(currentPosition,entry);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Left empty, so the offset-0 reply calls it without showing any header.
     */
    public void showProfessions(ArrayList<ArticleProfession> newList) {
    }


}
