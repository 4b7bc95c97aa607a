/*
 * Shows a list of placeholder strings inside a pull-to-refresh container and lets the user drag
 * rows up and down or swipe them away. Refresh, load-more and auto load-more are all switched off.
 * setupRecyclerView builds the adapter and a listener that edits the backing list and then
 * notifies the adapter. It attaches a DefaultItemTouchHelper around that listener. The helper
 * holds a DefaultItemTouchHelpCallback whose drag and swipe switches change at runtime through
 * long clicks on each row: a long press on the move view turns both on, and a long press on the
 * text turns both off.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Collections;

public class NormalUsedSettingActivity extends SysFragmentActivity {

    private RecyclerView recyclerView;

    private PtrClassicFrameLayout frameLayout;

    private RefreshHandler refreshHandler;

    /**
     * Rebuilt on every setupRecyclerView call, and the touch listener reads this field at call
     * time, so its notify calls go to the adapter most recently built.
     */
    BaseRecyclerViewAdapter<String> adapter;

    /**
     * Read by each row's long-click listeners; it is assigned at the end of setupRecyclerView,
     * before any row can receive a user long press.
     */
    private DefaultItemTouchHelper itemTouchHelper;

    private DefaultItemTouchHelpCallback.ItemActionListener touchHelperCallback;
    /**
     * Passed to the adapter and edited in place by the swipe and move listener, which then reports
     * the same position to the adapter.
     */
    private ArrayList<String> items = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_normal_used);
        initRefresh();
    }

    private void initRefresh() {

        // Seeds fifteen rows, numbered 0 to 14, before the first adapter is built.
        for (int i = 0; i < 15; i++) {
            items.add("测试数据++++" + i);
        }

        frameLayout = (PtrClassicFrameLayout) findViewById(PatientResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.RecylerView);

        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoLoadMoreEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // A refresh empties the list before rebuilding, so the rebuilt adapter starts with no
        // rows; a load-more rebuilds with the rows as they are.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override public void onRefresh() {
                items.clear();
                setupRecyclerView();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                setupRecyclerView();
            }
        });
        setupRecyclerView();
    }

    /**
     * Creates a fresh adapter, layout manager and touch helper over items each time it runs. The
     * vertical LinearLayoutManager set here makes getMovementFlags allow dragging up and down and
     * swiping left and right.
     */
    private void setupRecyclerView() {

        adapter = new BaseRecyclerViewAdapter<String>(items, PatientResources.LayoutRes.ngr_patient_item_noamal_used) {

            @Override public ArrayList bindDataToView(VH holder, int position, String item) {

                return bindItem(holder, position, item);
            }

            public ArrayList<Integer> bindItem(VH holder, int position, String data) {
                TextView tvname = holder.getView(PatientResources.IdRes2.tv_content);
                TextView tvmove = holder.getView(PatientResources.IdRes2.tv_move);

                // A long press on the text turns drag and swipe off, so rows can no longer be
                // picked up or swiped; returning false leaves the event unconsumed.
                tvname.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        itemTouchHelper.setLongPressDragEnabled(false);
                        itemTouchHelper.setItemViewSwipeEnabled(false);
                        return false;
                    }
                });

                // A long press on the move view turns both back on; the flags live on the single
                // callback, so the switch applies to every row, not just this one.
                tvmove.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        itemTouchHelper.setLongPressDragEnabled(true);
                        itemTouchHelper.setItemViewSwipeEnabled(true);
                        return false;
                    }
                });


                tvname.setText(data);
                return null;
            }
        };

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Called by DefaultItemTouchHelpCallback with adapter positions; the null checks cover
        // only the list reference, and positions are used as given.
        touchHelperCallback = new DefaultItemTouchHelpCallback.ItemActionListener() {

            @Override public void onItemSwiped(int position) {
                if (null != items) {
                    // Swiping the row at position 3 removes items[3] and tells the adapter that
                    // row 3 left, so the rows after it shift up by one.
                    items.remove(position);
                    adapter.notifyItemRemoved(position);
                }
            }

            @Override public boolean onItemMoved(int fromPosition, int toPosition) {
                if (null != items) {
                    // Dragging row 2 over row 3 swaps the two entries and their views; returning
                    // true tells ItemTouchHelper the move was applied.
                    Collections.swap(items, fromPosition, toPosition);
                    adapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                return false;
            }
        };

        itemTouchHelper = new DefaultItemTouchHelper(touchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The callback's own flags start false, so without these two calls nothing could be
        // dragged or swiped until a move view was long-pressed.
        itemTouchHelper.setLongPressDragEnabled(true);
        itemTouchHelper.setItemViewSwipeEnabled(true);

    }

    /**
     * Bridges ItemTouchHelper to an ItemActionListener. It picks allowed directions from the
     * layout manager and reports drags and swipes as adapter positions. It answers the
     * long-press-drag and swipe queries from two flags that can change at any time.
     */
    public static class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {

        public interface ItemActionListener {
            boolean onItemMoved(int fromPosition, int toPosition);

            void onItemSwiped(int position);
        }

        private ItemActionListener listener;
        /**
         * ItemTouchHelper reads these through the two overrides below when a gesture begins, so a
         * change takes effect from the next gesture.
         */
        private boolean longPressDragEnabled = false;
        private boolean swipeEnabled = false;

        public DefaultItemTouchHelpCallback(ItemActionListener callbackListener) {
            super();
            this.listener = callbackListener;
        }

        public void setLongPressDragEnabled(boolean enabled) {
            this.longPressDragEnabled = enabled;
        }

        public void setItemViewSwipeEnabled(boolean enabled) {
            this.swipeEnabled = enabled;
        }

        /**
         * 是否可以长按拖拽(可由开发者指定哪里可以拖拽)
         */
        @Override public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        /**
         * item是否支持滑动处理
         */
        @Override public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager is itself a LinearLayoutManager, so this check must come before
            // the linear one; grid items drag in all four directions and never swipe.
            if (layoutManager instanceof GridLayoutManager) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
            else if (layoutManager instanceof LinearLayoutManager) {
                // For a linear list, drag runs along the scroll axis and swipe across it: vertical
                // gives drag up and down with swipe left and right, and horizontal gives the
                // reverse.
                final int linearLayoutManager = ((LinearLayoutManager) layoutManager).getOrientation();
                int dragFlags = 0;
                int swipeFlags = 0;
                if (linearLayoutManager == LinearLayoutManager.HORIZONTAL) {
                    swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
                else if (linearLayoutManager == LinearLayoutManager.VERTICAL) {
                    swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(dragFlags, swipeFlags);
            }
            // Any other layout manager gets no movement, so its items can be neither dragged nor
            // swiped.
            return 0;
        }

        @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Without a listener the move is refused by returning false.
            if (null != listener) {
                return listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }
            return false;
        }

        @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Swipes with no listener are dropped, and the swipe direction is never passed on.
            if (null != listener) {
                listener.onItemSwiped(viewHolder.getAdapterPosition());
            }
        }
    }

    /**
     * Wraps the listener in a new DefaultItemTouchHelpCallback and keeps it under its concrete
     * type, so callers can flip its drag and swipe flags through the two setters.
     */
    public class DefaultItemTouchHelper extends YolandaItemTouchHelper {

        private DefaultItemTouchHelpCallback callback;

        public DefaultItemTouchHelper(DefaultItemTouchHelpCallback.ItemActionListener listener) {
            super(new DefaultItemTouchHelpCallback(listener));
            // The cast holds because the constructor has just passed a
            // DefaultItemTouchHelpCallback to super.
            callback = (DefaultItemTouchHelpCallback) getCallback();
        }

        public void setLongPressDragEnabled(boolean enabled) {
            callback.setLongPressDragEnabled(enabled);
        }

        public void setItemViewSwipeEnabled(boolean enabled) {
            callback.setItemViewSwipeEnabled(enabled);

        }

    }

    /**
     * Keeps the callback it hands to ItemTouchHelper and returns it from getCallback, which
     * DefaultItemTouchHelper reads right after construction.
     */
    public class YolandaItemTouchHelper extends ItemTouchHelper {

        private ItemTouchHelper.Callback callback;

        public YolandaItemTouchHelper(ItemTouchHelper.Callback callback) {
            super(callback);
            this.callback = callback;
        }

        public ItemTouchHelper.Callback getCallback() {
            return callback;
        }
    }

}
