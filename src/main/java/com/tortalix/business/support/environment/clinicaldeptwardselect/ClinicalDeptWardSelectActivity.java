/*
 * Lets the user pick one dept-ward from the list passed in the "data" intent extra. initView must
 * run before initData: it creates the adapter over the wards list and wires the side bar to
 * letterItems, and the sort callback later refills those same list objects. Sorting runs on a
 * single-thread executor. Picking a row returns it under "selectedItem" with RESULT_OK and closes
 * the screen.
 */
package com.tortalix.business.support.environment.clinicaldeptwardselect;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tortalix.business.support.environment.R;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.widget.letter.LetterSideBar;
import com.tortalix.common.widget.letter.model.DataItem;
import com.tortalix.common.widget.letter.model.LetterItem;
import com.tortalix.envrionment.model.DeptWard;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择科室病区页面
 */
public class ClinicalDeptWardSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ClinicalDeptWardAdapter adapter;
    /**
     * The adapter and side bar hold references to these list objects, so they are refilled in
     * place with clear and addAll, never reassigned.
     */
    private List<DataItem<DeptWard>> wards = new ArrayList<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private List<LetterItem> letterItems = new ArrayList<>();


    @Override
    protected int layoutResource() {
        return R.layout.s_environment_activity_dept_ward_select;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ClinicalDeptWardAdapter(this, wards);
        recyclerView.setAdapter(adapter);

        // A tap returns the item at once; this screen has no confirm step.
        adapter.listener = selectedItem -> {
            Intent intent = new Intent();
            intent.putExtra("selectedItem", selectedItem);
            setResult(RESULT_OK, intent);
            finish();
        };

        LetterSideBar sideBar = findViewById(R.id.v_side_bar);
        sideBar.setOnLetterChangedListener(
                new LetterSideBar.RecyclerViewLetterChangedListener(recyclerView, letterItems));
    }

    @Override
    protected void initData() {
        List<DeptWard> wards = getIntent().getParcelableArrayListExtra("data");

        // The callback replaces the letter index and rows, restores the selected position reported
        // by the sort, and redraws.
        executor.execute(new ClinicalDeptWardSortTask(this, wards, (letterItems, dataItems, selectedPosition) -> {
            this.letterItems.clear();
            this.letterItems.addAll(letterItems);

            this.wards.clear();
            this.wards.addAll(dataItems);

            adapter.selectedPosition = selectedPosition;
            adapter.notifyDataSetChanged();
            // Posting delays the scroll to a later message, after the data change has been handed
            // to the RecyclerView, so the target row can exist.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(selectedPosition);
                }
            });

        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow also tries to interrupt a sort still running when the screen is destroyed.
        if (executor != null && !executor.isShutdown())
            executor.shutdownNow();
    }
}
