/*
 * Department picker with keyword search, a letter side bar and an optional whole-hospital choice.
 * initData sorts departments on a background executor into allWards and copies them into wards,
 * the list the adapter shows. Search filters allWards into wards, and clearing the input restores
 * the full list. The whole-hospital flag and the row selection exclude each other, since choosing
 * either clears the other. The tv_sure branch of onClick returns under "selectedItem" either a
 * DeptWard with Ksdm "all" or the selected department.
 */
package com.tortalix.business.support.environment.deptselect;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortalix.business.support.environment.R;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.widget.SearchInputView;
import com.tortalix.common.widget.letter.LetterSideBar;
import com.tortalix.common.widget.letter.model.DataItem;
import com.tortalix.common.widget.letter.model.LetterItem;
import com.tortalix.envrionment.model.DeptWard;
import com.tortalix.lib.common.util.CharacterParser;
import com.tortalix.lib.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择科室页面
 * intent可传参数 [ showAllDept : 是否展示全院，true代表展示 ]
 */
public class DeptSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DeptAdapter adapter;
    private List<DataItem<DeptWard>> wards = new ArrayList<>(); // 做搜索显示用的列表
    private List<DataItem<DeptWard>> allWards = new ArrayList<>(); // 所有科室原始列表
    private List<LetterItem> letterItems = new ArrayList<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private TextView allDeptView;
    /**
     * Mirrors allDeptView's selected state; onClick tests it before the row selection.
     */
    private boolean allDeptSelected;


    @Override
    protected int layoutResource() {
        return R.layout.s_environment_activity_dept_select;
    }

    @Override
    protected void initView() {
        SearchInputView searchInputView = findViewById(R.id.v_search_input);
        searchInputView.setActionListener(new SearchInputView.ActionListenerImpl() {

            @Override
            public void inputTextChange(Editable s) {
                // Any edit clears the row selection, since its position refers to a list that is
                // about to change.
                adapter.setSelectedPosition(-1);
                // Only emptying the input restores the full list here; non-empty text filters only
                // when searchClick runs.
                if (s.length() == 0) {
                    // Flags must be recomputed because allWards and wards share the same DataItem
                    // objects, and a previous search may have re-marked them for its subset.
                    markFirstItems(allWards);
                    wards.clear();
                    wards.addAll(allWards);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void searchClick(Editable s) {
                if (s.length() == 0) {
                    showShortToast("请输入关键字");
                    return;
                }
                String keyword = s.toString();
                // Keywords containing Chinese match Ksmc directly. Others are passed through
                // CharacterParser.getSelling and matched case-insensitively against each item's py
                // value.
                boolean isChinese = StringUtil.isIncludeChinese(keyword);
                List<DataItem<DeptWard>> tempList = new ArrayList<>();
                for (DataItem<DeptWard> item : allWards) {
                    if (isChinese) {
                        if (item.getData().getKsmc().contains(keyword))
                            tempList.add(item);
                    } else {
                        if (item.getPy().toLowerCase().contains(CharacterParser.getInstance().getSelling(keyword).toLowerCase()))
                            tempList.add(item);
                    }
                }
                // The subset keeps allWards' sort order, so marking again gives each letter still
                // present its own header.
                markFirstItems(tempList);
                wards.clear();
                wards.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        });

        allDeptView = findViewById(R.id.tv_all_dept);
        // Turning whole-hospital on clears the row selection; turning it off leaves nothing
        // chosen.
        allDeptView.setOnClickListener(v -> {
            if (allDeptSelected) {
                allDeptView.setSelected(false);
                allDeptSelected = false;
            } else {
                allDeptView.setSelected(true);
                allDeptSelected = true;
                adapter.setSelectedPosition(-1);
            }
        });

        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DeptAdapter(this, wards);
        // Any row click, including one that deselects a row, turns whole-hospital off.
        adapter.setOnDeptItemClickListener(() -> {
            if (allDeptSelected) {
                allDeptView.setSelected(false);
                allDeptSelected = false;
            }
        });
        recyclerView.setAdapter(adapter);

        LetterSideBar sideBar = findViewById(R.id.v_side_bar);
        sideBar.setOnLetterChangedListener(
                new LetterSideBar.RecyclerViewLetterChangedListener(recyclerView, letterItems));
    }

    // 标记每一个首字母的第一条科室数据
    private static void markFirstItems(List<DataItem<DeptWard>> list) {
        // Flags depend on order, so the list must already be grouped by letter; for example,
        // letters A, A, B, B, C mark items 0, 2 and 4.
        String lastLetter = "";
        for (int i = 0; i < list.size(); i++) {
            String curLetter = list.get(i).getSortLetter();
            if (!TextUtils.equals(curLetter, lastLetter))
                list.get(i).setFirstItem(true);
            else
                list.get(i).setFirstItem(false);
            lastLetter = curLetter;
        }
    }

    @Override
    protected void initData() {
        boolean showAllDept = getIntent().getBooleanExtra("showAllDept", false);
        // Whole-hospital is offered only when showAllDept is true; otherwise its visibility is
        // whatever the layout declares.
        if (showAllDept)
            allDeptView.setVisibility(View.VISIBLE);
        DeptWard selectedDept = getIntent().getParcelableExtra("selectedItem");
        // A passed-in item with Ksdm "all" restores the whole-hospital choice, but only while that
        // option is offered.
        if (selectedDept != null && showAllDept && TextUtils.equals(selectedDept.getKsdm(), "all")) {
            allDeptView.setSelected(true);
            allDeptSelected = true;
        }

        // The sort task loads departments itself and receives selectedDept, which it compares by
        // Ksdm. The callback refills allWards, wards and letterItems in place, then restores the
        // selection and scroll.
        executor.execute(new DeptSortTask(this, selectedDept, (letterItems, dataItems, selectedPosition) -> {
            this.letterItems.clear();
            this.letterItems.addAll(letterItems);

            allWards.clear();
            allWards.addAll(dataItems);

            wards.clear();
            wards.addAll(allWards);

            adapter.setSelectedPosition(selectedPosition);
            adapter.notifyDataSetChanged();
            recyclerView.post(() -> recyclerView.scrollToPosition(selectedPosition));
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow also tries to interrupt a sort still in progress.
        if (executor != null && !executor.isShutdown())
            executor.shutdownNow();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sure) {
            // allDeptSelected is checked first, so it wins whenever it is set.
            if ((adapter.getSelectedDept() != null || allDeptSelected)) {
                Intent intent = new Intent();
                if (allDeptSelected)
                    intent.putExtra("selectedItem", new DeptWard("all", "全院", "", ""));
                else
                    intent.putExtra("selectedItem", adapter.getSelectedDept());
                setResult(RESULT_OK, intent);
                finish();
            } else
                showShortToast("请选择科室");
        }
    }
}
