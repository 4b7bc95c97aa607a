/*
 * Shows one article category as a paged list in a pull-to-refresh RecyclerView, with an optional
 * header grid of professions that each open their own article screen. The first load, pull-down,
 * the retry hint and a RefreshArticleList event all fetch from offset 0, while pull-up moves
 * pageStart forward by 10 before fetching. A reply for offset 0 rebuilds the profession header and
 * clears articles before appending, and later replies only append. The first load waits until the
 * fragment is both visible and has its view, which viewCreated, dataRequested and pendingLoad
 * track. Tapping a row marks it read in preferences, records its index and opens the detail
 * screen, and a later ArticleData event updates that entry's counts.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.event.ArticleData;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.ArticleProfession;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.information.http.response.ArticleConfig;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯文章列表fragment
 *
 */
public class HealthEducateArticleFragment extends SysFragment {
    protected RefreshHandler refreshHandler;
    protected RecyclerView  recyclerView;

    /**
     * Backing list shared with the adapter, which is built on it, so rows change by changing this
     * list and then notifying the adapter.
     */
    protected ArrayList<ArticleEntry> articles;
    protected ArticleAdapter          adapter;
    ArticleConfig.TypesEntity  typesEntity;
    ArticleConfig.ConfigEntity configEntity;
    /**
     * Filtered professions currently shown in the header; grid cell tags index into this list.
     */
    ArrayList<ArticleProfession> professions;

    /**
     * Set in onActivityCreated; initHeader and both grid builders inflate with it, so they need
     * that callback to have run.
     */
    LayoutInflater inflater;
    private PtrClassicFrameLayout refreshLayout;

    //头布局的一些控件
    View       headerView;
    GridLayout closeContainer;
    GridLayout openContainer;
    View       toggleView;
    ImageView  indicator;

