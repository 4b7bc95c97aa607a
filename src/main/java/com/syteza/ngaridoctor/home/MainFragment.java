/*
 * Builds and drives the doctor app's home screen: a five-column grid of feature shortcuts, a
 * banner carousel, a certification status strip, a business-settings overlay and a prompt to
 * enable notifications. Most taps go to other screens through ARouter paths. The shortcut list
 * comes from a server call, and the hard-coded defaults are used instead when that call fails or
 * returns nothing; either way mainActions and secondaryActions are filled and the grid is redrawn
 * by renderActions. Views are looked up in onViewCreated and onActivityCreated, before the first
 * requests start, because the network callbacks write to those fields. The doctor record in
 * AppSession is read throughout and is replaced on every resume. EventBus and AppEventBus
 * subscriptions bring organ changes, shortcut-list changes and appointment selections back into
 * the fragment.
 */
package com.syteza.ngaridoctor.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.DoctorAppModule;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.action.DoctorCertificateRequest;
import com.syteza.ngaridoctor.event.ActionItemArranger;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.DoctorStatusChange;
import com.syteza.ngaridoctor.event.InformOrganChangeEvent;
import com.syteza.ngaridoctor.event.InquireGuideDocStauts;
import com.syteza.ngaridoctor.event.PageIndex;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.home.data.HomeBussItem;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.DoctorService_auditPrescriptionOrNotrRequest;
import com.syteza.ngaridoctor.http.request.FindBannerByDoctorId;
import com.syteza.ngaridoctor.http.request.HasBusOpen;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.other.ServiceCallDialogs;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavigator;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.publicmodule.filing.FilingTypes;
import com.syteza.ngaridoctor.publicmodule.permission.RecipePermissionUtil;
import com.syteza.ngaridoctor.publicmodule.qrcode.AllQrCodeActivity;
import com.syteza.ngaridoctor.qrcode.CaptureActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.PermissionHelper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.tortalix.business.support.deptspatient.RouterHelper;
import com.tortalix.business.support.deptspatient.init.EnvironmentHelper;
import com.tortalix.business.support.deptspatient.init.InitListener;
import com.yanzhenjie.permission.AndPermission;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.MobileCheckResponse;
import eh.entity.msg.Banner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list hooks inherited from SysListFragment return null here. The visible content comes from
 * views this class inflates and fills itself, while the base class still handles paging calls,
 * refresh and the hint view.
 */
public class MainFragment extends SysListFragment<HomeBussItem> {


    /**
     * Set to 4 or 1 by actionMenuListener before it opens the selection screen.
     * navigateAppointSource reads it later when a doctor is picked: 4 leads to the
     * appointment-source route, and any other value, including the initial 0, leads to the
     * transfer-date route.
     */
    private  int sourceType;
    StickyNavLayout stickyNav;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast, because the current time minus 0 is far above 2000.
     */
    long lastBackPressTime;
    View actionBar;
    TextView titleView;
    PtrFrameLayout refreshLayout;
    /**
     * Created again on every start-business tap in onClick. onBackBtnPressed dismisses it while it
     * is showing instead of starting the exit sequence.
     */
    HomeMenuPopup actionMenu;
    ImageView scanButton;
    ImageView emptyImage;
    FrameLayout recyclerContainer;
    TextView bussCountView;
    TextView certificateText;
    LinearLayout certificateLayout;
    /**
     * Inflated once, on the first bus-status result, and kept after that. It is attached to
     * recyclerContainer only while the doctor's status is 1, and removeSettingView detaches it
     * again on an empty load.
     */
    ViewGroup settingView;


    /**
     * Inflated without a parent in onActivityCreated. Only its visibility is switched here, and
     * bussCountView is looked up inside it.
     */
    private View headerView;
    GridLayout gridContainer;
    BGABanner bannerView;


    /**
     * checkUncheckRecipe returns at once while this is null.
     */
    ActionItemArranger actionData;

    @Override
    public boolean isDividerEnabled() {
        return false;
    }

