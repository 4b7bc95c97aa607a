/*
 * Lets the user build a list of herbal drugs, each with a dose, and hands the finished list back
 * through EventBus. Drugs arrive either preloaded from the starting intent or one at a time as
 * MedicineAddedEvents after the search screen is opened. Each list position has a dose string in
 * the adapter's memoByPosition. Submitting copies those doses into the drugs, posts a
 * DrugListEvent carrying the mediaType and logo the screen was started with, and closes. The back,
 * arrow and submit paths all go through closeWithClear, which empties the shared SelectedDrugCache
 * that setupList fills with preloaded drugs.
 */
package com.syteza.ngaridoctor.recipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.recipe.common.SelectedDrugCache;
import com.syteza.ngaridoctor.recipe.data.ChineseMedicineAdapter;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.base.DrugList;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 中药搜索
 */
public class SearchChineseMedicineActivity extends SysFragmentActivity implements RefreshHandler.OnLoadMoreListener {
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private int organId;
    private ArrayList<DrugList> drugListFromIntent;
    private LinearLayoutManager layoutManager;
    ChineseMedicineAdapter medicineAdapter;
    private RefreshHandler refreshHandler;
    private TextView submitButton;
    private ArrayList<DrugList> selectedDrugs = new ArrayList<>();
    private int logo;
    private int mediaType;

    /**
     * Pass drugList as null to start with an empty list. organId is forwarded to the search screen
     * opened from here.
     */
    public static void start(Context context, int organId, ArrayList<DrugList> drugList, int mediaType, int logo) {
        Intent intent = new Intent();
        intent.putExtra("organId", organId);
        intent.putExtra("drugList", drugList);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("logo", logo);
        intent.setClass(context, SearchChineseMedicineActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_search_chinese_medicine);
        bindViews();
        // Missing extras fall back to organId 0 and to -1 for mediaType and logo. Those values go
        // unchanged into the DrugListEvent.
        organId = getIntent().getIntExtra("organId", 0);
        drugListFromIntent = (ArrayList) getIntent().getSerializableExtra("drugList");
        mediaType = getIntent().getIntExtra("mediaType", -1);
        logo = getIntent().getIntExtra("logo", -1);
        // Registered before setupList so added-drug and scroll events are received; unregistered
        // in onDestroy.
        EventBus.getDefault().register(this);
        setupList();
    }

    private void bindViews() {
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.rotate_header_list_view_frame);
        submitButton = (TextView) findView(R.id.textview_submit);
    }

    private void setupList() {
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Pull-to-refresh and load-more are both off, so the list changes only through events and
        // the preload below.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setOnLoadMoreListener(this);

        recyclerView = refreshHandler.getRecyclerView();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        setClickableItems(new int[]{R.id.llsearch, R.id.imageview_arrow, R.id.textview_submit});

        refreshHandler.getHintView().showEmpty(R.mipmap.ngr_recipe_zyyp, "请输入中药名称，搜索添加中药饮片", null);

        // The adapter shares the selectedDrugs instance. Adding to that list and calling
        // notifyDataSetChanged is how rows appear.
        medicineAdapter = new ChineseMedicineAdapter(selectedDrugs, R.layout.ngr_recipe_item_search_medicine, this);
        medicineAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View view, int position, Object o) {

            }
        });
        recyclerView.setAdapter(medicineAdapter);
        if (drugListFromIntent != null) {
            medicineAdapter.memoByPosition.clear();
            selectedDrugs.clear();
            selectedDrugs.addAll(drugListFromIntent);
            for (int i = 0; i < drugListFromIntent.size(); i++) {
                // Preloaded doses keep their fraction, so 2.5 stays "2.5" and 2.0 shows as "2".
                medicineAdapter.memoByPosition.put(i, BigDecimal.valueOf(selectedDrugs.get(i).getUseDose()).stripTrailingZeros().toPlainString());
            }
            refreshHandler.getHintView().hide();
            medicineAdapter.notifyDataSetChanged();
            // Preloaded drugs also go into the shared cache, which closeWithClear empties.
            SelectedDrugCache.drugs.addAll(drugListFromIntent);
            if (selectedDrugs.size() > 0) {
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(final MedicationListFragment.MedicineAddedEvent event) {
        try {
            // Adding is refused once the list already holds 99 entries, so at most
            // 99 entries get in.
            if (selectedDrugs.size() >= 99) {
                ToastUtil.show("药品上限为99");
                return;
            }
            refreshHandler.getHintView().hide();
            selectedDrugs.add(event.drug);
            // A newly added drug starts with dose "1" at its new last position.
            medicineAdapter.memoByPosition.append(selectedDrugs.size() - 1, "1");
            medicineAdapter.notifyDataSetChanged();
            submitButton.setVisibility(View.VISIBLE);
            // Posted so the scroll runs after the adapter change has been laid out.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(selectedDrugs.size());
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(final MedicationListFragment.ScrollToMedicineEvent event) {
        // Scrolls one row past the target before fading the target. A 1000 ms linear alpha
        // animation then runs from 1 to 0 and back to 1, so the item is fully transparent at about
        // 500 ms.
        recyclerView.scrollToPosition(event.position + 1);
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(1000);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(event.position);
                // 条目尚未布局时没有 ViewHolder
                if (holder == null) {
                    return;
                }
                final View itemView = holder.itemView;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        itemView.setAlpha(value);
                    }
                });
                valueAnimator.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llsearch) {
            MedicationListActivity.start(this, 3, organId);
        } else if (id == R.id.imageview_arrow) {
            closeWithClear();
        } else if (id == R.id.textview_submit) {
            LogUtils.e(medicineAdapter.memoByPosition.size() + "size");
            LogUtils.e(selectedDrugs.size() + "size");
            // Doses are checked and applied in position order. The first empty dose shows a toast
            // and stops before any event is posted, but doses before it have already been written
            // to their drugs. For example, "2.5" sets a use dose of 2.5.
            for (int i = 0; i < medicineAdapter.memoByPosition.size(); i++) {
                String dose = medicineAdapter.memoByPosition.get(i);
                if (StringUtils.isEmpty(dose)) {
                    ToastUtil.show("请填写药品数量");
                    return;
                }
                selectedDrugs.get(i).setUseDose(Double.parseDouble(dose));
            }
            // The event carries the selectedDrugs list itself, together with the mediaType and
            // logo from the starting intent.
            EventBus.getDefault().post(new SearchChineseMedicineActivity.DrugListEvent(selectedDrugs, mediaType, logo));
            closeWithClear();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and closeWithClear then empties the shared cache.
        super.onBackPressed();
        closeWithClear();
    }

    private void closeWithClear() {
        SelectedDrugCache.drugs.clear();
        finish();
    }

    /**
     * Holds the submitted drug list by reference, not as a copy.
     */
    public static class DrugListEvent {

        public DrugListEvent(ArrayList<DrugList> list, int mediaType, int logo) {
            this.drugList = list;
            this.mediaType = mediaType;
            this.logo = logo;
        }

        public ArrayList<DrugList> drugList;
        public int mediaType;
        public int logo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
