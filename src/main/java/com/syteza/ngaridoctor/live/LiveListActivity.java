/*
 * Shows the logged-in doctor's live broadcasts in a pull-to-refresh list and handles the actions
 * on each row: share, edit, delete and open. onResume and pull-to-refresh both call loadLiveList,
 * which replaces liveListResponse and builds a fresh adapter, and every row action then reads that
 * shared list by adapter position. Sharing runs in steps: a popup button picks the channel,
 * shareLive fills shareIcon from a bundled drawable or a downloaded photo, and shareLiveUrl
 * fetches a share URL before passing the URL, title, icon and detail to ShareHelper. Deleting asks
 * for confirmation first, then reloads the list only when the server answers true.
 */
package com.syteza.ngaridoctor.live;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.ShareHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;
import com.syteza.ngaridoctor.live.adapter.LiveListAdapter;
import com.syteza.ngaridoctor.live.http.request.LiveInfoService;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Registered with ARouter under the path "/live/main", so the screen can be opened by route as
 * well as by class.
 */
@Route(path = "/live/main")
public class LiveListActivity extends SysFragmentActivity implements RefreshHandler.OnRefreshListener {

    private PtrClassicFrameLayout refreshLayout;

    private RecyclerView recyclerView;

    private RefreshHandler refreshHandler;

    private TextView createLiveView;

    private LiveListAdapter adapter;

    /**
     * Created anew on each share click; the cancel callback and shareLive both dismiss through
     * this field, so it has to hold the popup that is showing.
     */
    private SharePopupWindow sharePopup;

    private ShareHelper shareHelper;

    /**
     * Latest server list; edit, delete, share and open all read items from it by adapter position,
     * so it has to match what the adapter shows.
     */
    private MyLiveListResponse liveListResponse;

