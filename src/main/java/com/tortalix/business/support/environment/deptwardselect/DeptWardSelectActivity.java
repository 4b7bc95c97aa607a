/*
 * Screen that lets the user pick a department/ward from a letter-grouped list with a side bar for
 * jumping between letters. Sorting runs on a single-thread executor. The adapter and the side bar
 * listener keep references to dataItems and letterItems, so the sort callback refills those same
 * lists in place. Tapping a row returns its DeptWard as the "selectedItem" extra with RESULT_OK
 * and finishes the screen.
 */
package com.tortalix.business.support.environment.deptwardselect;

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

public class DeptWardSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DeptWardAdapter adapter;
    private List<DataItem<DeptWard>> dataItems = new ArrayList<>();
    /**
     * Runs the sort task on its own worker thread. onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private List<LetterItem> letterItems = new ArrayList<>();

    @Override
    protected int layoutResource() {
        return R.layout.s_environment_activity_dept_ward_select;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new DeptWardAdapter(this, dataItems));
        // No confirm step here: the first tap sets the result and closes the screen.
        adapter.clickListener = deptWard -> {
            Intent intent = new Intent();
            intent.putExtra("selectedItem", deptWard);
            setResult(RESULT_OK, intent);
            finish();
        };

        LetterSideBar sideBar = (LetterSideBar) findViewById(R.id.v_side_bar);
        // letterItems is still empty at this point. The listener keeps the reference, so it sees
        // the entries the sort callback adds later.
        sideBar.setOnLetterChangedListener(new LetterSideBar.RecyclerViewLetterChangedListener(recyclerView, letterItems));

    }

    @Override
    protected void initData() {
        executor.execute(new DeptWardSortTask(this, (List<LetterItem> items, List<DataItem<DeptWard>> datas, int position) -> {

            // clear plus addAll is used instead of assigning new lists, because replacing the
            // lists would leave the side bar and adapter holding the old, empty ones.
            letterItems.clear();
            letterItems.addAll(items);
            dataItems.clear();
            dataItems.addAll(datas);
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();

            // Posting defers the scroll to a later message on the view's queue, after the
            // notifyDataSetChanged above. The scroll target is the same position the adapter now
            // highlights.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(position);
            });
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // shutdownNow interrupts a sort still running and drops any queued one, so no callback
        // work is started for a destroyed screen.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }
}