    /**
     * viewCreated is set once the view exists, and dataRequested stops a second first load when
     * the visibility hint arrives again.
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
        // The arguments must carry TypesEntity, because getCatId and loadArticles read it without
        // a null check, while ConfigEntity may be absent.
        typesEntity = (ArticleConfig.TypesEntity) getArguments().getSerializable("TypesEntity");
        configEntity = (ArticleConfig.ConfigEntity) getArguments().getSerializable("ConfigEntity");
    }

    private void initViews(View view) {
        //整个下拉刷新的view
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setLoadMoreEnabled(false);
        // Load-more is left enabled with hasMore true, so pull-up works until an empty page
        // arrives.
        refreshHandler.setHasMore(true);
        refreshHandler.setLoadMoreEnabled(true);

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh() {
                // A pull-down restarts at offset 0 and re-enables load-more, which an earlier
                // empty page may have turned off.
                refreshHandler.setHasMore(true);
                pageStart = 0;
                loadArticles(false);
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {//上拉加载更多
            @Override
            public void onLoadMore() {
                // The offset is advanced before the request; onFail steps it back if the request
                // fails.
                pageStart += 10;
                loadArticles(false);
            }
        });

        recyclerView = refreshHandler.getRecyclerView();


        articles = new ArrayList<>();
        ArrayList<Integer> headerResIds=new ArrayList<>();
        headerResIds.add(AppResources.LayoutRes.ngr_article_item_articlelist);
        // Both flags are false here; the adapter keeps a reference to articles, so later clear and
        // addAll calls show up after notify.
        adapter = new ArticleAdapter(articles,false,false);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ArticleEntry>() {
            @Override
            public void onItemClick(View view, int position, ArticleEntry data) {
                // Read ids are kept as one comma-terminated string such as "12,34,"; putting a
                // comma in front gives ",12,34,", so ",12," matches the first id and 1 cannot
                // match inside 12.
                String readid=PrefsWriter.getString("Newsids","ids","");
                if(!("," + readid).contains("," + data.id + ",")){
                    PrefsWriter.put("Newsids","ids", readid + data.id+",");
                    adapter.notifyItemChanged(position);
                }

                // The stored position is the entry's index in articles, whether or not the header
                // row added by showProfessions is shown. The ArticleData handler uses it to index
                // articles.
                currentPosition=articles.indexOf(data);
                openArticle(data);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }

    /**
     * Called after the page has already been appended to articles, so all it decides is whether
     * load-more stays on. A non-empty short page, such as 3 items, leaves hasMore true, and the
     * next pull-up then gets an empty page and turns it off.
     */
    public void updateArticleList(List<ArticleEntry> list) {

        // An empty page turns load-more off, notifies the adapter and returns.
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

    /**
     * Item offset for the next request, changed in steps of 10 by load-more and by rollback on
     * failure.
     */
    private int pageStart = 0;
    private ArrayList<ImageView> imageViews = null;
    private List<ArticleEntry> responseBody = null;

    /**
     * Builds a request from pageStart, the signed-in doctor's organ, the category, the type and
     * the optional only-organ flag, then sends it; results come back through the two callbacks.
     */
    public void loadArticles(final boolean refresh) {
        GetArticleListRequest request = new GetArticleListRequest();

        // onSuccess uses the value sent here, not the pageStart field when the reply arrives.
        final int requestStart = pageStart;
        request.setPageStart(requestStart);

        request.setOrganid(AppSession.getInstance().doctor.getOrgan());
        request.setCatId(getCatId());
        if(configEntity!=null){
            request.setOnlyorgan(configEntity.onlyorgandoc);
        }
        request.setTypeid(typesEntity.typeid);
        // The class is compared exactly, so only a plain HealthEducateArticleFragment adds the
        // doctor-profession filter and a subclass would not.
        if(this.getClass()== HealthEducateArticleFragment.class)
        {
            request.setDocProfession();
        }
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {

            @Override
            public void onSuccess(final Serializable obj) {
                // Both the refresh and the load-more indicators are ended, whichever gesture
                // started the request.
                refreshHandler.getHintView().hide();
                refreshHandler.refreshComplete();//更新本次刷新完成
                refreshHandler.loadMoreComplete();//加载更多完成
                if (obj == null) {
                    return;
                }
                /**开始更新文章列表*/
                GetArticleListResponse result = (GetArticleListResponse) obj;
                responseBody = result.body;
                // Offset 0 means a fresh list: the header is rebuilt from the reply's professions
                // and the old rows are dropped, so a refresh replaces the rows instead of
                // appending.
                if (requestStart == 0) {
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
                // Undoes the load-more step so the next pull-up asks for the same offset again;
                // for example, a failure at 20 goes back to 10, and a failure at 0 stays at 0.
                if (pageStart >= 10) {
                    pageStart -= 10;
                }
                // The full-screen retry hint appears only when the offset ends at 0, which covers
                // a failed first load and also a failed load-more from 10, since 10 steps back to
                // 0.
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
        // If the view exists the load runs now, and only once; if the fragment becomes visible
        // before its view exists, the load is deferred to onActivityCreated through pendingLoad.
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
        inflater = LayoutInflater.from(getContext());
        if (pendingLoad) {
            dataRequested = true;
            loadArticles(true);
        }
    }

    /**
     * 初始化header
     */
    private void initHeader() {
        // The header and its child views are built once and reused on every refresh.
        if (headerView != null) return;
        headerView = inflater.inflate(AppResources.LayoutRes.ngr_article_item_header_healtheducatearticle, recyclerView, false);
        closeContainer = (GridLayout) headerView.findViewById(AppResources.IdRes2.ll_close_contanner);
        openContainer = (GridLayout) headerView.findViewById(AppResources.IdRes2.gridlayout_opencontainner);
        toggleView = headerView.findViewById(AppResources.IdRes2.view_toggle);
        indicator = (ImageView) headerView.findViewById(AppResources.IdRes2.iv_indicator);
        toggleView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (closeContainer.getVisibility() == View.VISIBLE) {
                    closeContainer.setVisibility(View.GONE);
                    openContainer.setVisibility(View.VISIBLE);
                    // The expanded grid is filled only when it is first opened; populateOpenGrid
                    // skips the work if it already has children.
                    populateOpenGrid(professions);
                    indicator.setImageResource(AppResources.DrawableRes2.ngr_article_arrow_up);
                } else {
                    closeContainer.setVisibility(View.VISIBLE);
                    openContainer.setVisibility(View.GONE);
                    indicator.setImageResource(AppResources.DrawableRes2.ngr_article_arrow_down);
                }
            }
        });
    }


    // 成为订阅者
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment is registered from attach to detach, so both onEventMainThread handlers
        // receive events only during that time.
        EventBus.getDefault().register(this);
    }

    // 解除订阅
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 筛选
     *
     * @param newList
     */
    public void showProfessions(ArrayList<ArticleProfession> newList) {
        //过滤
        ArrayList<ArticleProfession> professions = new ArrayList<>();
        // Only professions with at least one item are kept; a null or empty list leaves none.
        if (CollectionUtils.isNotEmpty(newList)) {
            for (ArticleProfession profession : newList) {
                if (profession.items > 0) {
                    professions.add(profession);
                }
            }
        }
        // With at least one profession left, the header is shown with both grids cleared and the
        // collapsed grid filled; with none, any existing header is removed.
        if (CollectionUtils.isNotEmpty(professions)) {
            //显示
            initHeader();
            openContainer.removeAllViews();
            closeContainer.removeAllViews();
            adapter.addHeader(headerView);

            closeContainer.removeAllViews();
            openContainer.removeAllViews();
            // When every profession fits into one row of 4, the expand toggle is hidden because
            // the collapsed row already shows all of them.
            if (professions.size() <= GRIDLAYOUT_COLUMN_COUNT) {
                //隐藏展开收起按钮
                toggleView.setVisibility(View.GONE);
            } else {
                toggleView.setVisibility(View.VISIBLE);
            }
            //默认显示一行
            closeContainer.setVisibility(View.VISIBLE);
            openContainer.setVisibility(View.GONE);
            populateCloseGrid(professions);
            adapter.notifyDataSetChanged();
        } else {
            if (headerView != null) {
                adapter.removeHeader(headerView);
            }
        }
        // The filtered list is stored last, so the toggle and the click listener read the same
        // list that the grids were built from.
        this.professions = professions;
    }