    /**
     * Icon handed to shareToWeixin; shareLive sets it in both branches before shareLiveUrl runs,
     * so the share carries the icon for the item just chosen.
     */
    Bitmap shareIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkLogin returns false, onCreate returns before any layout or view is set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_live_activity_live_list);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // With pull-to-refresh off, the refresh starts on release rather than during the pull, and
        // the pull must reach 1.2 times the header height to trigger it.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setResistance(1.7f);
        createLiveView = (TextView) findViewById(R.id.tv_create_new_live);
        {
            // The support flags are set before init() so it sees them; shareLive uses the SMS
            // target and shareLiveUrl the two weixin ones.
            shareHelper = new ShareHelper(this);
            shareHelper.supportSms = true;
            shareHelper.supportWeixin = true;
            shareHelper.supportMoments = true;
            shareHelper.init();
        }
        ViewUtils.inject(this);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_live_live_title_list));
        // Must come after refreshLayout is found above, because RefreshHandler wraps it and
        // supplies the RecyclerView.
        initRecyclerView();
        // Registers the create button so its clicks reach onClick at the end of the class.
        setClickableItems(new int[]{R.id.tv_create_new_live});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a live created or edited in LiveEditActivity appears on
        // return; this is also the first load, since auto refresh is off.
        loadLiveList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharePopup = null;
        liveListResponse = null;
    }

    /**
     * Fetches the doctor's lives; the loading dialog and the refresh header are closed on both
     * success and error.
     */
    private void loadLiveList() {
        LoadingDialog.show(this);
        // AppSession.doctorId must be a decimal integer string, or parseInt throws before any
        // request is sent. The call is composed with bindUntilEvent(DESTROY) so it is tied to the
        // activity's lifetime.
        HttpClient.getInstance().create(LiveInfoService.class)
                .myLiveList(Integer.parseInt(AppSession.doctorId))
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        showLiveList((MyLiveListResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        refreshHandler.refreshComplete();
                        ToastUtil.show(e.getMessage());
                    }

                    public void showLiveList(MyLiveListResponse data) {
                        LoadingDialog.dismiss();
                        refreshHandler.refreshComplete();
                        liveListResponse = data;
                        // When isNotEmpty is false the empty-state view is shown; otherwise it is
                        // hidden and a new adapter is built over the list.
                        if (!CollectionUtils.isNotEmpty(liveListResponse)) {
                            refreshHandler.stateView.showEmpty(R.drawable.ngr_live_icon_live_hint, "暂无直播", null);
                        } else {
                            refreshHandler.stateView.hide();
                            // A new adapter and click listener are created on every successful
                            // load, so positions refer to the newest liveListResponse.
                            adapter = new LiveListAdapter(liveListResponse, R.layout.ngr_live_item_live_list);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<MyLiveListResponse.Param>() {
                                @Override
                                public void onItemClick(View view, final int position, final MyLiveListResponse.Param mData) {
                                    // One listener serves the whole row: the id of the clicked
                                    // view picks share, edit, delete or open.
                                    int viewId = view.getId();
                                    if (viewId == R.id.tv_share) {//分享

                                        // The first callback receives the tapped channel button
                                        // and passes it with the row position to shareLive; the
                                        // second only closes the popup.
                                        sharePopup = new SharePopupWindow(LiveListActivity.this, new InternalClickListener() {
                                            @Override
                                            public void onClickInternal(View v) {
                                                shareLive(v, position);
                                            }
                                        }, new InternalClickListener() {
                                            @Override
                                            public void onClickInternal(View v) {
                                                sharePopup.dismiss();
                                            }
                                        });
                                        //点击屏幕打开分享图标面板
                                        sharePopup.showAtLocation(((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0),
                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                                    } else if (viewId == R.id.tv_edit) {//修改
                                        editLive(position);
                                    } else if (viewId == R.id.tv_delete) {//删除
                                        // Lives whose status text is the in-progress or the paused
                                        // label cannot be deleted; only other statuses reach the
                                        // confirmation dialog.
                                        if (mData.liveStatusText.equals("直播中") || mData.liveStatusText.equals("暂停")) {
                                            showAlert(LiveListActivity.this, "进行中的直播不可删除");
                                        } else {
                                            new CustomDialog.AlertDialogBuilder(LiveListActivity.this)
                                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
//call delete method
                                                            deleteLive(position);
                                                        }
                                                    }).setMessage("直播删除后将无法访问，确定删除？").create().show();
                                        }
                                    } else if (viewId == R.id.ll_item) {//直播
                                        // Opens the item's viewUrl in LiveShowActivity.
                                        LiveShowActivity.start(LiveListActivity.this, liveListResponse.get(position).viewUrl);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Static and needs only a Context, so the anonymous callbacks can call it with
     * LiveListActivity.this; msg is shown with one 确定 button set as the negative button with no
     * listener.
     */
    public static void showAlert(Context ctx, String msg) {
        new CustomDialog.AlertDialogBuilder(ctx).setMessage(msg).setNegativeButton("确定", null).create().show();
    }

    private void editLive(int position) {
        // Hands the whole list item to LiveEditActivity in EDIT_LIVE mode; onResume reloads the
        // list when the user comes back.
        LiveEditActivity.start(this, LiveEditActivity.EditType.EDIT_LIVE, liveListResponse.get(position));
    }

    /**
     * Deletes by the item's id. A true result triggers loadLiveList, false only closes the loading
     * dialog, and an error shows its message in an alert.
     */
    private void deleteLive(int position) {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(LiveInfoService.class)
                .deleteLive(liveListResponse.get(position).id)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleDeleteResult((Boolean) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        showAlert(LiveListActivity.this, e.getMessage());
                    }

                    public void handleDeleteResult(Boolean data) {
                        LoadingDialog.dismiss();
                        if (data) {
                            loadLiveList();
                        }
                    }
                });
    }

    private void shareLive(final View v, final int position) {
        sharePopup.dismiss();
        final MyLiveListResponse.Param param = liveListResponse.get(position);
        // A livePhoto of null or the string "0" uses the bundled hint drawable as the icon and
        // shares at once; any other value is downloaded with Glide first.
        if (param.livePhoto == null || "0".equals(param.livePhoto)) {
            shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ngr_live_icon_item_live_hint);
            int id = v.getId();
            if (id == R.id.sms) {
                // SMS sends only a text holding the doctor's name and the raw viewUrl; shareIcon
                // is not used on this path.
                shareHelper.shareBySms(null, String.format("你好，我是%s，我正在星河直播，点击下方链接即可进入直播间：%s", AppSession.doctor.name, param.viewUrl));
            } else if (id == R.id.weixin) {
                // weixin passes toFriendCircle false and pengyouquan passes true; both go through
                // shareLiveUrl, which reads the shareIcon set just above.
                shareLiveUrl(param, false);
            } else if (id == R.id.pengyouquan) {
                shareLiveUrl(param, true);
            }
        } else {
            LoadingDialog.show(this);
            // The URL is built as pushHost + livePhoto + the avatar size suffix. The loading
            // dialog stays open until the bitmap arrives or the load fails.
            Glide.with(this).load(Config.pushHost + param.livePhoto + SysImageSizeConfig.DoctorAvatar).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // On success the downloaded bitmap replaces shareIcon before the channel is
                    // dispatched, so shareLiveUrl sends this item's photo.
                    if (bitmap != null) {
                        shareIcon = bitmap;
                        LoadingDialog.dismiss();
                        // Same id dispatch as the bundled-icon branch; v is captured as final so
                        // its id can be read once the image is ready.
                        int id = v.getId();
                        if (id == R.id.sms) {
                            shareHelper.shareBySms(null, String.format("你好，我是%s，我正在星河直播，点击下方链接即可进入直播间：%s", AppSession.doctor.name, param.viewUrl));
                        } else if (id == R.id.weixin) {
                            shareLiveUrl(param, false);
                        } else if (id == R.id.pengyouquan) {
                            shareLiveUrl(param, true);
                        }
                    } else {
                        LoadingDialog.dismiss();
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed download ends the share with a toast; the bundled icon is not tried
                    // in its place.
                    LoadingDialog.dismiss();
                    ToastUtil.show("分享失败...");
                }
            });
        }
    }

    /**
     * Exchanges viewUrl for the URL returned by getLiveUrl, then shares that URL with the title,
     * shareIcon and detail, using an empty string when detail is null. The loading dialog closes
     * on completion or on error.
     */
    private void shareLiveUrl(final MyLiveListResponse.Param param, final boolean toFriendCircle) {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(LiveInfoService.class)
                .getLiveUrl(param.viewUrl)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleUrl((String) o);
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Falls back to a fixed failure text when the error carries no message.
                        ToastUtil.show(e.getMessage() != null ? e.getMessage() : "分享失败...");
                    }

                    public void handleUrl(String data) {
                        LogUtils.e("origin url: " + param.viewUrl + "\n current url: " + data);
                        shareHelper.shareToWeixin(data, param.title, shareIcon, null == param.detail ? "" : param.detail, toFriendCircle);
                    }

                });
    }

    private void initRecyclerView() {
        // The handler wraps refreshLayout and provides the RecyclerView, so recyclerView can only
        // be read after it is built.
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(true);
        // Only refresh is enabled; load-more and auto refresh are off, which leaves the first load
        // to onResume.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setOnRefreshListener(this);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a row divider through DividerDecoration with the argument 1.
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
    }

    @Override
    public void onRefresh() {
        loadLiveList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_create_new_live) {
            // Opens the editor in CREATE_LIVE mode with no item; the new live appears when
            // onResume reloads the list.
            LiveEditActivity.start(this, LiveEditActivity.EditType.CREATE_LIVE, null);
        }
    }
}
