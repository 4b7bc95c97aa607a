/*
 * Searches articles by keyword and keeps a search history, swapping the list's adapter between the
 * history list and the result list. History is read from preferences when the activity is created.
 * It holds at most 20 entries, newest first, and is written back in onDestroy. Submitting a query
 * or tapping a history row calls search, which records the word, resets paging and loads the first
 * page through createRequest; the base list then hands each loaded page to createAdapter. Intent
 * extras decide whether a tapped article is confirmed and posted on the EventBus, or opened in the
 * detail page.
 */
package com.syteza.ngaridoctor.information;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.SearchBar;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.information.adapter.TextWithDelAdapter;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.utils.JsonParse;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchArticleFragment extends SysListFragment<ArticleEntry> {

    /**
     * Current query; createRequest sends it as the tag, so every page load, including later pages,
     * uses the value set by the last search call.
     */
    public String keyword;
    TextWithDelAdapter historyAdapter;
    ArrayList<String> historyList;
    PrefsWriter historyStore;
    ArticleAdapter articleAdapter;

    private ShareToPatientsEvent shareEvent;

    /**
     * Set from the "need" intent extra; when true, tapping a result asks for confirmation and
     * posts the article instead of opening it.
     */
    private boolean selectMode = false;
    private int onlyOrganDoc;

    BottomType bottomType;

    @Override
    protected BaseRequest createRequest(int pageStart) {
        // Called by the base list with the page offset; builds the request for that page from the
        // session's organ, the onlyorgandoc extra and the current keyword.
        GetArticleListRequest request = new GetArticleListRequest();
        request.setPageStart(pageStart);
        // A doctor with no organ sends 0, so the null value is never unboxed.
        request.setOrganid(AppSession.getInstance().doctor.getOrgan() == null ? 0
                : AppSession.getInstance().doctor.getOrgan());
        request.setOnlyorgandoc(onlyOrganDoc);
        request.setTag(keyword);
        return request;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All four extras come from the hosting activity's intent; bottomType falls back to Share
        // when the launcher supplied none.
        shareEvent = (ShareToPatientsEvent) getActivity().getIntent().getSerializableExtra("event");
        selectMode = getActivity().getIntent().getBooleanExtra("need", false);
        onlyOrganDoc = getActivity().getIntent().getIntExtra("onlyorgandoc", 0);
        bottomType = (BottomType) getActivity().getIntent().getSerializableExtra("bottomType");
        if (bottomType == null) {
            bottomType = BottomType.Share;
        }
        // Inflated with recyclerView as parent but not attached (false), so it gets list layout
        // params; the history adapter attaches it as its header.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.ngr_article_item_header_searcharticle,
                recyclerView, false);
        // Must run before the history adapter is built, because the adapter is constructed from
        // historyList.
        loadHistory();
        headerView.findViewById(R.id.tv_clear).setOnClickListener(mNoDoubleClickListener);
        historyAdapter = new TextWithDelAdapter(historyList);
        historyAdapter.addHeader(headerView);
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                String history = (String) item;
                int id = view.getId();
                // One listener serves the row and its delete icon, so the clicked view's id
                // decides between removing the entry and searching it.
                if (id == R.id.iv_del) {
                    removeHistoryItem(position);
                } else if (id == R.id.list_item) {
                    // The history adapter is detached before searching; the search bar text is set
                    // afterwards so it matches the word being searched.
                    recyclerView.setAdapter(null);
                    search(history);
                    mActionBarView.getSearchView().setText(history);
                }
            }
        });
        // Shows the history straight away, but only if saved entries exist (see
        // showSearchHistory).
        showSearchHistory();

        SearchBar searchBar = mRootHintView.getActionBar().getSearchView();
        searchBar.setHint("文章标题 关键字等");
        searchBar.setSearchViewListener(new SearchBar.SearchViewListener() {
            @Override
            public void onTextChanged(CharSequence text) {
                // Only an emptied box reacts here, bringing history back; other text changes wait
                // until the user submits with onSearch.
                if (TextUtils.isEmpty(text)) {
                    showSearchHistory();
                }
            }

            @Override
            public void onSearch(EditText editText) {
                keyword = editText.getText().toString();
                search(keyword);
            }
        });

        // Starts empty; createAdapter replaces its data with each loaded list, so this one
        // instance serves every search.
        articleAdapter = new ArticleAdapter(new ArrayList<ArticleEntry>(), false, true);
        articleAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                ArticleEntry article = (ArticleEntry) item;
                if (selectMode) {
                    confirmArticle(article);
                } else {
                    openArticleDetail(article);
                }
            }
        });

    }

    /**
     * Asks the user to confirm the pick. On confirm, the entry is posted on the default EventBus,
     * so any subscriber for ArticleEntry receives it, and this screen finishes; cancel only
     * dismisses.
     */
    private void confirmArticle(final ArticleEntry entry) {
        String leftStr = getString(R.string.cancel);
        String rightStr = getString(R.string.sure);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setMessage("确认选中这篇文章么？");
        builder.setTitle("文章选中确认");
        builder.setNegativeButton(leftStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(rightStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getDefault().post(entry);
                dialogInterface.dismiss();
                finish();
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Button colours are applied in the show listener, after show() is called on the
                // dialog.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
            }
        });
        dialog.show();
    }


    @Override
    public boolean isCacheEnabled() {
        // Caching is off, so each search fetches results from the server.
        return false;
    }

    @Override
    public List<ArticleEntry> parseList2(Object response) {
        return ((GetArticleListResponse) response).body;
    }

    @Override
    public BaseRecyclerViewAdapter<ArticleEntry> createAdapter(List<ArticleEntry> list) {
        // Reuses the single adapter built in onActivityCreated and gives it the newly loaded list.
        articleAdapter.setDataList(list);
        return articleAdapter;
    }

    @Override
    public void bindHintView(HintViewFramelayout mRootHintView) {
        // Empty-result hint shown by the base list when a search returns nothing.
        mRootHintView.showHint(-1, "很遗憾，未搜索到相关内容", null, null);
    }


    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isPageable() {
        return true;
    }

    @Override
    public String getTitle() {
        return "";
    }

    private void openArticleDetail(ArticleEntry entry) {
        ArticleDetailWebViewActivity.start(getActivity(), entry, bottomType, shareEvent);
    }

    /**
     * Swaps in the history adapter only when there is at least one entry; the pager is stopped in
     * both cases, so no further result pages load while history is showing.
     */
    public void showSearchHistory() {

        if (!CollectionUtils.isEmpty(historyList)) {
            recyclerView.setAdapter(historyAdapter);
        }
        refreshHandler.getPager().stop();
    }

    /**
     * Moves a repeated word to the front and never stores it twice. Example: [a, b, c] searching b
     * gives [b, a, c]. A new word is inserted at index 0, and when 20 entries already exist the
     * last (oldest) one is dropped first, so the size stays at most 20.
     */
    private void addToHistory(String word) {
        if (historyList.contains(word)) {
            historyList.remove(word);
            historyList.add(0, word);
            historyAdapter.notifyDataSetChanged();
        } else {
            if (historyList.size() >= 20) {
                historyList.remove(historyList.size() - 1);
            }
            historyList.add(0, word);
            historyAdapter.notifyDataSetChanged();
        }
    }


    private void loadHistory() {
        // Preference file and key under which the history is stored as one JSON array of strings.
        historyStore = new PrefsWriter(getActivity(), "infomation_search_history");
        String json = historyStore.getString("search_history", "");
        // A missing or empty stored value yields a new empty list, so historyList is never null
        // after this call.
        if (TextUtils.isEmpty(json)) {
            historyList = new ArrayList<>();
        } else {
            historyList = (ArrayList<String>) JsonParse.getInstance().parseList(json, String.class);
        }
    }

    private void removeHistoryItem(int index) {
        // Removal goes through the adapter, with the position it passed to the click listener.
        historyAdapter.removeItemWithAnimAndNotifyChanged(index);
    }

    private void saveHistory() {
        String json = JsonParse.getInstance().getJsonFromObject(historyList);
        historyStore.putString("search_history", json);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // History is persisted only here, after the base class has finished destroying the
        // fragment.
        saveHistory();
    }

    /**
     * The keyword is stored before the page loads, because createRequest reads the field.
     * resetPageOffset runs before loadNextPage, so the next request starts at the first page of
     * the new query.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        addToHistory(this.keyword);
        refreshHandler.getPager().refresh();
        resetPageOffset();
        loadNextPage();
    }

    @Override
    public void onClick(View v) {
        // Empties the in-memory history; the change is persisted on destroy.
        if (v.getId() == R.id.tv_clear) {
            historyList.clear();
            historyAdapter.notifyDataSetChanged();
        }
    }
}
