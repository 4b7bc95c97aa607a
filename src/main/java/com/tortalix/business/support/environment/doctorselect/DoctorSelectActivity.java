/*
 * Doctor picker screen. It reads an optional preselected doctor, a flag that shows the search box,
 * and an optional department code (ksdm), then sorts doctors on a worker thread. allItems holds
 * the full sorted result. filteredItems is the list the adapter displays, so it is always mutated
 * in place. A search replaces filteredItems with matches from allItems, and clearing the text
 * restores the full list. Group headers are recomputed each time, because the DataItem objects are
 * shared between both lists. The confirm button returns the adapter's selected doctor as
 * "selectedItem".
 */
package com.tortalix.business.support.environment.doctorselect;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.tortalix.business.support.environment.R;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.widget.SearchInputView;
import com.tortalix.common.widget.letter.LetterSideBar;
import com.tortalix.common.widget.letter.model.DataItem;
import com.tortalix.common.widget.letter.model.LetterItem;
import com.tortalix.envrionment.model.DoctorItem;
import com.tortalix.lib.common.util.CharacterParser;
import com.tortalix.lib.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoctorSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SearchInputView searchInputView;
    private DoctorAdapter2 adapter;
    /**
     * filteredItems is the same instance given to the adapter. Filtering swaps its contents and
     * never replaces it.
     */
    private List<DataItem<DoctorItem>> allItems = new ArrayList<>();
    private List<DataItem<DoctorItem>> filteredItems = new ArrayList<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private List<LetterItem> letterItems = new ArrayList<>();

    @Override
    protected int layoutResource() {
        return R.layout.s_environment_activity_doctor_select;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new DoctorAdapter2(this, filteredItems));

        searchInputView = (SearchInputView) findViewById(R.id.v_search_input);
        searchInputView.setActionListener(new SearchInputView.ActionListenerImpl() {
            @Override
            public void searchClick(Editable text) {
                if (text.length() == 0) {
                    showShortToast("请输入关键字");
                } else {
                    String key = text.toString();
                    // A key containing Chinese is matched as a substring of the doctor's name. Any
                    // other key is passed through CharacterParser.getSelling and compared
                    // case-insensitively against each item's getPy() value.
                    boolean ifChinese = StringUtil.isIncludeChinese(key);

                    List<DataItem<DoctorItem>> filterList = new ArrayList<>();
                    for (DataItem<DoctorItem> item : allItems) {
                        if (ifChinese) {
                            if (item.getData().getYsmc().contains(key)) {
                                filterList.add(item);
                            }
                        } else if (item.getPy().toLowerCase().contains(CharacterParser.getInstance().getSelling(key).toLowerCase())) {
                            filterList.add(item);
                        }
                    }

                    // filterList holds the same DataItem objects as allItems, so this call changes
                    // their header flags inside allItems too. This is why the empty-text path
                    // re-marks allItems.
                    markFirstItems(filterList);
                    filteredItems.clear();
                    filteredItems.addAll(filterList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void inputTextChange(Editable text) {
                // Any edit clears the selection, since row positions change once the list is
                // refiltered. Non-empty text only refreshes the rows; filtering happens only when
                // search is clicked.
                adapter.selectedPosition = -1;

                if (text.length() == 0) {
                    markFirstItems(allItems);
                    filteredItems.clear();
                    filteredItems.addAll(allItems);
                }
                adapter.notifyDataSetChanged();
            }
        });

        LetterSideBar sideBar = (LetterSideBar) findViewById(R.id.v_side_bar);
        sideBar.setOnLetterChangedListener(new LetterSideBar.RecyclerViewLetterChangedListener(recyclerView, letterItems));
    }

    @Override
    protected void initData() {
        // getParcelableExtra returns null when the caller passed no selection. That null is handed
        // to the sort task as the selected item.
        DoctorItem selected = (DoctorItem) getIntent().getParcelableExtra("selectedItem");
        boolean needSearch = getIntent().getBooleanExtra("needSearch", false);
        String ksdm = getIntent().getStringExtra("ksdm");

        if (needSearch) {
            searchInputView.setVisibility(View.VISIBLE);
        }

        // The callback fills allItems and also resets filteredItems to the full list, so any
        // earlier filter is discarded. The position it receives becomes the initial selection.
        executor.execute(new DoctorSortTask(this, ksdm, selected, (items, datas, position) -> {
            letterItems.clear();
            letterItems.addAll(items);
            allItems.clear();
            allItems.addAll(datas);
            filteredItems.clear();
            filteredItems.addAll(allItems);
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();

            // An empty result only produces a toast; the list stays empty.
            if (allItems.isEmpty()) {
                showShortToast("暂无医生数据");
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    /**
     * 标记每个相同拼音开头列表中的首项，用于列表分组
     */
    private static void markFirstItems(List<DataItem<DoctorItem>> filterList) {
        // Marks a row as first whenever its sort letter differs from the previous row's. Letters
        // A, A, B give true, false, true. Flags are written for every row, because earlier
        // filtering may have left stale values.
        String previous = "";
        for (int i = 0; i < filterList.size(); i++) {
            String letter = filterList.get(i).getSortLetter();
            if (!TextUtils.equals(letter, previous)) {
                filterList.get(i).setFirstItem(true);
            } else {
                filterList.get(i).setFirstItem(false);
            }
            previous = letter;
        }
    }

    /**
     * Handles the tv_sure view. Without a selection it shows a toast and the screen stays open.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_sure) {
            if (adapter.getSelectedItem() == null) {
                showShortToast("请选择医生");
            } else {
                Intent intent = new Intent();
                intent.putExtra("selectedItem", adapter.getSelectedItem());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
