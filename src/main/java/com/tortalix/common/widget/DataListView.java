/*
 * Shows a paged list loaded over HTTP inside one frame: pull-to-refresh requests page 0, and
 * load-more computes the next page. Each response is parsed by the caller's Callback into items
 * added to the list. Success hides the fail view and shows the empty layout only when no items
 * exist, while a page-0 failure with an empty list shows the fail view with the message. The
 * Callback must be set before the list loads or binds, and requests go through a replaceable
 * HttpClient whose default wraps HttpUtil with a ResponseHandler.
 */
package com.tortalix.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.common.R;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.common.utils.httprequest.ResponseHandler;
import com.tortalix.lib.common.http.HttpUtil;
import com.tortalix.lib.common.widget.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复合的数据列表
 * <p/>
 * 1. 包含了 RecyclerView + 自定义的空视图（展示空页面文字和图片提示） + 请求失败视图
 * 2. 封装了常规的列表显示，上拉加载，下拉刷新
 * 3. 其中进行了很多默认参数的配置，所以可以开箱即用
 */
public class DataListView<T, VH extends RecyclerView.ViewHolder> extends FrameLayout {

    // 列表数据相关的回调

    public static interface Callback<T, VH> {
        // 对 item 的 ViewHolder 进行创建
        VH onCreateItemViewHolder(LayoutInflater mInflater, ViewGroup parent);

        // 对 item 的 ViewHolder 进行填充
        void onBindItemViewHolder(VH viewHolder, T dataSource);

        //当有请求操作的时候，回调此方法生成请求Url返回给用户，再去请求
        String onGenerateRequestUrl();

        // 接口返回的字符串，回调介绍方法，解析jsonObject返回一个List
        List<T> onJsonParse(JSONObject jsonObject) throws JSONException;
    }

    // 请求相关的回调
    public static interface HttpClient {
        /**
         * page is handed back in onFail so a failure can be tied to a refresh or a load-more.
         */
        void get(Context context, final int page, Map<String, String> headers, String url, final Listener listener);

        interface Listener {
            void onSuccess(JSONObject jsonObject) throws JSONException;

            /**
             * The result is the value from callInOnFailAsReason; false means the fail view already
             * shows the message.
             */
            boolean onFail(int page, int failType, String message);
        }
    }

    private List<T> dataList = new ArrayList<>();  //数据源
    private int currentPage;    // 当前请求结果处于第几页
    private boolean hasMore;    // 当前页为 0 时，加载更多是否从第 2 页开始
    /**
     * -1 means no paging: the URL is used as generated, and setLoadOptions turns load-more off.
     */
    private int pageSize = -1;  // 每个的请求的 pageSize
    private boolean dataLoaded; // 当前页的数据是否被成功加载过（注意：不是后台数据源是否有数据）

    private Callback<T, VH> callback;   // 数据回调方法

    private XRecyclerView recyclerView;              // 显示数据列表

    private LinearLayoutCompat emptyLayout; // 空布局视图：显示空页面图片和文字
    private ImageView emptyImage;           // 空页面的图片
    private ItemAdapter itemAdapter;
    private TextView emptyText;             // 空页面的文字
    private LoadFailHintView loadFailView;  // 请求异常页面

    private HttpClient httpClient;