    @Override
    public View getLayout() {
        return null;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_main;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean isPageable() {
        return true;
    }
    @Override
    public BaseRecyclerViewAdapter<HomeBussItem> createAdapter(List<HomeBussItem> items) {
        return null;
    }

    @Override
    protected BaseRequest createRequest(int pageIndex) {
        return null;
    }

    @Override
    public List<HomeBussItem> parseList2(Object response) {
        return null;
    }

    /**
     * Last state reported by StickyNavLayout. onStateChanged turns the refresh handler on only for
     * state 1, and the initial value is also 1.
     */
    int stickyState = 1;

    @Override
    public void bindHintView(HintViewFramelayout hintViewFramelayout) {
        refreshPage();
    }

    /**
     * Puts the page into its loading layout: pull-to-refresh on, header hidden, bus status
     * requested, sticky scrolling locked and scrolled to the top. onLoadEmpty undoes the header
     * and sticky-nav parts.
     */
    private void refreshPage() {
        refreshLayout.setEnabled(true);
        setHeaderVisible(false);
        loadBusStatus();
        stickyNav.setEnabled(false);
        stickyNav.scrollToTop();
    }

    /**
     * Asks the server whether the doctor has business open and shows or hides the settings overlay
     * from the plain-string result. A failed request changes nothing.
     */
    private void loadBusStatus() {
        HasBusOpen request = new HasBusOpen();
        request.doctorId = AppSession.doctorId;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                // The result can arrive after the fragment has lost its activity. Returning here
                // keeps getActivity() and the views from being used then.
                if (!isContextEnable()) {
                    return;
                }
                if (settingView == null) {
                    // recyclerContainer is passed only so the XML layout params are applied.
                    // Because attachToRoot is false, the view still has to be added by hand below.
                    settingView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_mainfragment_setting, recyclerContainer, false);
                    ImageView backImageView = (ImageView) settingView.findViewById(R.id.iv_back_main);
                    if (AppKey.getKey() == AppKey.APP_ZLYS) {
                        backImageView.setImageResource(R.drawable.black_main_zlys);
                    }
                    // Registers the overlay's settings button so its taps reach onClick, which
                    // sends tv_BussSetting to BussSettingService.
                    setClickableItems(new View[]{settingView.findViewById(R.id.tv_BussSetting)});

                    // Only a doctor with status 1 gets the overlay attached. For any other status
                    // it stays inflated but has no parent.
                    if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getStatus() == 1)
                        recyclerContainer.addView(settingView);
                }
                // Puts the overlay back after removeSettingView detached it on an earlier empty
                // load. On the very first result with status 1 it already has a parent from the
                // block above, so it is not added twice (a second addView of a view that has a
                // parent throws IllegalStateException).
                if (settingView.getParent() == null) {
                    if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getStatus() == 1)
                        recyclerContainer.addView(settingView);
                }
                // Only the exact string "false" hides the overlay's first child. Any other result,
                // including null or "true", shows it. The visibility is set even while the overlay
                // is detached, so it is already right if it is attached later.
                if ("false".equals(result)) {
                    settingView.getChildAt(0).setVisibility(View.GONE);
                } else {
                    settingView.getChildAt(0).setVisibility(View.VISIBLE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    /**
     * Checks both for null and for the current parent, so calling it before the first inflation or
     * calling it twice does nothing.
     */
    private void removeSettingView() {
        if (settingView != null && settingView.getParent() == recyclerContainer) {
            recyclerContainer.removeView(settingView);
        }
    }


    @Override
    protected void onLoadEmpty() {
        setHeaderVisible(true);
        removeSettingView();
        refreshLayout.setEnabled(true);
        stickyNav.setEnabled(true);

    }

    @Override
    public RefreshHandler createRefreshHandler() {
        return new RefreshHandler(getActivity(), refreshLayout, recyclerView);
    }

    @Override
    public void resetPageOffset() {
        super.resetPageOffset();
        refreshLayout.setEnabled(false);
        EventBus.getDefault().post(new MessageListActivity.RefreshEvent());
        refreshHandler.getHintView().hide();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        onLoadEmpty();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // refreshLayout and recyclerView are assigned here because createRefreshHandler and the
        // scroll listener read both fields. They are set before initRefreshView is called.
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (PtrFrameLayout) findView(com.hyphenate.easeui.R.id.material_style_ptr_frame);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerview);
        initRefreshView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These three ids send their taps to onClick.
        setClickableItems(new int[]{R.id.action_start_buss, R.id.iv_scan, R.id.iv_Show_Qr});
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null root, so the layout_ attributes on the XML root element are not
        // applied to the header.
        headerView = inflater.inflate(R.layout.fragment_main_recyclerview_header, null);
        recyclerContainer = (FrameLayout) findView(R.id.recyclerview_container);
        bannerView = (BGABanner) findView(R.id.banner_layout);
        actionBar = findView(R.id.actionbar);
        scanButton = (ImageView) findViewById(R.id.iv_scan);
        emptyImage = (ImageView) findViewById(com.tortalix.common.doctor.R.id.iv_empty);
        stickyNav = (StickyNavLayout) findView(R.id.mStickyNavLayout);
        stickyNav.setMaxTopTranslationYRate(0f);
        titleView = (TextView) findView(com.tortalix.common.doctor.R.id.tv_title);
        certificateText = (TextView) findView(R.id.tv_certificate);
        certificateLayout = (LinearLayout) findView(R.id.ll_certificate);
        bussCountView = (TextView) headerView.findViewById(R.id.tv_header_buss_count);
        // When the device shows a software navigation bar, the empty-state image height is set to
        // the space_210 dimension.
        if (hasNavigationBar()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(com.hyphenate.easeui.R.dimen.space_210);
            emptyImage.setLayoutParams(layoutParams);
        }
        // The bar gets a plain colour so that getBackground returns a ColorDrawable; the cast on
        // the next line and the one in onScroll depend on that. The bar and the title start fully
        // transparent and the scroll listener fades them in.
        actionBar.setBackgroundColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_titlebarColor));
        ((ColorDrawable) actionBar.getBackground()).setAlpha(0);
        titleView.setAlpha(0f);
        actionBar.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                stickyNav.scrollToTop();
            }
        });
        // From Lollipop on, the bar is made taller by the status bar height and padded down by the
        // same amount. For example, a 24 px status bar and a 48 px top bar give a 72 px bar with
        // 24 px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.getStatusBarHeight(mActivity) +
                    (int) getResources().getDimension(com.hyphenate.easeui.R.dimen.top_bar_height)));
            actionBar.setPadding(0, DensityUtils.getStatusBarHeight(mActivity), 0, 0);
        }

        stickyNav.setOnScollListener(new StickyNavLayout.OnScrollListener() {

            @Override
            public void onScroll(float scrollYRate, int totalScrollY, int scrollY) {
                ColorDrawable colorDrawable = (ColorDrawable) actionBar.getBackground();
                colorDrawable.setAlpha((int) (255 * scrollYRate * 0.9f));
                actionBar.setBackground(colorDrawable);
                titleView.setAlpha(scrollYRate);
                // Pull-to-refresh is enabled only while the sticky layout is scrolled all the way
                // to the top, so a pull starts a refresh only from that position.
                if (totalScrollY == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

            }

            @Override
            public void onStateChanged(int state) {
                // The stored state feeds stickyState, and the refresh handler is turned on only
                // for state 1.
                stickyState = state;
                if(stickyState == 1){
                    refreshHandler.setRefreshEnabled(true);
                }else{
                    refreshHandler.setRefreshEnabled(false);
                }
                LogUtils.e(state + "  onStateChanged " + state);
            }
        });

        // gridContainer has to be found before the shortcut request can call renderActions.
        // initBannerAndNotify also requests the first page.
        initGridContainer();
        initBannerAndNotify();
        loadScratchableActions();

    }

    /**
     * Fetches the mobile ward-round connection settings for the doctor's organ. When IP, port and
     * job number are all non-empty it sets up that environment; when any of them is empty it shows
     * the service call dialog. A null response or an error does nothing.
     */
    private void checkMobileCheck() {
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        HttpClient.getInstance().create(MainHttpService.class).getMobileCheckByOrganIdAndDoctorId(doctor.organ, doctor.getDoctorId())
                .compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                onMobileCheckLoaded((MobileCheckResponse) o);
            }

            public void onMobileCheckLoaded(MobileCheckResponse mobileCheck) {
                if (mobileCheck != null) {
                    String mobileCheckIp = mobileCheck.mobileCheckIp;
                    String mobileCheckPort = mobileCheck.mobileCheckPort;
                    String jobNumber = mobileCheck.jobNumber;
                    if (!StringUtils.isEmpty(mobileCheckIp) && !StringUtils.isEmpty(mobileCheckPort) && !StringUtils.isEmpty(jobNumber)) {
                        initMobileRound(mobileCheckIp, mobileCheckPort, jobNumber);
                    } else {
                        ServiceCallDialogs.showCallDialog(getActivity());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Server shortcut list left after entries with an empty boxLink are removed. renderActions
     * draws mainActions, while secondaryActions is only handed to MoreFunctionActivity with the
     * "-1" shortcut.
     */
    private ArrayList<ActionItem> serverActions = new ArrayList<>();
    private ArrayList<ActionItem> mainActions = new ArrayList<>();
    private ArrayList<ActionItem> secondaryActions = new ArrayList<>();

    /**
     * Fallback shortcut set used when the server call fails or returns an empty list. The third
     * constructor arguments use the same numbers as the case labels in itemClickListener's switch,
     * and "-1" is the more-functions entry.
     */
    private void buildDefaultActions() {
        mainActions.clear();
        secondaryActions.clear();
        mainActions.add(new ActionItem("咨询", R.drawable.ic_main_action_inquire, "0"));
        mainActions.add(new ActionItem("预约", R.drawable.ic_main_action_appoint, "1"));
        mainActions.add(new ActionItem("转诊", R.drawable.ic_main_action_transfer, "2"));
        mainActions.add(new ActionItem("会诊", R.drawable.ic_main_action_consult, "3"));
        mainActions.add(new ActionItem("云门诊", R.drawable.ic_main_action_cloud_clinic, "4"));
        mainActions.add(new ActionItem("检验检查", R.drawable.ic_main_action_examination, "7"));
        // A userType of 5 gets prescription review ("9") instead of electronic prescription ("8").
        // refresh, openRecipe and checkUncheckRecipe use the same userType test.
        if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
            mainActions.add(new ActionItem("处方审核", R.drawable.ic_main_action_pharmacistaudit, "9"));
        } else {
            mainActions.add(new ActionItem("电子处方", R.drawable.ic_main_action_electronic, "8"));
        }
        mainActions.add(new ActionItem("名医live", com.hyphenate.easeui.R.drawable.doctor_live, "27"));
        mainActions.add(new ActionItem("更多", com.hyphenate.easeui.R.drawable.doctor_live, "-1"));


        // The secondary items are not drawn in the grid; they reach the screen only through
        // MoreFunctionActivity.
        secondaryActions.add(new ActionItem("随访", R.drawable.ic_main_action_followup, "11"));
        secondaryActions.add(new ActionItem("视频教学", R.drawable.ic_main_action_video, "14"));
        secondaryActions.add(new ActionItem("线下课程", R.drawable.ic_main_action_default, "28"));
        secondaryActions.add(new ActionItem("云杉直播", R.drawable.ic_main_action_live, "16"));
        secondaryActions.add(new ActionItem("服务包", R.drawable.ic_main_action_default, "31"));

        renderActions(mainActions);


    }


    private void loadScratchableActions() {
        // Sends an empty JSON array body. A CommoList event calls this again to reload the grid.
        RequestBody json = RequestBody.create(DoctorAppModule.JSON_MEDIA_TYPE, "[]");
        HttpClient.getInstance().create(MainHttpService.class).getScratchableOfDoctorSelf(json).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // On any request error the hard-coded set is shown instead.
                buildDefaultActions();
            }

            @Override
            public void onNext(Object o) {
                onActionsLoaded((ArrayList<ActionItem>) o);
            }

            // serverActions becomes the response list itself, so entries are removed from it in
            // place. After a removal the index steps back one, so the entry that moved into that
            // slot is checked too. For example, with [a(empty link), b(empty link), c], a is
            // removed, i goes back to -1 and then 0, b is removed there, and only c is left. If
            // every entry is filtered out, the empty list still goes to the arranger and the
            // defaults are not used.
            public void onActionsLoaded(ArrayList<ActionItem> actions) {
                if (CollectionUtils.isNotEmpty(actions)) {
                    serverActions = actions;
                    for (int i = 0; i < serverActions.size(); i++) {
                        if (StringUtils.isEmpty(serverActions.get(i).boxLink)) {
                            serverActions.remove(i);
                            i--;
                        }
                    }
                    // Both lists are cleared first so nothing from an earlier load or from the
                    // defaults is left in them before arrangeActions gets them.
                    mainActions.clear();
                    secondaryActions.clear();
                    ActionItemArranger.arrangeActions(serverActions, mainActions, secondaryActions);
                    renderActions(mainActions);
                } else {
                    buildDefaultActions();
                }
            }
        });
    }

    /**
     * Posting sticky means a DoctorStatusChange subscriber that registers later still receives the
     * latest status. Statuses -1 and 0 show a prompt to certify that opens the certificate route.
     * Status 3 (rejected) and status 2 (under review) open the read-only certificate view. Status
     * 1 and any other value hide the strip. The click listener is set only when the strip becomes
     * visible.
     */
    private void updateCertificateStatus() {
        int status = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().status;
        EventBus.getDefault().postSticky(new DoctorStatusChange(status));
        if (status == -1 || status == 0) {
            certificateLayout.setVisibility(View.VISIBLE);
            certificateText.setText("马上认证");
            certificateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/user/certificate").navigation(getActivity());
                }
            });
        } else if (status == 3) {
            certificateLayout.setVisibility(View.VISIBLE);
            certificateText.setText("审核不通过");
            certificateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/user/certificatelook").navigation(getActivity());
                }
            });

        } else if (status == 2) {
            certificateText.setText("资料审核中");
            certificateLayout.setVisibility(View.VISIBLE);
            certificateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/user/certificatelook").navigation(getActivity());
                }
            });

        } else if (status == 1) {
            certificateLayout.setVisibility(View.GONE);
        } else {
            certificateLayout.setVisibility(View.GONE);

        }

    }

    @Override
    public void onAttach(Context context) {
        // registerSticky also delivers the latest sticky event of each type this class handles
        // right away. EventBus throws if the same subscriber is registered twice, so the exception
        // is caught and printed instead of crashing.
        super.onAttach(context);
        try {
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both AppEventBus subscriptions last until DETACH, so each attach sets them up fresh
        // without stacking old ones. A picked doctor leads to navigateAppointSource, and a picked
        // appointment source leads to openAppointSubmit.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                navigateAppointSource(doctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));


        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent source) {
                openAppointSubmit(source);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));

    }

    private void navigateAppointSource(Doctor doctor) {
        // sourceType 4 means the menu's first entry started this flow, so the doctor and the
        // integer 4 go to the appointment-source picker. Any other value opens the transfer-date
        // screen with the doctor and the host activity's class name.
        if (sourceType == 4) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor).withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
        } else {
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("doctor", doctor)
                    .withString("clearTopClassName", getActivity().getClass().getName())
                    .navigation(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDoctorInfo();
        bannerView.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerView.stopAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    private void initGridContainer() {
        gridContainer = (GridLayout) findView(R.id.mGridContainer);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
            checkUncheckRecipe();
        }
    }

    /**
     * Loads the banners, sets the title and requests the first page, in that order.
     */
    private void initBannerAndNotify() {
        loadBanners();
        updateTitle();
        loadNextPage();
    }
    private void loadBanners() {
        FindBannerByDoctorId request = new FindBannerByDoctorId();
        request.doctorId = AppSession.doctorId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // Results are ignored when they are null or when the fragment is no longer
                // attached. The cast expects a list of Banner.
                if (serializable != null && isContextEnable()) {
                    List<Banner> nbanners = (List<Banner>) serializable;
                    setBanners(nbanners);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    private void setBanners(List<Banner> nbanners) {
        // Autoplay is on only for two or more banners, so a null list, an empty list or a single
        // banner stays still.
        if (nbanners != null && nbanners.size() > 1) {
            bannerView.setAutoPlayAble(true);
        } else {
            bannerView.setAutoPlayAble(false);
        }
        bannerView.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                // The image URL is Config.pushHost followed by the banner's photo path. The same
                // empty-banner drawable is shown while loading and on error.
                Glide.with(getActivity())
                        .load(Config.pushHost + model.getPhoto())
                        .placeholder(R.drawable.back_main_banner_empty)
                        .error(R.drawable.back_main_banner_empty)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemView);

            }
        });

        bannerView.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                // A banner with no link does nothing and records no analytics event.
                if (StringUtils.isEmpty(model.getLink()))
                    return;
                Analytics.onEvent(getActivity(), "NRD_HomePage_ClickBanner");
                // Links containing the "alipays:" scheme go to the system as ACTION_VIEW. If no
                // installed app can handle them, startActivity throws and the toast says the
                // required client is not installed. All other links open in WebViewActivity with
                // the banner name as the title.
                if (model.getLink().contains("alipays:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(model.getLink()));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show("您还未安装支付宝客户端");
                    }
                } else {
                    WebViewActivity.start(getActivity(), model.getLink(), model.getBannerName());
                }
            }
        });

        bannerView.setData(nbanners, null);
    }



    /**
     * EventBus calls this on the main thread after an organ change, so the title shows the new
     * cloud name.
     */
    public void onEventMainThread(InformOrganChangeEvent event) {
        updateTitle();
    }
    /**
     * Builds "<cloud name> | <doctor name>". When organConfig is missing or has an empty cloud
     * name, an app-specific string chosen by AppKey is used instead.
     */
    private void updateTitle() {
        StringBuilder sb = new StringBuilder();
        if (AppSession.getInstance().organConfig != null && !StringUtils.isEmpty(AppSession.getInstance().organConfig.getCloudName())) {
            sb.append(AppSession.getInstance().organConfig.getCloudName());
        } else {
            if (AppKey.isZlys()) {
                sb.append(getString(R.string.zheliyisheng));
            } else {
                sb.append(getString(R.string.naliyisheng));
            }
        }
        sb.append(" | ").append(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName());
        titleView.setText(sb.toString());
    }

    /**
     * Clickable span that dials Config.servicePhone. It is drawn as blue text on a white
     * background and holds the Activity it was given.
     */
    public static class RecipeAuthSpan extends ClickableSpan {

        private final Activity activity;

        public RecipeAuthSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            LogUtils.e("adaffdasfa");
            AppUtils.callPhone(activity, Config.servicePhone);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(activity, R.color.textColorBlue));
            ds.bgColor = ContextCompat.getColor(activity, net.belrerix.pki.cloudkey.R.color.white);
        }
    }

    private void initMobileRound(String mobileCheckIp, String mobileCheckPort, String jobNumber) {
        EnvironmentHelper helper = new EnvironmentHelper(getActivity(), new InitListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                RouterHelper.goToPatientList(getActivity());
                LogUtils.i("MainFragment:移动查房初始化成功");
            }

            @Override
            public void onFailure(String s) {
                LogUtils.i("MainFragment:移动查房初始化失败");
            }

            @Override
            public void onFinish() {

            }
        });

        helper.setHost(getActivity(), "http://" + mobileCheckIp, mobileCheckPort);
        helper.doInit(jobNumber);
    }

    /**
     * Static so it can be called with any hosting activity. It returns at once when the activity
     * is null or no longer active, and the cast assumes a SysFragmentActivity. Pharmacists
     * (userType 5) go through a server permission check first; everyone else opens
     * AddRecipeService's screen, if that service is registered.
     */
    public static void openRecipe(final Activity activity, @Nullable final Integer recipeId) {
        if (activity == null || !((SysFragmentActivity) activity).isActive()) {
            return;
        }
        if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
            DoctorService_auditPrescriptionOrNotrRequest request = new DoctorService_auditPrescriptionOrNotrRequest();
            // parseInt throws NumberFormatException if AppSession.doctorId is not numeric.
            request.doctorid = Integer.parseInt(AppSession.doctorId);
            RequestHelper.request(request, new RequestHelper.StringCallback() {
                @Override
                public void onResult(String result) {
                    // The response arrives later, so the activity is checked again before any UI
                    // is opened from it.
                    if (activity == null || !((SysFragmentActivity) activity).isActive()) {
                        return;
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // getBoolean throws JSONException when "result" is missing or not a
                        // boolean. It is caught below and nothing is shown.
                        boolean resultCode = jsonObj.getBoolean("result");
                        if (resultCode) {
                            // The URL is certPath?un=<mobile>&psd=<encoded password, or empty when
                            // null>&accessToken=<encoded token>. Only the password and token are
                            // URI-encoded.
                            StringBuilder builder = new StringBuilder();
                            builder.append(Config.certPath).
                                    append("?un=").append(LoginManager.getInstance().getMobile()).
                                    append("&psd=").append(Uri.encode(LoginManager.getInstance().getPassword() == null ? "" : LoginManager.getInstance().getPassword())).
                                    append("&accessToken=").append(Uri.encode(LoginManager.getInstance().getAccessToken2()));

                            String url;
                            // With a recipe id, the detail parameters are added; for example, id
                            // 42 appends "&type=wapRecipeDetail&recipeId=42". With null, the base
                            // URL opens the list.
                            if (recipeId != null){
                                url = builder.append("&type=wapRecipeDetail&recipeId=").append(String.valueOf(recipeId)).toString();
                            } else {
                                url = builder.toString();
                            }

                            ARouter.getInstance().build("/recipe/medicine").withString("url", url).withString("title", activity.getResources().getString(R.string.home_icon8_2)).navigation(activity);
                        } else {
                            CustomDialog.Builder alertBuilder = new CustomDialog.Builder(activity);
                            // The message is the no-authority text, a newline and the service
                            // phone. The span starts one character past the text, after the
                            // newline, and runs to the end, so only the phone number can be
                            // tapped. For example, with a 10-character text the span covers 11 up
                            // to the end.
                            String tips = activity.getResources().getString(R.string.addrecipe_no_authority) + "\n" + Config.servicePhone;
                            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
                            builder.setSpan(new RecipeAuthSpan(activity), activity.getResources().getString(R.string.addrecipe_no_authority).length() + 1, tips.length(), 0);
                            alertBuilder.setMessage(builder);
                            alertBuilder.setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Not cancelable, so only the confirm button closes the dialog.
                            alertBuilder.setCancelable(false);
                            CustomDialog dialog = alertBuilder.create();
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String msg) {
                    // A failed request shows the server's message as a toast.
                    ToastUtil.show(msg);
                }
            });
        } else {
            AddRecipeService moduleService = ARouter.getInstance().navigation(AddRecipeService.class);
            if (moduleService != null) {
                moduleService.startActivity(activity, false);
            }
        }
    }

    private void renderActions(ArrayList<ActionItem> actions) {
        // The grid is rebuilt from scratch with 5 columns each time. Each cell width is (screen
        // size − 10 dp) / 5, using the height on tablets and the width elsewhere. For example,
        // 1080 px wide at density 3 gives (1080 − 30) / 5 = 210 px.
        gridContainer.removeAllViews();
        gridContainer.setColumnCount(5);
        int dp = 10;
        LogUtils.w("Mainfragment pad"+ AppUtils.isPad(getActivity()));
        int itemMinWidth =(AppUtils.isPad(getActivity())?(DensityUtils.getScreenHeight()-DensityUtils.dp2px(dp))/gridContainer.getColumnCount():(DensityUtils.getScreenWidth()-DensityUtils.dp2px(dp))/gridContainer.getColumnCount());
        LogUtils.w("Mainfragment screen width:"+DensityUtils.getScreenWidth());
        LogUtils.w("Mainfragment screen height:"+DensityUtils.getScreenHeight());
        LogUtils.w("Mainfragment getColumnCount :"+gridContainer.getColumnCount());
        LogUtils.w("Mainfragment minWidth:"+itemMinWidth);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_main_action_default);
        // The intrinsic size of the default icon sets the bounds of remote icons, so downloaded
        // images draw at the same size as local ones.
        final int w = drawable.getIntrinsicWidth();
        LogUtils.w("Mainfragment getIntrinsicWidth:"+w);
        final int h = drawable.getIntrinsicHeight();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0, size = actions.size(); i < size; i++) {
            View actionItemView = inflater.inflate(R.layout.item_main_action, gridContainer, false);
            final TextView textView = (TextView) actionItemView.findViewById(R.id.tv_action);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            textView.setCompoundDrawablePadding(0);
            textView.setMinWidth(itemMinWidth);
            layoutParams.width = itemMinWidth;
            ActionItem action = actions.get(i);
            textView.setText(action.title);
            // The local icon resource is drawn first; a remote boxIcon replaces it once it has
            // loaded.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, action.icon, 0, 0);
            // itemClickListener reads the ActionItem back from this tag.
            textView.setTag(action);
            if (!TextUtils.isEmpty(action.boxIcon)) {
                // Loads with the application context, so the request is not tied to this
                // fragment's lifecycle. The icon URL is Config.pushHost plus boxIcon.
                Glide.with(AppBootstrap.getInstance().getAppContext())
                        .load(Config.pushHost + action.boxIcon)
                        .error(R.drawable.ic_main_action_default)
                        .placeholder(R.drawable.ic_main_action_default)
                        .centerCrop()
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                ((GlideDrawable)resource).setBounds(0, 0, w, h);
                                textView.setCompoundDrawables(null, (GlideDrawable)resource, null, null);
                            }
                        });
            }
            textView.setOnClickListener(itemClickListener);
            ImageView check = (ImageView) actionItemView.findViewById(R.id.iv_check);
            // The check badge shows isChecked, which checkUncheckRecipe sets for the "9" shortcut.
            if (action.isChecked) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }

            gridContainer.addView(actionItemView);
        }
    }

    /**
     * Dispatches on linkType. "2" opens boxLink as a web page, "5" looks up a dynamic link with
     * boxLink as the key, and null or "3" treats boxLink as a numeric id for the switch. Any other
     * linkType, a non-numeric id or an id with no case does nothing.
     */
    private InternalClickListener itemClickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            ActionItem actionItem = (ActionItem) v.getTag();
            if ("2".equals(actionItem.linkType)) {
                WebViewActivity.start(getActivity(), actionItem.boxLink, actionItem.title);
            } else if ("5".equals(actionItem.linkType)) {
                openDynamicLink(actionItem.boxLink);
            } else if (actionItem.linkType == null || "3".equals(actionItem.linkType)) {
                Integer id;
                try {
                    id = Integer.valueOf(actionItem.boxLink);
                } catch (NumberFormatException e) {
                    id = null;
                }
                if (id == null) {
                    return;
                }
                // Ids 0, 3, 4, 7, 8 and 27 open an intro web page instead of the feature when the
                // doctor's status is not 1. Ids 16, 20 and 21 use the checkCertificate gate
                // instead.
                switch (id) {
                    case 18:
                        ARouter.getInstance().build("/patient/doctorchars").navigation(getActivity());
                        break;
                    case 19:
                        ARouter.getInstance().build("/patient/departmentpatientlist").navigation(getActivity());
                        break;
                    case 0:
                        if (AppSession.doctor.getStatus() != 1) {
                            FunctionWebActivity.launch(getActivity(), "https://baseapi.health.example/ehealth-base/upload/6326193", "咨询服务功能介绍", MainIndex.INDEX_INQUERY);
                            return;
                        }
                        ARouter.getInstance().build("/inquire/main").navigation(getActivity());
                        break;
                    case 1:
                        ARouter.getInstance().build("/appoint/appointment").navigation(getActivity());
                        break;
                    case 2:
                    ARouter.getInstance().build("/transfer/transfer").withInt("type", 0).navigation(getActivity());
                    break;
                    case 3:
                        if (AppSession.doctor.getStatus() != 1) {
                            FunctionWebActivity.launch(getActivity(), "https://baseapi.health.example/ehealth-base/upload/5dc8fd776f67e74d2e953dd7", "会诊服务功能介绍", MainIndex.INDEX_MEETCLINIC);
                            return;
                        }
                        ARouter.getInstance().build("/consult/main").withInt("type", 0).navigation(getActivity());
                        break;
                    case 4:
                        if (AppSession.doctor.getStatus() != 1) {
                            FunctionWebActivity.launch(getActivity(), "https://baseapi.health.example/ehealth-base/upload/6338452", "云门诊服务功能介绍", MainIndex.INDEX_MEETCLINIC);
                            return;
                        }
                        openCloudClinic();
                        break;
                    case 5:
                        ARouter.getInstance().build("/patient/calendar").navigation(getContext());
                        break;
                    // Posts PageIndex(2) on EventBus instead of opening a route.
                    case 6:
                        EventBus.getDefault().post(new PageIndex(2));
                        break;
                    case 7:
                        if (AppSession.doctor.getStatus() != 1) {
                            FunctionWebActivity.launch(getActivity(), "https://baseapi.health.example/ehealth-base/upload/6326175", "检验检查服务功能介绍", MainIndex.INDEX_EXAMINATION);
                            return;
                        }
                        ExamNavigator.checkPermissionAndOpen((SysFragmentActivity) getActivity());
                        break;
                    case 8:
                        if (AppSession.doctor.getStatus() != 1) {
                            FunctionWebActivity.launch(getActivity(), "https://baseapi.health.example/ehealth-base/upload/6326149", "电子处方使用帮助", MainIndex.INDEX_ELECTRONIC);
                            return;
                        }
                        ARouter.getInstance().build("/recipe/eprescribing").navigation(getActivity());
                        break;
                    case 9:
                        openRecipe(getActivity(), null);
                        break;
                    case 10:
                        ARouter.getInstance().build("/patient/patientSignMessage").navigation(getActivity());
                        break;
                    case 11:
                        ARouter.getInstance().build("/patient/myfollowup").navigation(getActivity());
                        break;
                    case 12:
                        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
                        String profession = doctor.profession;
                        ARouter.getInstance()
                                .build("/article/selectarticle")
                                .withSerializable("professionCode", profession)
                                .withSerializable("bottomeType", BottomType.Share)
                                .navigation(getContext());
                        break;
                    case 13:
                        // An empty reportHost shows a please-wait toast and opens nothing.
                        if (TextUtils.isEmpty(Config.reportHost)) {
                            ToastUtil.show("正在加载，请稍后");
                            return;
                        }
                        WebViewActivity.start(getActivity(), Config.reportHost + "?doctorID=" + AppSession.doctorId, "胎心判读");
                        break;
                    case 14:
                        WebViewActivity.start(getActivity(), Config.signMode, getString(R.string.func_shipinjiaoxue_head_title));
                        break;
                    case 15:
                        // Config.cdnHost is built only when it is still null and both password and
                        // mobile are non-empty; after that it is reused on later taps. If it stays
                        // null, the tap does nothing.
                        String pas = null;
                        if (Config.cdnHost == null) {
                            if (LoginManager.getInstance().getPassword() != null) {
                                pas = LoginManager.getInstance().getPassword();
                            }
                            String mobile = LoginManager.getInstance().getMobile();
                            if (!StringUtils.isEmpty(pas) && !StringUtils.isEmpty(mobile)) {
                                StringBuffer sb = new StringBuffer(Config.certPath);
                                sb.append("tpnindex.html?");
                                sb.append("un=");
                                sb.append(mobile);
                                if (pas != null) {
                                    sb.append("&psd=");
                                    sb.append(Uri.encode(pas));
                                }
                                sb.append("&accessToken=").append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                                Config.cdnHost = sb.toString();
                            }

                        }
                        if (Config.cdnHost != null) {
                            WebViewActivity.start(getActivity(), Config.cdnHost, "TPN计算器");
                        }
                        break;
                    case 16:
                        if (!DoctorUiHelper.checkCertificate(getActivity())) {
                            return;
                        }
                        ARouter.getInstance().build("/live/all").navigation(getActivity());
                        break;
                    case 20:
                        if (!DoctorUiHelper.checkCertificate(getActivity())) {
                            return;
                        }
                        ARouter.getInstance().build("/hosappoint/hosappoint").navigation(getActivity());
                        break;
                    case 21:
                        if (!DoctorUiHelper.checkCertificate(getActivity())) {
                            return;
                        }
                        ARouter.getInstance().build("/audit/audit").navigation(getActivity());
                        break;
                    case 24:
                        ARouter.getInstance().build("/netclinic/main").navigation(getActivity());
                        break;
                    // Hands both current lists to MoreFunctionActivity.
                    case -1:
                        MoreFunctionActivity.launch(getActivity(), mainActions, secondaryActions);
                        break;
                    case 28:
                        //线下课程
                        ARouter.getInstance().build("/lightlive/line").navigation(getActivity());
                        break;
                    case 27:
                        if (AppSession.doctor.getStatus() != 1) {
                            FunctionWebActivity.launch(getActivity(), "https://baseapi.health.example/ehealth-base/upload/6326169", "名医Live服务功能说明", MainIndex.INDEX_ELECTRONIC);
                            return;
                        }
                        ARouter.getInstance().build("/lightlive/main").navigation(getActivity());
                        break;
                    case 29:
                        ARouter.getInstance().build("/consult/main_yj").withInt("type", 1).navigation(getActivity());
                        break;
                    case 30:
                        ARouter.getInstance().build("/consult/main_yj").withInt("type", 0).navigation(getActivity());
                        break;
                    case 40:
                        checkMobileCheck();
                        break;
                    case 31://服务包功能
                        ARouter.getInstance().build("/servicepack/orderlist").navigation(getActivity());
                        break;
                    case 32:
                        ARouter.getInstance().build("/remoteclinic/invoice_history").navigation(getActivity());
                        break;
                    case 33:
                        ARouter.getInstance().build("/consult/group_chat").navigation(getActivity());
                        break;
                    case 34:
                        ARouter.getInstance().build("/cqbdisease/main").navigation(getActivity());
                    break;
                }
            }
        }
    };




    /**
     * A CommoList event reloads the shortcut list from the server.
     */
    public void onEventMainThread(MoreFunctionActivity.CommoList commoList) {
        loadScratchableActions();
    }

    public void onEventMainThread(String event) {
        // Only the string event "isRefreshDoctorInfoMe" triggers a reload; any other string posted
        // on EventBus is ignored.
        if (event.equals("isRefreshDoctorInfoMe")) {
            refreshDoctorInfo();
        }
    }

    private void refreshDoctorInfo() {
        // Fetches the doctor by id and replaces the session doctor with the result. The current
        // department is copied onto the fetched record first, so it is kept. A parse failure is
        // printed and leaves the session unchanged, and a request failure is ignored.
        DoctorCertificateRequest request = new DoctorCertificateRequest(getActivity(), Integer.parseInt(AppSession.doctorId));
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                try {
                    GetByDoctorIdResponse getByDoctorIdResponse = Config.jsonMapper.readValue(response.result, GetByDoctorIdResponse.class);
                    Integer department = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().department;
                    getByDoctorIdResponse.getBody().doctor.setDepartment(department);
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(getByDoctorIdResponse.getBody().doctor);
                    // The strip is redrawn only after the new record is stored, because it reads
                    // status from the session.
                    updateCertificateStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {
            }
        });
        request.execute();
    }

    private void setHeaderVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the header keeps its space while it is hidden.
        if (visible) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.INVISIBLE);
        }
    }


    private void checkUncheckRecipe() {
        // Runs only when actionData is set and Config.ngariToken equals the given token. The
        // request is bound to DESTROY.
        if (actionData == null || !Config.ngariToken.equals("zjjgpt")) {
            return;
        }
        HttpClient.getInstance().create(MainHttpService.class).getUncheckRecipeFlag(AppSession.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                onFlagLoaded((Boolean) o);
            }

            public void onFlagLoaded(Boolean flag) {
                // A true flag with userType 5 checks every "9" item in actionData; anything else
                // unchecks them. The grid is then redrawn from mainActions.
                if (flag && AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
                    for (ActionItem item : actionData.actionItems) {
                        if ("9".equals(item.boxLink)) {
                            item.isChecked = true;
                        }
                    }
                } else {
                    for (ActionItem item : actionData.actionItems) {
                        if ("9".equals(item.boxLink)) {
                            item.isChecked = false;
                        }
                    }
                }
                renderActions(mainActions);
            }

            @Override
            public void onError(Throwable e) {

            }

        });
    }


    /**
     * Handles the start-business popup. Entries 0 and 1 set sourceType to 4 or 1 before opening
     * the selection screen with that value, so navigateAppointSource knows which flow to follow
     * later. Entry 2 opens a consultation request, 3 runs the examination filing check and 4 opens
     * prescriptions.
     */
    HomeMenuPopup.MenuSelectListener actionMenuListener = new HomeMenuPopup.MenuSelectListener() {
        @Override
        public void onMenuItemSelected(int pos) {
            Analytics.onEvent(getActivity(), "NRD_HomePage_ClickStart");
            switch (pos) {
                case 0:
                     sourceType = 4;
                    ARouter.getInstance().build("/select/main")
                            .withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
                    break;
                case 1:
                     sourceType = 1;
                    ARouter.getInstance().build("/select/main")
                            .withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
                    break;
                case 2:
                    ARouter.getInstance().build("/consult/request").navigation(getActivity());
                    break;
                case 3:
                    checkAndOpenExamination(FilingTypes.EXAMINATION);
                    break;
                case 4:
                    openRecipe(getActivity(), null);
                    break;
            }
        }


    };

    private void checkAndOpenExamination(int type) {
        // The hospital list opens only from the verified callback, with a null patient and a null
        // check request.
        RecipePermissionUtil.checkFiling(getActivity(), type, new RecipePermissionUtil.FilingCallback() {
            @Override
            public void onFilingVerified() {
                ARouter.getInstance().build("/examine/hospitallist").withSerializable("patient", (Serializable) null).withSerializable("checkRequest", (Serializable) null).navigation(getActivity());
            }
        });
    }


    public void openAppointSubmit(AppointSourceEvent source) {
        // The HomeActivity class name goes under the key "clearTopAcitivity", spelled exactly as
        // the receiver reads it.
        ARouter.getInstance()
                .build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", HomeActivity.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", source)
                .navigation(getActivity());
    }


    @Override
    public void onClick(View v) {
        // Every click registered by this fragment passes the certificate gate first, including the
        // business-settings button.
        if (!DoctorUiHelper.checkCertificate(getActivity())) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_scan) {
            openScanner();
        } else if (id == R.id.action_start_buss) {
            if (!DoctorUiHelper.checkCertificate(getActivity())) {
                return;
            }
            actionMenu = new HomeMenuPopup(getActivity(), AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType());
            actionMenu.setListener(actionMenuListener);
            actionMenu.show();
        } else if (id == R.id.tv_BussSetting) {
            BussSettingService moduleService = ARouter.getInstance().navigation(BussSettingService.class);
            if (moduleService != null) {
                moduleService.startActivity(getActivity(),Integer.parseInt(AppSession.doctorId));
            }
        } else if (id == R.id.iv_Show_Qr) {
            if (!DoctorUiHelper.checkCertificate(getActivity())) {
                return;
            }
            Analytics.onEvent(getActivity(), "NRD_HomePage_ClickCode");
            AllQrCodeActivity.start(getActivity());
        }
    }

    private void openScanner() {
        // Without camera permission it asks for it and, once granted, calls itself again so the
        // check passes and the scanner opens. A refusal shows a toast. The analytics event is
        // recorded only when the scanner actually opens.
        if (!DoctorUiHelper.checkCertificate(getActivity())) {
            return;
        }
        boolean hasPermission = AndPermission.hasPermission(this.getActivity(), new String[]{Manifest.permission.CAMERA});
        if(!hasPermission){
            PermissionHelper.request(Manifest.permission.CAMERA)
                    .with(getActivity()).callback(new PermissionHelper.Callback() {
                @Override
                public void call(Boolean granted) {
                    if(granted){
                        openScanner();
                    }else{
                        ToastUtil.show("拍照权限未获取，拍照功能无法使用");
                    }
                }
            }).start();
            return;
        }

        Analytics.onEvent(getActivity(), "NRD_HomePage_ClickScan");
        CaptureActivity.start(getActivity());
    }


    @Override
    public boolean onBackBtnPressed() {
        LogUtils.e("onBackBtnPressed");
        // Both paths return false. A showing popup is dismissed first; otherwise the two-press
        // exit check runs.
        if (actionMenu != null && actionMenu.isShowing()) {
            actionMenu.dismiss();
            return false;
        }

        exitApp();
        return false;

    }


    public void exitApp() {
        // Two presses within 2000 ms finish every activity. For example, presses at t and t+1500
        // exit, while presses at t and t+2500 show the toast again and restart the timer.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastUtil.show(getActivity(), com.hyphenate.easeui.R.string.try_again_to_exit_process, Config.shortDelay);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityNavigator.finishAll();
        }
    }

    public void onEventMainThread(InquireGuideDocStauts s){
    }


    /**
     * Starts from the framework's config_showNavigationBar boolean, and a zero id means that
     * resource is absent, giving false. The qemu.hw.mainkeys system property, read by reflection,
     * then overrides it: "1" means hardware keys and no bar, "0" forces a bar. Any other value or
     * a reflection failure keeps the resource value.
     */
    private boolean hasNavigationBar(){
        boolean hasNav = false;
        Resources resources = this.getActivity().getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {
        }
        return hasNav;
    }

    private void openDynamicLink(String key) {
        // Asks the server for the link stored under the key, with an empty second argument. The
        // "dynamicLink" field of the JSON reply opens in a web view titled bed appointment. The
        // loading dialog is dismissed on success and on error, and the request is bound to
        // DESTROY.
        HttpClient.getInstance().create(MainHttpService.class)
                .getDynamicLinkByKey(key, "")
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                onLinkLoaded((String) o);
            }

            public void onLinkLoaded(String response) {
                LoadingDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    WebViewActivity.start(getActivity(), jsonObject.getString("dynamicLink"), "床位预约");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

        });
    }

    private void openCloudClinic() {
        // Shows a loading dialog until the answer comes back. A true result means a shared-centre
        // doctor and opens the shared route; false opens the main route. The result is stored on
        // AppSession.doctor after navigating.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(MainHttpService.class)
                .isCloudClinicCenter(AppSession.doctor.doctorId, AppSession.doctor.organ)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                onCenterFlagLoaded((Boolean) o);
            }

            public void onCenterFlagLoaded(Boolean result) {
                LoadingDialog.dismiss();
                if (result) { //共建中心医生
                    ARouter.getInstance().build("/remoteclinic/shared").navigation();
                } else {
                    ARouter.getInstance().build("/remoteclinic/main").navigation();
                }
                AppSession.doctor.cloudClinicCenter = result;
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Long now = System.currentTimeMillis();
        LogUtils.w(PrefsWriter.getString("MainFragment","notifyopentag",""));
        // The saved dismissal time is read as text, with "0" as the default, so a banner that was
        // never dismissed counts as dismissed long ago.
        Long last = Long.parseLong(PrefsWriter.getString("MainFragment","notifyopentag","0"));
        double time =  now - last ;
        // Elapsed days are computed in double arithmetic, so fractions count. The banner stays
        // hidden while notifications are enabled or until more than 6 days have passed since it
        // was closed. For example, 6.5 days after closing, 6.5 <= 6 is false, so it shows again.
        if(isNotificationEnabled()||time / (60 * 60 *24* 1000) <= 6){
            findViewById(R.id.ll_notification).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_notification).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_open_notify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String model = Build.MODEL;
                    String version = Build.VERSION.RELEASE;
                    // The lowercased brand is compared with one vendor name. That vendor gets its
                    // own security screen and all other devices get the standard app settings.
                    String brand  = Build.BRAND.toLowerCase();
                    if (TextUtils.equals(brand, "meizu")) {
                        openMeizuSafeSettings();
                    } else {
                        openAppSettings();
                    }
                }
            });
            findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the close time, which keeps the banner hidden for the next 6 days.
                    PrefsWriter.put("MainFragment","notifyopentag", Long.valueOf(System.currentTimeMillis()));
                    findViewById(R.id.ll_notification).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * On API 9 and above it opens this package's application details screen as a new task. The
     * intent is returned as well as started.
     */
    private Intent openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivity(intent);
        return intent;
    }
    private void openMeizuSafeSettings() {
        // This vendor-specific action has no handler on other systems, so startActivity throws and
        // the standard app settings open instead.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", getActivity().getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppSettings();
        }
    }

    public boolean isNotificationEnabled(){
        // Asks NotificationManagerCompat whether this app's notifications are enabled. onStart
        // uses the answer to decide whether to show the prompt.
        return  NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
    }

}
