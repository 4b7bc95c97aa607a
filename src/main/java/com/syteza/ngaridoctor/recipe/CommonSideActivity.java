/*
 * Shows the doctor's saved common recipes for one organ as a paged list, with pull to refresh and
 * load more. Tapping an item opens it in CommonDetailActivity, a long press asks before deleting
 * it on the server, and the new button starts a blank recipe. start() packs the extras that
 * onCreate reads before building the list, and the first page is requested as soon as the list is
 * built. pageIndex, recipes and the RefreshHandler's load-more flag are shared by loadRecipes,
 * onLoadMore and onRefresh. A RecipeChangedEvent arriving through EventBus reloads the list from
 * the start, and the bus registration is paired with unregister in onDestroy.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_deleteCommonRecipe;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_getcommonRecipe;
import com.syteza.ngaridoctor.http.response.AddcommonRecipeResponse;
import com.syteza.ngaridoctor.http.response.CommonRecipe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonSideActivity extends SysFragmentActivity implements RefreshHandler.OnLoadMoreListener, RefreshHandler.OnRefreshListener {
    private RefreshHandler refreshHandler;
    private BaseRecyclerViewAdapter<CommonRecipe> adapter;
    private ArrayList<CommonRecipe> recipes = new ArrayList<>();
    private PtrClassicFrameLayout refreshFrame;
    private int pageIndex = 0;
    private String recipeType;
    private int organId;
    private boolean chineseMedicineAble;

    /**
     * The extra keys here must match the ones readIntentExtras reads; recipeType must be non-null
     * or the new activity throws in onCreate.
     */
    public static void start(Context context, String recipeType, int organId, boolean chineseMedicineAble) {
        Intent intent = new Intent();
        intent.putExtra("recipetype", recipeType);
        intent.putExtra("organId", organId);
        intent.putExtra("chineseMedicineAble", chineseMedicineAble);
        intent.setClass(context, CommonSideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_commonside);

        // Registration has to happen before any RecipeChangedEvent can arrive, or that change
        // would not reload the list.
        EventBus.getDefault().register(this);
        mHintView.getActionBar().setTitle("管理常用方");
        refreshFrame = (PtrClassicFrameLayout) findView(R.id.rotate_header_list_view_frame);
        // Runs before initRecipeList because the first loadRecipes call sends organId and the item
        // handlers pass organId and chineseMedicineAble along.
        readIntentExtras();

        initRecipeList();
    }

    private void readIntentExtras() {
        recipeType = getIntent().getStringExtra("recipetype");
        // A missing organId becomes -1 and is sent to the server as it is.
        organId = getIntent().getIntExtra("organId", -1);
        chineseMedicineAble = getIntent().getBooleanExtra("chineseMedicineAble", false);
        // Without a recipe type the activity throws here, so onCreate never reaches
        // initRecipeList.
        if (recipeType == null) {
            throw new NullPointerException("recipetype can not be null");
        }
    }

    private void initRecipeList() {
        setClickableItems(new int[]{R.id.button_new});
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        // Load more happens only when the handler calls onLoadMore, not automatically at the end
        // of the list.
        refreshHandler.setAutoLoadMore(false);
        refreshHandler.setOnLoadMoreListener((RefreshHandler.OnLoadMoreListener) this);
        refreshHandler.setOnRefreshListener((RefreshHandler.OnRefreshListener) this);

        RecyclerView mRecyclerView = refreshHandler.getRecyclerView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerDecoration(this, 1));

        adapter = new BaseRecyclerViewAdapter<CommonRecipe>(recipes, R.layout.ngr_recipe_item_common_side) {
            @Override
            public ArrayList<Integer> bindDataToView(VH vh, final int i, final CommonRecipe recipe) {
                TextView textview_name = (TextView) vh.getView(R.id.textview_name);
                ImageView imageview_type = (ImageView) vh.getView(R.id.imageview_type);

                textview_name.setText(recipe.commonRecipeName);

                // Type 1, 2 or 3 picks one of three icons; any other value leaves the image view's
                // current drawable as it is.
                if (1 == recipe.recipeType) {
                    imageview_type.setImageDrawable(ContextCompat.getDrawable(CommonSideActivity.this, R.drawable.ngr_recipe_xiyao));
                } else if (2 == recipe.recipeType) {
                    imageview_type.setImageDrawable(ContextCompat.getDrawable(CommonSideActivity.this, R.drawable.ngr_recipe_chengyao));
                } else if (3 == recipe.recipeType) {
                    imageview_type.setImageDrawable(ContextCompat.getDrawable(CommonSideActivity.this, R.drawable.ngr_recipe_zhongyao1));
                }
                return null;
            }
        };
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<CommonRecipe>() {
            @Override
            public void onItemClick(View view, int position, CommonRecipe data) {
                openRecipeDetail(view, position, data);
            }

            public void openRecipeDetail(View view, int position,
                                         final CommonRecipe item) {
                    CommonDetailActivity.startDetail(CommonSideActivity.this, item.commonRecipeId, organId, item.recipeType, true, chineseMedicineAble);
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View v, final int position, final Object item) {
                new CustomDialog.AlertDialogBuilder(CommonSideActivity.this).setMessage("确定要删除此常用方吗")
                        .setPositiveButton(R.string.ngr_recipe_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CommonRecipeService_deleteCommonRecipe deleteRequest = new CommonRecipeService_deleteCommonRecipe();
                                // The long-press item arrives as Object and is cast back to
                                // CommonRecipe to get the id.
                                deleteRequest.commonId = ((CommonRecipe) item).commonRecipeId;
                                RequestHelper.request(deleteRequest, new RequestHelper.ObjectSuccessCallback() {
                                    @Override
                                    public void onSuccess(Serializable data) {
                                        // The row at the long-pressed position is removed only
                                        // after the server confirms; on failure nothing changes on
                                        // screen.
                                        adapter.removeItemWithAnimAndNotifyChanged(position);
                                    }
                                }, new RequestHelper.ObjectFailCallback() {
                                    @Override
                                    public void onFail(int code, String message) {
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.ngr_recipe_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        loadRecipes(0);
    }

    private void loadRecipes(final int start) {
        refreshHandler.getHintView().showLoading();
        CommonRecipeService_getcommonRecipe request = new CommonRecipeService_getcommonRecipe();
        // doctorId is kept as a string in AppSession and parsed here, so a non-numeric value
        // throws.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.recipeType = null;
        request.start = start;
        // The page size of 20 must match the multiplier in onLoadMore and in the failure check
        // below.
        request.limit = 20;
        request.organId = organId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(final Serializable data) {
                final AddcommonRecipeResponse response = (AddcommonRecipeResponse) data;
                // An empty page means no more data, so load more is turned off until onRefresh
                // turns it back on; the empty hint appears only if nothing has been loaded at all.
                if (response.size() == 0) {
                    //如果没有返回则显示无常用方界面
                    if (adapter.getItemCount() == 0) {
                        refreshHandler.getHintView().showEmpty(R.drawable.ngr_recipe_empty_followup, "暂时还没有常用方，去新建一个吧", null);
                    }
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    recipes.addAll(response);
                    adapter.notifyDataSetChanged();
                }
                stopRefreshing();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String message) {
                // Undoes the page step of a failed load more so the next attempt asks for the same
                // offset: after onLoadMore moves pageIndex to 2, start is 40, 2*20 == 40, and
                // pageIndex goes back to 1. Refreshes use start 0 and are left alone.
                if (start > 0 && pageIndex * 20 == start) {
                    pageIndex--;
                }
                stopRefreshing();
            }
        });
    }

    /**
     * Called on both success and failure so the loading hint and both pull indicators always stop.
     */
    private void stopRefreshing() {
        refreshHandler.getHintView().hideLoading();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    @Override
    public void onLoadMore() {
        // Advances before requesting, so page 1 starts at offset 20, page 2 at 40.
        pageIndex++;
        loadRecipes(pageIndex * 20);
    }

    @Override
    public void onRefresh() {
        // Clears the loaded items and re-enables load more, because an earlier empty page may have
        // turned it off.
        recipes.clear();
        refreshHandler.setLoadMoreEnabled(true);
        pageIndex = 0;
        loadRecipes(pageIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_new) {
            CommonDetailActivity.startNew(this, organId, false, chineseMedicineAble);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers RecipeChangedEvent to this method on the main thread, so the refresh can
     * touch views directly.
     */
    public void onEventMainThread(CommonDetailActivity.RecipeChangedEvent event) {
        onRefresh();
    }
}