    /**
     * 填充Gridlayout
     *
     * @param professions
     */
    private void populateCloseGrid(final List<ArticleProfession> professions) {
        // Only ever called with a non-empty list. Six professions give 4 columns and 4 cells, and
        // two professions give 2 columns and 2 cells; each cell's tag is its index in professions.
        final int professionNum = professions.size();
        //一行摆满
        int itemCount = professionNum;
        if (professionNum >= GRIDLAYOUT_COLUMN_COUNT) {
            closeContainer.setColumnCount(GRIDLAYOUT_COLUMN_COUNT);
            itemCount = GRIDLAYOUT_COLUMN_COUNT;//只显示一行
        } else {
            closeContainer.setColumnCount(professionNum);

        }
        //inflate

        for (int i = 0; i < itemCount && i < GRIDLAYOUT_COLUMN_COUNT; i++) {
            View view = inflater.inflate(AppResources.LayoutRes.ngr_article_item_artcle_specialist, closeContainer, false);
            view.setTag(i);
            closeContainer.addView(view);
        }
        //bind
        int count = closeContainer.getChildCount();
        for (int j = 0; j < count; j++) {
            View view = closeContainer.getChildAt(j);
            ArticleProfession profession = professions.get(j);
            bindProfession(view, profession);
        }

    }

    private void populateOpenGrid(final List<ArticleProfession> professions) {
        // Building once avoids duplicate cells when the toggle is used again; showProfessions
        // empties this grid on each rebuild so that it is filled again.
        if (openContainer.getChildCount() != 0) return;
        final int professionNum = professions.size();
        //一行摆满
        int itemCount = professions.size();
        // Pads the grid to whole rows of 4: six professions give a remainder of 2, so 8 cells, and
        // cells 6 and 7 stay invisible and unbound.
        final int rest = itemCount % GRIDLAYOUT_COLUMN_COUNT;
        if (rest != 0) {
            itemCount += (GRIDLAYOUT_COLUMN_COUNT - rest);
        }
        //inflate

        for (int i = 0; i < itemCount; i++) {
            View view = inflater.inflate(AppResources.LayoutRes.ngr_article_item_artcle_specialist, openContainer, false);
            view.setTag(i);
            if (i >= professionNum) {
                view.setVisibility(View.INVISIBLE);
            }
            openContainer.addView(view);
        }
        //bind
        int count = openContainer.getChildCount();
        for (int j = 0; j < count; j++) {
            View view = openContainer.getChildAt(j);
            if (j < professionNum) {
                ArticleProfession profession = professions.get(j);
                bindProfession(view, profession);
            }
        }

    }

    InternalClickListener professionClickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View view) {
            // The tag set when the cell was inflated is the index into the professions field as it
            // stands at click time.
            int index = (Integer) view.getTag();
            ProfessionArticlesActivity.start(getActivity(), professions.get(index));
        }
    };

    /**
     * Reloads from pageStart 0.
     */
    public void onEventMainThread(CollectionArticleList.RefreshArticleList nan){
        // This also turns load-more back on, in case an earlier empty page switched it off.
        refreshHandler.setHasMore(true);
        pageStart = 0;
        loadArticles(true);
    }
    private void bindProfession(View view, ArticleProfession profession) {
        TextView textView = (TextView) view.findViewById(AppResources.IdRes2.tv_title);
        ImageView imageView = (ImageView) view.findViewById(AppResources.IdRes2.iv_icon);
        textView.setText(profession.professionText);
        view.setOnClickListener(professionClickListener);
        // Glide is given the application context, so image loads follow the app's lifetime rather
        // than this fragment's.
        Context context = AppBootstrap.getInstance().getAppContext();
        DrawableRequestBuilder<String> builder = Glide.with(context)
                .load(profession.icon)
                .centerCrop();

        builder.into(imageView);
    }
    private boolean enabled = true;
    protected boolean pendingLoad = false;
    protected int currentPosition=0;//当前打开文章的下标
    public void onEventMainThread(ArticleData data){
        // This runs only while ArticleListFragment.currentPage is 1 and the stored index is inside
        // articles. A liulanCount other than -1 adds one to click (5 becomes 6), and a
        // dianzanCount other than -1 replaces goodpoint.
        if(ArticleListFragment.currentPage==1)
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
     * Cells per row, used by both grids and by the choice of whether to show the toggle.
     */
    private static final int GRIDLAYOUT_COLUMN_COUNT = 4;
}