    /**
     * Each constructor installs the default client before inflating, so setLoadOptions or
     * setHttpClient can replace it later.
     */
    public DataListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        httpClient = new DefaultHttpClient();
        initViews(context);
    }

    public DataListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        httpClient = new DefaultHttpClient();
        initViews(context);
    }

    public DataListView(Context context) {
        super(context);
        httpClient = new DefaultHttpClient();
        initViews(context);
    }

    // 初始化所有的组件
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_data_list, this);
        // 空布局图片
        emptyLayout = (LinearLayoutCompat) findViewById(R.id.ll_empty);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        //网络加载异常视图
        loadFailView = (LoadFailHintView) findViewById(R.id.v_load_fail);
        loadFailView.setOnRetryClickListener(new LoadFailHintView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                doRefresh();
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.rv);
        itemAdapter = new ItemAdapter(context, dataList);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Page 0 marks a reload, which clears the list when the response arrives.
                int page = 0;
                String url = callback.onGenerateRequestUrl();
                if(!TextUtils.isEmpty(url)){
                    // With paging set, parameters are appended with '&'; for example, page 0 and
                    // pageSize 20 add "&index=0&size=20". The generated URL must therefore already
                    // hold a query string, and an empty URL sends no request.
                    requestDataList(page, pageSize != -1 ? url + "&index=" + page + "&size=" + pageSize : url);
                }
            }

            @Override
            public void onLoadMore() {
                // For example, after page 3 the next page is 4; after page 0 it is 2 when hasMore
                // is set, else 1.
                int page = currentPage == 0 ? (hasMore ? 2 : 1) : currentPage + 1;
                String url = callback.onGenerateRequestUrl();
                if(!TextUtils.isEmpty(url)){
                    requestDataList(page, pageSize != -1 ? url + "&index=" + page + "&size=" + pageSize : url);
                }
            }
        });
    }

    /**
     * Delegates holder creation and binding to the Callback, so a Callback must be set before the
     * adapter binds rows.
     */
    final class ItemAdapter extends SimpleRecyclerViewAdapter<T, VH>{

        ItemAdapter(Context context, List<T> list) {
            super(context, list);
        }

        @Override
        public VH onCreateViewHolder(LayoutInflater mInflater, @NonNull ViewGroup parent) {
            return callback.onCreateItemViewHolder(mInflater, parent);
        }

        @Override
        public void onBindViewHolderData(@NonNull VH viewHolder, T dataSource, int position) {
            callback.onBindItemViewHolder(viewHolder, dataSource);
        }
    }

    protected void requestDataList(final int page, String url) {
        httpClient.get(getContext(), page, null, url, new HttpClient.Listener() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException {
                callInOnSuccessContentParse(page, jsonObject);
            }

            @Override
            public boolean onFail(int page, int expType, String message) {
                return callInOnFailAsReason(page, expType, message);
            }
        });

    }

    // 请求成功后的回调
    protected void callInOnSuccessContentParse(final int page, JSONObject jsonObject) throws JSONException {
        // Parsing runs before any view changes, so a JSONException leaves the list untouched. With
        // the default client, the exception returns to ResponseHandler and comes back as a type 2
        // onFail.
        List<T> itemsList = callback.onJsonParse(jsonObject);
        // 请求成功，需要将失败视图隐藏
        loadFailView.setVisibility(View.GONE);
        if (page == 0) { // 0 标识为重新加载，将原先的数据清空
            dataList.clear();
        }
        dataList.addAll(itemsList);
        itemAdapter.notifyDataSetChanged();
        // 显示空数据提示
        boolean emptyPage = itemsList.size() == 0;
        // A page with no items shows the empty layout only when the whole list is also empty, such
        // as a reload that returns nothing; an empty load-more page keeps the existing rows.
        if (emptyPage && dataList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        //通知xrecyclerview刷新完毕
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page == 0) {
                    recyclerView.refreshComplete();
                } else {
                    // An empty load-more page with items already shown marks the end of the data;
                    // otherwise the load-more spinner just completes.
                    if (emptyPage && dataList.size() > 0) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                }
            }
        }, 200);

        // Updated only on success, so a failed load-more retries the same next page.
        currentPage = page;
        dataLoaded = true;
    }

    protected boolean callInOnFailAsReason(int page, int expType, String message) {
        // A page-0 failure leaves existing items visible and only ends the refresh spinner; the
        // fail view replaces the empty layout only when the list is empty.
        if (page == 0) {
            // 只有 dataList 为空时，才显示
            boolean handle = true;
            if (dataList.size() == 0) {
                emptyLayout.setVisibility(GONE);
                loadFailView.setVisibility(VISIBLE);
                loadFailView.setFailText(message);
                handle = false;
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshComplete();
                }
            }, 200);
            // Returns false only when the fail view took the message; the default client ignores
            // the result.
            return handle;
        } else {
            recyclerView.loadMoreComplete();
            return true;
        }
    }


    public void setCallback(Callback<T, VH> callback) {
        this.callback = callback;
    }

    /**
     * 刷新数据：
     * 1. 刷新列表中的数据(pageIndex = 0)
     * 2. 刷新列表中的异常页面
     * 3. 刷新列表中的空页面
     */
    public void doRefresh() {
        // Delayed by 200 ms and carried out through the recycler's own refresh.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.refresh();
            }
        }, 200);
    }

    public void setLoadOptions(final int pageSize, final boolean hasMore){
        this.pageSize = pageSize;
        this.hasMore = hasMore;
        // Only -1 changes the load-more switch; other values leave it as it was.
        if (pageSize == -1) {
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    public void setLoadOptions(final int pageSize, final boolean hasMore, HttpClient client){
        setLoadOptions(pageSize, hasMore);
        // A null client keeps the current one.
        if(client != null) {
            httpClient = client;
        }
    }

    /**
     * 重置列表的加载状态为未加载状态，下次进入再次加载
     */
    public void resetDataLoadState(){
        dataLoaded = false;
    }

    public boolean hasLoadData(){
        return dataLoaded;
    }

    /**
     * 设置空数据时的页面提示
     */
    public void setEmptyHints(int emptyImageResId, String emptyTextString){
        emptyImage.setImageResource(emptyImageResId);
        emptyText.setText(emptyTextString);
    }

    public void setLoadFailHints(int imageResId){
        loadFailView.setFailImageResource(imageResId);
    }

    /**
     * The live list backing the adapter; after editing it, callers need to notify the adapter and
     * can call notifyEmptyViewState.
     */
    public List<T> getDataList(){
        return dataList;
    }

    public RecyclerView.Adapter<VH> getListAdapter(){
        return itemAdapter;
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void notifyEmptyViewState() {
        // The fail view takes precedence: while it is visible, the empty layout stays hidden
        // whatever the list holds.
        emptyLayout.setVisibility(loadFailView.getVisibility() == View.VISIBLE ? View.GONE : (dataList.size() == 0 ? View.VISIBLE : View.GONE));
    }

    final class DefaultHttpClient implements HttpClient{

        @Override
        public void get(Context context, final int page, Map<String, String> headers, String url, final Listener listener) {

            // The ResponseHandler gets no indicator, so no progress dialog appears. Its "success"
            // and "message" envelope decides which listener method is called.
            HttpUtil.get(headers, url, new ResponseHandler() {
                @Override
                protected void onSuccessContentParse(JSONObject obj) throws JSONException {
                    if (listener != null) {
                        listener.onSuccess(obj);
                    }
                }

                @Override
                protected void onFailAsReason(int failType, String failReason) {
                    // The page captured for this request goes back with the failure, so the view
                    // knows whether it was a refresh.
                    if (listener != null) {
                        listener.onFail(page, failType, failReason);
                    }
                }
            });
        }
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
