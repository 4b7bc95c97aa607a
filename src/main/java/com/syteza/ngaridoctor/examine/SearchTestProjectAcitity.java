/*
 * Lets the user search the lab check items of one Organ by name or pinyin code, and hands back the
 * chosen item by posting it on EventBus before closing. The organ arrives in the intent built by
 * start. onCreate builds the views, replaces the action bar with a search box, loads the stored
 * history and adds its header, in that order because the header needs the history adapter. A
 * search saves the keyword, hides the history list and shows results. History is kept in
 * preferences as a JSON list of strings, newest first, with at most 20 entries.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import eh.entity.base.Organ;
import eh.entity.base.OrganCheckItem;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchTestProjectAcitity extends SysFragmentActivity {
    private RecyclerView historyRecyclerView;
    BaseRecyclerViewAdapter<String> historyAdapter;
    BaseRecyclerViewAdapter<OrganCheckItem> organAdapter;
    private View historyHeaderView;
    /**
     * Search keywords, newest first; every change is written back to preferences through
     * saveHistory.
     */
    private ArrayList<String> historyList;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView resultRecyclerView;
    /**
     * Backing list of the results adapter; showCheckItems changes it in place once the adapter has
     * been created with it.
     */
    private ArrayList<OrganCheckItem> organCheckItems = new ArrayList<>();
    private EditText searchInput;
    private PrefsWriter preferences;
    private Organ organ;

    /**
     * Passes the organ as a serializable extra; loadCheckItems later needs its organId.
     */
    public static void start(Activity activity, Organ organ) {
        Intent intent = new Intent(activity, SearchTestProjectAcitity.class);
        intent.putExtra("organ", organ);
        activity.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        organ = (Organ) intent.getSerializableExtra("organ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkLogin returns false, the method stops here, so no views or listeners are set
        // up.
        if (!AppSession.getInstance().checkLogin(this))
            return;
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_search_test_project);
        initViews();
        initSearchBar();
        // loadHistory creates historyAdapter through showHistory, and initHeader dereferences it,
        // so this order must hold.
        loadHistory();
        initHeader();
    }

    private void initViews() {
        historyRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        // Pull-down and load-more stay off until the first search, which enables both and installs
        // listeners bound to its keyword.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        resultRecyclerView = refreshHandler.getRecyclerView();
        resultRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }

    private void initSearchBar() {
        mHintView.getActionBar().clearActions();
        mHintView.getActionBar().setTitle("");
        // The search box layout is added to the action bar, which is why searchInput can be found
        // by id right afterwards.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_examine_layout_search_input, mHintView.getActionBar(), false);
        mHintView.getActionBar().addView(view);
        searchInput = (EditText) findViewById(R.id.edtsearchcontent);
        // Clicks on btncancel are routed to onClick, which finishes the activity.
        setClickableItems(new int[]{R.id.btncancel});
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A null event or a key-down event triggers a search; other key events return
                    // false. Blank input shows a toast and still consumes the action.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    } else {
                        if (!StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                            search(searchInput.getText().toString().trim());
                        } else
                            ToastUtil.show("输入条件不能为空");
                        return true;
                    }
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search icon shows only while the box is empty. Emptying the box also reloads
                // history from preferences and shows the list again if it has entries.
                if (StringUtils.isEmpty(searchInput.getText().toString())) {
                    view.findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.iv_search).setVisibility(View.GONE);
                }
                if (StringUtils.isEmpty(searchInput.getText().toString())) {
                    loadHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        showSoftKeyBoard(searchInput, 500L);
    }

    /**
     * Adds the clear-all header only once, guarded by the header count, because both onCreate and
     * loadHistory call this method; the click listener is set again on every call.
     */
    private void initHeader() {
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_examine_item_search_project_header_view, historyRecyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the list, stores the empty JSON list and hides the history
                // view.
                historyList.clear();
                saveHistory();
                updateHistoryVisibility();
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A null list is treated as empty. The first call creates the adapter and configures
     * historyRecyclerView; later calls hand the new list to the existing adapter.
     */
    private void showHistory(List<String> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (historyAdapter != null) {
            historyAdapter.setDataList(items);
            historyAdapter.notifyDataSetChanged();
        } else {
            final ArrayList<Integer> extraIds = new ArrayList<>();
            extraIds.add(R.id.list_item);
            extraIds.add(R.id.iv_del);
            historyAdapter = new BaseRecyclerViewAdapter<String>(items, R.layout.ngr_examine_item_search_history) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, String s) {
                    return bindHistoryItem(holder, position, s);
                }

                // Only the keyword text is bound; the returned ids are list_item and iv_del, the
                // same two ids that handleHistoryClick branches on.
                public ArrayList<Integer> bindHistoryItem(VH holder, int position, String s) {
                    final TextView textView = (TextView) holder.getView(R.id.tv_hospital);
                    textView.setText(s);
                    return extraIds;
                }
            };
            historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
                @Override
                public void onItemClick(View v, int p, String s) {
                    handleHistoryClick(v, p, s);
                }

                public void handleHistoryClick(View v, int p, String s) {
                    int id = v.getId();
                    // The delete icon removes only that entry; e.g. deleting at adapter position 3
                    // removes historyList index 2. The change is then stored, and the list is
                    // hidden if it becomes empty.
                    if (id == R.id.iv_del) {
                        // position 0 is the header view
                        historyList.remove(p - 1);
                        historyAdapter.notifyDataSetChanged();
                        saveHistory();
                        updateHistoryVisibility();
                    } else if (id == R.id.list_item) {
                        // Tapping an entry puts it in the box with the cursor at its end and
                        // searches it, which also moves it to the top of history.
                        searchInput.setText(s);
                        if (!StringUtils.isEmpty(s))
                            searchInput.setSelection(s.length());
                        search(s);
                    }
                }

            });
            historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            historyRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
            historyRecyclerView.setAdapter(historyAdapter);

        }

    }


    /**
     * Each search rebinds the refresh and load-more listeners to the new keyword, replacing those
     * of the previous search.
     */
    private void search(final String keyword) {
        addHistory(keyword);

        // Old results are cleared before the request so they are not shown under a new keyword
        // while it loads.
        organCheckItems.clear();
        if (organAdapter != null)
            organAdapter.notifyDataSetChanged();
        refreshHandler.setRefreshEnabled(true);

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                organCheckItems.clear();
                if (organAdapter != null)
                    organAdapter.notifyDataSetChanged();
                loadCheckItems(keyword);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more repeats the same keyword query. handleResult calls showCheckItems with
                // loadMore false, so the shown results are replaced rather than appended.
                loadCheckItems(keyword);
            }
        });
        loadCheckItems(keyword);
    }

    private void loadCheckItems(String keyword) {
        // Results take over the screen: the history list is hidden, and the hint view shows
        // loading until a callback hides it.
        historyRecyclerView.setVisibility(View.GONE);
        mHintView.showLoading();
        HttpClient
                .getInstance()
                .create(ExamService.class)
                .findByLabItemNameOrPyCode(organ.organId, keyword)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((ArrayList<OrganCheckItem>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        mHintView.hideLoading();
                        // A failure stops both indicators and shows the failure message in the
                        // refresh area; the history list stays hidden.
                        refreshHandler.getHintView().showMessage(R.drawable.ngr_examine_empty_project, "加载失败，请稍后重试", null);
                        hideSoftKeyBoard();
                    }

                    // The parameter shadows the field of the same name; it is the response list,
                    // which showCheckItems copies into the field.
                    public void handleResult(ArrayList<OrganCheckItem> organCheckItems) {
                        showCheckItems(organCheckItems, false);
                        // An empty response turns load-more off; a non-empty one turns it on.
                        if (CollectionUtils.isNotEmpty(organCheckItems)) {
                            refreshHandler.setLoadMoreEnabled(true);
                        } else {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        mHintView.hideLoading();
                        hideSoftKeyBoard();
                    }
                });
    }

    /**
     * Before the adapter exists, the items are appended to the backing list and the adapter is
     * built on it; afterwards loadMore chooses between appending and replacing. In both branches
     * an empty result shows the not-found message and a non-empty one hides the hint.
     */
    private void showCheckItems(List<OrganCheckItem> checkItems, boolean loadMore) {
        if (checkItems == null) {
            checkItems = new ArrayList<>();
        }
        if (organAdapter != null) {
            if (loadMore) {
                organCheckItems.addAll(checkItems);
            } else {
                organCheckItems.clear();
                organCheckItems.addAll(checkItems);
            }
            organAdapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(organAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showMessage(R.drawable.ngr_examine_empty_project, "没有找到检验项目", null);

            }
        } else {
            organCheckItems.addAll(checkItems);
            if (CollectionUtils.isNotEmpty(organCheckItems)) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showMessage(R.drawable.ngr_examine_empty_project, "没有找到检验项目", null);
            }
            organAdapter = new BaseRecyclerViewAdapter<OrganCheckItem>(organCheckItems, R.layout.ngr_examine_item_search_selectdepartment_profession) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, OrganCheckItem item) {
                    return bindCheckItem(holder, position, item);
                }

                public ArrayList<Integer> bindCheckItem(VH holder, int position, OrganCheckItem item) {
                    TextView textView = (TextView) holder.getView(R.id.lblprofession);
                    textView.setText(item.labClassName + "-" + item.labItemName);
                    // Returns no extra click ids, unlike the history rows.
                    return null;
                }
            };

            organAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<OrganCheckItem>() {
                @Override
                public void onItemClick(View v, int p, OrganCheckItem item) {
                    handleItemClick(v, p, item);
                }

                public void handleItemClick(View v, int p, OrganCheckItem item) {
                    // The chosen item is posted to EventBus subscribers of OrganCheckItem, and the
                    // activity then finishes.
                    EventBus.getDefault().post(item);
                    finish();
                }

            });

            resultRecyclerView.setItemAnimator(new DefaultItemAnimator());
            resultRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            resultRecyclerView.setAdapter(organAdapter);
            organAdapter.notifyDataSetChanged();
        }

    }


    private void loadHistory() {
        // History is read from its own preferences file under one key. A missing or empty value
        // starts an empty list; otherwise the stored JSON array of strings is parsed.
        preferences = new PrefsWriter(getActivity(), PrefKeys.EXAMINE_SEARCH_HISTORY_FILE);
        final String id = preferences.getString(PrefKeys.EXAMINE_SEARCH_HISTORY_KEY, "");
        if (TextUtils.isEmpty(id)) {
            historyList = new ArrayList<>();
        } else {
            historyList = (ArrayList<String>) JsonParse.getInstance().parseList(id, String.class);
        }
        showHistory(historyList);
        // Re-attaches the clear listener to the header, then hides the list when it has no
        // entries.
        initHeader();
        updateHistoryVisibility();
    }

    private void updateHistoryVisibility() {
        if (CollectionUtils.isNotEmpty(historyList)) {
            historyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            historyRecyclerView.setVisibility(View.GONE);
        }
    }


    private void addHistory(String keyword) {

        // A repeated keyword moves to the front without changing the size; e.g. searching b in [a,
        // b, c] gives [b, a, c].
        if (historyList.contains(keyword)) {
            historyList.remove(keyword);
            historyList.add(0, keyword);
            historyAdapter.notifyDataSetChanged();
            saveHistory();
        } else {
            // New keywords cap history at 20: with 20 entries, the last and oldest one is dropped
            // before the new one is inserted at index 0.
            if (historyList.size() >= 20) {
                historyList.remove(historyList.size() - 1);
            }
            historyList.add(0, keyword);
            historyAdapter.notifyDataSetChanged();
            saveHistory();
        }
    }

    private void saveHistory() {
        // The whole list is serialized again and overwrites the stored value each time.
        final String list = JsonParse.getInstance().getJsonFromObject(historyList);
        preferences.putString(PrefKeys.EXAMINE_SEARCH_HISTORY_KEY, list);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // btncancel was registered through setClickableItems in initSearchBar.
        if (view.getId() == R.id.btncancel) {
            finish();
        }
    }
}
