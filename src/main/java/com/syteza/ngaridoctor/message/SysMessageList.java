/*
 * Shows the system messages of one chat session as a paged list and, when a row is tapped, opens
 * the screen that matches the message's business type. start() packs a SessionAndMember into the
 * intent, and onCreate reads it back, sets the title and requests page one through
 * loadSessionDetails. That request's callback hands each page to updateList, which builds the
 * adapter on the first call and afterwards only notifies it. The adapter's bind code picks an icon
 * and badges from the first article's bussType, and its click handler switches on the same
 * bussType to ARouter routes, web pages or helpers. The helpers navigateToConsult,
 * checkAcceptConsult, openRecipe, openConsultDetail and openFollowupPlan first ask the server
 * before navigating. pageIndex is shared between each request and its callbacks, and the EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package com.syteza.ngaridoctor.message;

import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.LoadingHintView;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultAcceptRequest;
import com.syteza.ngaridoctor.home.MainFragment;
import com.syteza.ngaridoctor.http.model.CheckItem;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.ExaminationDateSource;
import com.syteza.ngaridoctor.http.request.CanAcceptConsult;
import com.syteza.ngaridoctor.http.request.DoctorService_auditPrescriptionOrNotrRequest;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.request.QuerySessionDetail;
import com.syteza.ngaridoctor.http.response.ConsultInfo;
import com.syteza.ngaridoctor.http.response.SessionDetailList;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.message.ConversationListManager;
import com.lidroid.xutils.http.ResponseInfo;
import com.ngari.fm.doctor.api.config.FmApiConfig;
import com.ngari.fm.doctor.ui.activity.FMWebActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;
import eh.entity.mpi.Patient;
import eh.entity.msg.Article;
import eh.entity.msg.SessionAndMember;
import eh.entity.msg.SessionDetail;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on SysFragmentActivity for mHintView, isActive() and bindUntilEvent, which the methods
 * below use for the action bar title, for late-callback guards and for ending Rx subscriptions
 * when the activity is destroyed.
 */
public class SysMessageList extends SysFragmentActivity {
    /**
     * Owns the RecyclerView and its content view, and runs the refresh and load-more listeners
     * that drive paging through loadSessionDetails.
     */
    RefreshHandler refreshHandler;
    RecyclerView recyclerView;
    /**
     * Row models backing the adapter; created lazily by updateList, passed to the adapter when it
     * is built, and afterwards changed in place before notifyDataSetChanged is called.
     */
    ArrayList<SessionDetail> sessionDetails;
    LoadingHintView loadingView;
    /**
     * Stays null until the first successful page arrives; updateList uses the null check to decide
     * between building the adapter and just notifying it.
     */
    BaseRecyclerViewAdapter<SessionDetail> adapter;
    /**
     * Read from the intent in onCreate. getSession() is dereferenced without a check in
     * loadSessionDetails, while getSessionMember() may be null and is checked at each use.
     */
    SessionAndMember sessionAndMember;
    /**
     * Page number the next request will send: it starts at 1, is incremented right after a request
     * is issued, is decremented again on failure and is reset to 1 by a refresh.
     */
    private int pageIndex = 1;

    /**
     * Launches the list for one session; the extra key must stay identical to the one onCreate
     * reads with getSerializableExtra.
     */
    public static void start(Context context, SessionAndMember sessionAndMember) {
        Intent mIntent = new Intent(context, SysMessageList.class);
        mIntent.putExtra("KEY_DATA_SERIALIZABLE", sessionAndMember);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in RecyclerView mode, so getRecyclerView() below returns the list
        // that the adapter is later attached to.
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
        // Pull-to-refresh and load-more both start disabled; load-more is switched on by
        // loadSessionDetails only after a page comes back non-empty, or after a failure so the
        // user can retry.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next response arrive while pageIndex is 2, which
                // updateList treats as a replace rather than an append.
                pageIndex = 1;
                loadSessionDetails();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No page arithmetic here: pageIndex already points at the next page because
                // loadSessionDetails increments it after each send.
                loadSessionDetails();
            }
        });
        setContentViewWithHintActionBar(refreshHandler.getContentView());

        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
        // Precondition: the activity must be started with this extra, as start() does, because
        // sessionAndMember is dereferenced below and in loadSessionDetails without a null check.
        sessionAndMember = (SessionAndMember) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        // Default title, replaced by the member's session name when a session member is present.
        mHintView.getActionBar().setTitle("系统消息");
        if (sessionAndMember.getSessionMember() != null) {
            mHintView.getActionBar().setTitle(sessionAndMember.getSessionMember().getSessionName());
        }
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.ngr_windowBackground));
        // Sends the request for page 1; pageIndex becomes 2 as soon as the request has been
        // issued.
        loadSessionDetails();
        // Registers the two onEventMainThread handlers below, which greenrobot EventBus calls on
        // the main thread for CheckItem and ExaminationDateSource events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the register call in onCreate, then drops any sticky Patient and
        // CheckRequest events so that later subscribers do not receive them.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(Patient.class);
        EventBus.getDefault().removeStickyEvent(CheckRequest.class);
    }

    /**
     * Builds a QuerySessionDetail for the current page and session (plus member id and type when a
     * member exists), then issues it. Paging state is kept only in pageIndex and in the load-more
     * switch on refreshHandler.
     */
    private void loadSessionDetails() {
        QuerySessionDetail req = new QuerySessionDetail();
        req.sessionId = sessionAndMember.getSession().getSessionId();
        if (sessionAndMember.getSessionMember() != null) {
            req.memberId = sessionAndMember.getSessionMember().getMemberId();
            req.memberType = sessionAndMember.getSessionMember().getMemberType();
        }
        req.page = pageIndex;
        // The success callback receives the page as a SessionDetailList, decides from its
        // emptiness whether more pages may exist, and passes it on to updateList.
        RequestHelper.request(req, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                SessionDetailList response = (SessionDetailList) serializable;
                // An empty page (or one that isNotEmpty rejects) turns load-more off, so paging
                // stops at the first empty page until a refresh or a failure turns it on again.
                if (!CollectionUtils.isNotEmpty(response))
                    refreshHandler.setLoadMoreEnabled(false);
                else {
                    refreshHandler.setLoadMoreEnabled(true);
                }
                // pageIndex was already incremented after the send, so page 1 is seen here as 2
                // and replaces the list. For example, onCreate sends page 1 and pageIndex becomes
                // 2, so this call replaces; the next load-more sends page 2 and pageIndex becomes
                // 3, so that call appends.
                updateList(pageIndex == 2 ? false : true, response);
                // Both indicators are ended because either a pull-to-refresh or a load-more may
                // have triggered this request.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errMsg) {
                // Undoes the increment made after sending, so the next load-more asks for the same
                // page again; load-more is re-enabled so the user can retry it.
                --pageIndex;
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.setLoadMoreEnabled(true);
            }
        });
        // Runs after the request has been issued, so the callbacks above see the page after the
        // one that was requested.
        ++pageIndex;
    }


    /**
     * Latest CheckItem delivered through EventBus, kept as activity state.
     */
    private CheckItem checkItem;

    /**
     * greenrobot EventBus calls this on the main thread for each posted CheckItem; the value
     * replaces any earlier one.
     */
    public void onEventMainThread(CheckItem checkItem) {
        this.checkItem = checkItem;
    }

    private ExaminationDateSource examinationDateSource;
    /**
     * Stores the latest ExaminationDateSource event in the same way, replacing any earlier one.
     */
    public void onEventMainThread(ExaminationDateSource examinationDateSource) {
        this.examinationDateSource = examinationDateSource;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // handleItemClick clears a row's unread flag on the model without redrawing; notifying
        // here makes the dot disappear when the user returns from the screen that the click
        // opened.
        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Merges one page into sessionDetails and flags rows as unread. The adapter and its click
     * handler are built only on the first call, and every later call just notifies the adapter.
     */
    private void updateList(boolean append, List<SessionDetail> response) {
        loadingView = new LoadingHintView(this, 9);
        if (sessionDetails == null) {
            sessionDetails = new ArrayList();
        }
        if (!append) {
            // Clears the rows for a replace (the first page after start or refresh); an append
            // keeps the existing rows and their unread flags.
            sessionDetails.clear();
        }
        // Index of the first new row, so that only the rows just added are considered for unread
        // marking.
        int origenSize = sessionDetails.size();
        sessionDetails.addAll(response);
        // Unread count comes from the session member, or is 0 when there is no member, in which
        // case no row gets a dot.
        int unread = sessionAndMember.getSessionMember() != null ? sessionAndMember.getSessionMember().getUnRead() : 0;
        // Flags only positions below the unread count. For example, with unread 3 and an empty
        // list, a page of 10 flags rows 0 to 2. Appending page 2 then starts at index 10, which is
        // already past 3, so nothing more is flagged.
        for (int i = origenSize; i < sessionDetails.size(); i++) {
            SessionDetail sessionDetail = sessionDetails.get(i);
            if (i < unread) {
                sessionDetail.setUnRead(true);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // On a first response with no rows, the empty view's action button is given a null
            // click listener.
            if (!CollectionUtils.isNotEmpty(sessionDetails)) {
                refreshHandler.getEmptyView().setOnActionClickListener((View.OnClickListener) null);
            }
            // The adapter is built once and reused. Its bind and click logic below both read only
            // the first article of each row's sessionMessage.
            adapter = new BaseRecyclerViewAdapter<SessionDetail>(sessionDetails, com.syteza.ngaridoctor.nnzhys.R.layout.item_sys_message) {

                @Override
                public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, SessionDetail item) {
                    return bindItem(holder, position, item);
                }

                // Fills the title, content, icon, unread dot, date and expert badge for one row.
                // It returns before touching the views when the row has no sessionMessage or no
                // article list.
                public ArrayList<Integer> bindItem(BaseRecyclerViewAdapter.VH holder, int position, SessionDetail item) {
                    TextView tv_title = (TextView) holder.getView(com.tortalix.common.doctor.R.id.tv_title);
                    TextView tv_date = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.tv_date);
                    TextView tv_content = (TextView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.tv_content);
                    ImageView ivFamous = (ImageView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.iv_famous);
                    if (item.sessionMessage == null) {

                        return null;
                    }
                    if (item.sessionMessage.getArticles() == null) {

                        return null;
                    }
                    // Only the first article is displayed, so the article list must contain at
                    // least one entry.
                    Article article = item.sessionMessage.getArticles().get(0);
                    ImageView iv_img = (ImageView) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.iv_img);
                    tv_title.setText(article.getTitle());
                    // When the content contains both markers, it is cut just before the last 注
                    // character. Because contains("注") has already matched, lastIndexOf is at
                    // least 0 and the substring covers everything that comes before that
                    // character.
                    if (article.getContent().contains("患者报到") && article.getContent().contains("注")) {
                        String content = "";
                        content = article.getContent();
                        try {
                            tv_content.setText(content.substring(0, content.lastIndexOf("注")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        tv_content.setText(article.getContent());
                    }
                    // Chooses the row icon from bussType; types not listed fall to icon_sys, and
                    // several types share one drawable. Some of these drawables come from the
                    // easeui R class rather than the app's R class.
                    int icon = 0;
                    switch (article.getBussType()) {
                        case 43:
                        case 42:
                        case 2:
                            icon = R.drawable.icon_consultation;
                            break;
                        case 11:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.qianyueicon;
                            break;
                        case 1:
                        case 8:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_transfer;
                            break;
                        // For bussType 3 an empty subBussType is replaced with "2" and written
                        // back into the article, so the badge check below and later binds see "2".
                        // Any value that is set must be numeric, because Integer.parseInt is
                        // applied to it.
                        case 3:
                            if (TextUtils.isEmpty(article.getSubBussType())) {
                                article.setSubBussType("2");
                            }
                            int subBussType = Integer.parseInt(article.getSubBussType());
                            switch (subBussType) {
                                case 1:
                                    icon = com.syteza.ngaridoctor.nnzhys.R.drawable.ic_main_item_callinquire;
                                    break;
                                case 2:
                                    icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_inquire;
                                    break;
                                case 4:
                                    icon = com.syteza.ngaridoctor.nnzhys.R.drawable.ic_main_item_onlinerenewalparty;
                                    break;
                                case 5:
                                    icon = com.syteza.ngaridoctor.nnzhys.R.drawable.ic_main_item_chatexpert;
                                    break;
                                default:
                                    icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_sys;
                            }
                            break;
                        case 5:
                        case 6:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_sys;
                            break;
                        case 36:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_hos_appoint;
                            break;
                        case 37:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_audit;
                            break;
                        case 4:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_appoint;
                            break;
                        case 7:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_appoint_check;
                            break;
                        case 47:
                            icon = R.drawable.icon_consultation;
                            break;
                        case 29:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_message_list_critical;
                            break;
                        case 35:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_sys;
                            break;
                        case 20:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.mind_icon;
                            break;
                        case 24:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_netclinic;
                            break;
                        case 32:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.ngr_main_icon_form;
                            break;
                        case 22:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.ic_message_cardiac;
                            break;
                        case 39:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_pjsx;
                            break;
                        default:
                            icon = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_sys;
                            break;
                    }
                    // The icon is set on every bind, so a recycled holder always shows the icon
                    // for its current row.
                    iv_img.setImageResource(icon);
                    View viewHintDot = (View) holder.getView(com.syteza.ngaridoctor.nnzhys.R.id.view_hint_dot);
                    // The dot follows the model's unread flag, which updateList sets and
                    // handleItemClick clears.
                    if (item.isUnRead()) {
                        viewHintDot.setVisibility(View.VISIBLE);
                    } else {
                        viewHintDot.setVisibility(View.GONE);
                    }
                    // Date text is derived from the row's postTime through
                    // DateUtils.formatRequestTime with no pattern passed.
                    tv_date.setText(DateUtils.formatRequestTime(item.getPostTime(), null));
                    // The expert badge shows only for bussType 3 with expert == 1 and subType 1, 2
                    // or 4. Every other combination sets it to GONE explicitly, because
                    // RecyclerView reuses holders and would otherwise keep a badge left visible by
                    // an earlier row.
                    if (article.getBussType() == 3) {
                        String subBussType = article.getSubBussType();
                        if (TextUtils.isEmpty(subBussType)) {
                            subBussType = "2";
                            article.setSubBussType(subBussType);
                        }
                        int subType = Integer.parseInt(subBussType);
                        if (article.getExpert() == 1) {
                            if (subType == 1 || subType == 2 || subType == 4) {
                                ivFamous.setVisibility(View.VISIBLE);
                            } else
                                ivFamous.setVisibility(View.GONE);
                        } else {
                            ivFamous.setVisibility(View.GONE);
                        }
                    }else {
                        ivFamous.setVisibility(View.GONE);
                    }
                    return null;
                }

            };
            // Row taps are routed by the first article's bussType; most cases navigate directly,
            // and a few go through a server call first.
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object item) {
                    handleItemClick(view, position, (SessionDetail) item);
                }

                // Uses the same null guards as bindItem, then clears the unread flag on the model
                // before dispatching. The dot itself is only redrawn when onResume notifies the
                // adapter.
                public void handleItemClick(View view, int position, SessionDetail item) {
                    if (item.sessionMessage == null) {
                        return;
                    }
                    if (item.sessionMessage.getArticles() == null) {
                        return;
                    }
                    item.setUnRead(false);
                    Article article = item.sessionMessage.getArticles().get(0);
                    int type = article.getBussType();
                    // Any bussType without a case reaches default and does nothing more than clear
                    // the unread flag.
                    switch (type) {
                        case 4: {
                            ARouter.getInstance().build("/appoint/appointorder").withInt("KEY_DATA_INTEGER", article.getBussId()).withBoolean("KEY_DATA_BOOLEN", true).navigation(getActivity());
                            break;
                        }
                        case 2: {
                            // Type 2 does not navigate directly: openConsultDetail first asks the
                            // server whether the item is charged and picks the route from the
                            // answer.
                            openConsultDetail(article);
                            break;
                        }
                        case 29: {
                            // Type 29 opens the article's URL in the in-app web view, using the
                            // article title as the page title.
                            WebViewActivity.start(getActivity(), article.getUrl(), article.getTitle());
                            break;
                        }
                        // Type 1 checks the nullable flag first. Flags 2 and 3 open the clinic
                        // patient list. Flag 0 opens the transfer detail with type 1, flag 1 opens
                        // it with type 2, and flag 4 opens it with type 2 and requestMpi set to
                        // "requestMpi". Each of these ends with break, so a null flag or any other
                        // value falls through to the title checks.
                        case 1: {
                            if (article.flag != null) {
                                if (article.flag == 2 || article.flag == 3) {
                                    ARouter.getInstance()
                                            .build("/transfer/clinicpatientfortransfer")
                                            .withInt("type", article.flag)
                                            .withString("num", String.valueOf(article.num))
                                            .navigation(getActivity());
                                    break;
                                }
                                if (article.flag == 0) {
                                    ARouter.getInstance()
                                            .build("/transfer/transferdetail")
                                            .withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false)
                                            .withString("requestMpi", "")
                                            .withSerializable("transferandpatient", null)
                                            .withInt("type", 1)
                                            .withBoolean("isteams", false)
                                            .withInt("transfertype", 1)
                                            .navigation(getActivity());
                                    break;
                                }
                                if (article.flag == 1) {
                                    ARouter.getInstance()
                                            .build("/transfer/transferdetail")
                                            .withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false)
                                            .withString("requestMpi", "")
                                            .withSerializable("transferandpatient", null)
                                            .withInt("type", 2)
                                            .withBoolean("isteams", false)
                                            .withInt("transfertype", 1)
                                            .navigation(getActivity());
                                    break;
                                }
                                if (article.flag == 4) {
                                    ARouter.getInstance()
                                            .build("/transfer/transferdetail")
                                            .withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false)
                                            .withString("requestMpi", "requestMpi")
                                            .withSerializable("transferandpatient", null)
                                            .withInt("type", 2)
                                            .withBoolean("isteams", false)
                                            .withInt("transfertype", 1)
                                            .navigation(getActivity());
                                    break;
                                }
                            }
                            // The title checks are tried in order and the first match wins; a
                            // title that matches none opens the detail with type 1. For example, a
                            // null flag and a title containing 特需预约 open the detail with type 2
                            // and requestMpi "requestMpi".
                            if (article.getTitle().contains("待处理特需预约申请提醒") || article.getTitle().contains("特需预约") || article.getTitle().contains("个性化门诊")) {
                                ARouter.getInstance()
                                        .build("/transfer/transferdetail")
                                        .withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false)
                                        .withString("requestMpi", "requestMpi")
                                        .withSerializable("transferandpatient", null)
                                        .withInt("type", 2)
                                        .withBoolean("isteams", false)
                                        .withInt("transfertype", 1)
                                        .navigation(getActivity());
                            } else if (article.getTitle().contains("转诊审核消息提醒")) {
                                ARouter.getInstance()
                                        .build("/transfer/transferdetail")
                                        .withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false)
                                        .withString("requestMpi", "")
                                        .withSerializable("transferandpatient", null)
                                        .withInt("type", 2)
                                        .withBoolean("isteams", false)
                                        .withInt("transfertype", 1)
                                        .navigation(getActivity());
                            } else if (article.getTitle().contains("转诊申请消息") || article.getContent().contains("转诊提醒")) {
                                ARouter.getInstance()
                                        .build("/transfer/transferdetail")
                                        .withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false)
                                        .withString("requestMpi", "")
                                        .withSerializable("transferandpatient", null)
                                        .withInt("type", 2)
                                        .withBoolean("isteams", false)
                                        .withInt("transfertype", 1)
                                        .navigation(getActivity());
                            } else if (article.getTitle().contains("转诊取消提醒")) {
                                // flag is an object type, so it is null-checked before the
                                // comparison with 0; a null flag takes the type 2 route.
                                if (article.flag != null && article.flag == 0) {
                                    ARouter.getInstance()
                                            .build("/transfer/transferdetail")
                                            .withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false)
                                            .withString("requestMpi", "")
                                            .withSerializable("transferandpatient", null)
                                            .withInt("type", 1)
                                            .withBoolean("isteams", false)
                                            .withInt("transfertype", 1)
                                            .navigation(getActivity());
                                } else {
                                    ARouter.getInstance()
                                            .build("/transfer/transferdetail")
                                            .withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false)
                                            .withString("requestMpi", "")
                                            .withSerializable("transferandpatient", null)
                                            .withInt("type", 2)
                                            .withBoolean("isteams", false)
                                            .withInt("transfertype", 1)
                                            .navigation(getActivity());
                                }
                            } else {
                                ARouter.getInstance()
                                        .build("/transfer/transferdetail")
                                        .withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false)
                                        .withString("requestMpi", "")
                                        .withSerializable("transferandpatient", null)
                                        .withInt("type", 1)
                                        .withBoolean("isteams", false)
                                        .withInt("transfertype", 1)
                                        .navigation(getActivity());
                            }
                            break;
                        }
                        case 37: {
                            // Type 37 opens the audit detail with the article's bussId passed
                            // under the key "transferid".
                            ARouter.getInstance()
                                    .build("/audit/auditdetail")
                                    .withInt("transferid", article.getBussId())
                                    .withBoolean("isAppoitDetail", false)
                                    .withString("requestMpi", "")
                                    .withSerializable("transferandpatient", null)
                                    .withInt("type", 2)
                                    .withBoolean("isteams", false)
                                    .navigation(getActivity());
                            break;
                        }
                        case 7: {
                            // Type 7 passes bussId as the checkRequestId of the examination
                            // detail.
                            ARouter.getInstance()
                                    .build("/examine/examedetail")
                                    .withInt("checkRequestId", article.getBussId())
                                    .navigation(getActivity());
                            break;
                        }
                        case 10: {
                            // Type 10 with subBussType "33" goes through openRecipe, which may
                            // check prescription rights first; return leaves handleItemClick at
                            // once, which has the same effect as break here. Any other subBussType
                            // opens the recipe detail.
                            if (article.getSubBussType() != null && article.getSubBussType().equals("33")) {
                                SysMessageList.openRecipe(getActivity(), Integer.valueOf(article.getBussId()));
                                return;
                            }
                            ARouter.getInstance().build("/recipe/detail").withInt("id", article.getBussId()).navigation(SysMessageList.this);
                            break;
                        }
                        case 27: {
                            ARouter.getInstance().build("/lightlive/coursedetail").withInt("courseId", article.getBussId()).navigation(SysMessageList.this);
                            break;
                        }
                        case 47: {
                            ARouter.getInstance().build("/remoteclinic/appointorder").withInt("KEY_DATA_INTEGER", article.getBussId()).withBoolean("KEY_DATA_BOOLEN", false).navigation(getActivity());
                            break;
                        }
                        case 20: {
                            ARouter.getInstance().build("/main/mindgiftdialog").withInt("busid", article.getBussId()).withInt("type", 1).navigation(getActivity());
                            break;
                        }
                        case 22://心脏听诊
                            // Opens the web page at FmApiConfig.getWebUrl(); no data from the
                            // article is passed along.
                            startActivity(new Intent(SysMessageList.this, FMWebActivity.class)
                                    .putExtra("url", FmApiConfig.getWebUrl()));
                            break;
                        case 24:
                            ARouter.getInstance().build("/inquire/netclinic/detail")
                                    .withInt("clinicID", article.getBussId())
                                    .navigation(SysMessageList.this);
                            break;
                        case 35: {
                            // Type 35 passes bussId to MessageDetailActivity as a string root id.
                            MessageDetailActivity.startByRootId(SysMessageList.this, "" + article.getBussId());
                            break;
                        }
                        case 32: {
                            // Besides navigating by mpiId, this sets the static
                            // PatientInfoNewActivity.currentTeamId to the article's doctorId as a
                            // string; that value stays set after this screen closes.
                            ARouter.getInstance().build("/patient/healthindicator").withString("mpiId", article.mpiId).navigation(getActivity());
                            PatientInfoNewActivity.currentTeamId = "" + article.doctorId;
                            break;
                        }
                        case 38: {
                            // Types 38 and 43 pass meetclinicResultIdPassed only when meetResultId
                            // is positive; otherwise the same route opens without that extra.
                            if (article.meetResultId > 0) {
                                ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", article.getBussId()).withInt("meetclinicResultIdPassed", article.meetResultId).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false).navigation(SysMessageList.this);
                            } else {
                                ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", article.getBussId()).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false).navigation(SysMessageList.this);
                            }
                            break;
                        }
                        case 43: {
                            if (article.meetResultId > 0) {
                                ARouter.getInstance().build("/consult/detail_yj").withInt("meetclinicId", article.getBussId()).withInt("meetclinicResultIdPassed", article.meetResultId).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false).navigation(SysMessageList.this);
                            } else {
                                ARouter.getInstance().build("/consult/detail_yj").withInt("meetclinicId", article.getBussId()).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false).navigation(SysMessageList.this);
                            }
                            break;
                        }
                        case 11: {
                            // Type 11 opens the sign message screen without any data from the
                            // article.
                            ARouter.getInstance().build("/patient/patientSignMessage").navigation(getActivity());

                            break;
                        }
                        case 12: {
                            // Type 12 opens the patient's info page through PatientAvatarLoader,
                            // passing the article's mpiId and doctorId.
                            PatientAvatarLoader.startPatientInfoById(getActivity(), article.mpiId, article.doctorId);
                            break;
                        }
                        case 19: {
                            // Type 19 returns to the home screen and selects index 2 there.
                            ARouter.getInstance().build("/main/home").withInt("index", 2).navigation(getActivity());
                            break;
                        }
                        case 36: {
                            // Type 36 opens the hospital appointment detail with type 2 when the
                            // title contains either phrase, and with type 1 otherwise.
                            if (article.getTitle().contains("住院预约申请消息") || article.getTitle().contains("取消提醒")) {
                                ARouter.getInstance()
                                        .build("/hosappoint/hosappointdetail")
                                        .withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false)
                                        .withString("requestMpi", "")
                                        .withSerializable("transferandpatient", null)
                                        .withInt("type", 2)
                                        .withBoolean("isteams", false)
                                        .navigation(getActivity());
                            } else {
                                ARouter.getInstance()
                                        .build("/hosappoint/hosappointdetail")
                                        .withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false)
                                        .withString("requestMpi", "")
                                        .withSerializable("transferandpatient", null)
                                        .withInt("type", 1)
                                        .withBoolean("isteams", false)
                                        .navigation(getActivity());
                            }
                            break;
                        }
                        case 14: {
                            // Type 14 uses the same route and extras as type 47.
                            ARouter.getInstance().build("/remoteclinic/appointorder").withInt("KEY_DATA_INTEGER", article.getBussId()).withBoolean("KEY_DATA_BOOLEN", false).navigation(getActivity());
                            break;
                        }
                        case 13: {
                            // Type 13 reads the doctor id and plan id from sessionMessage, not
                            // from the article; doctorId is a string and must parse as an int.
                            // openFollowupPlan checks whether the plan was deleted before opening
                            // it.
                            openFollowupPlan(Integer.parseInt(item.sessionMessage.doctorId),
                                    item.sessionMessage.planId);
                            break;
                        }
                        case 39: {
                            // Types 39 and 40 add FLAG_ACTIVITY_NEW_TASK to the navigation intent.
                            ARouter.getInstance().build("/settings/complaindetail").withInt("id", article.getBussId()).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(SysMessageList.this);
                            break;
                        }
                        case 40: {
                            ARouter.getInstance().build("/patient/feedbackdetial").withInt("adviceId", article.getBussId()).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(SysMessageList.this);
                            break;
                        }
                        case 46: {
                            // Type 46 passes writeOffListId as a serializable extra to the service
                            // pack verify screen.
                            ARouter.getInstance().build("/servicepack/verity").withSerializable("servicepackAuditId", article.writeOffListId).navigation(getActivity());
                            break;
                        }
                        // Types 5 and 6 share one block with three branches, tried in order: the
                        // report link, the recommend-enable title and the price-setting title. A
                        // message matching none of them does nothing.
                        case 5:
                        case 6: {
                            // Builds the patient report URL from Config.certPath. It is built only
                            // when certPath is non-null and both the mobile and the doctor id are
                            // non-empty; otherwise turl stays null and nothing opens.
                            if (article.getContent().contains("患者报到") && article.getContent().contains("注")) {
                                StringBuffer turl = null;
                                String registerUrl = Config.certPath;
                                if (registerUrl != null) {
                                    String psd = null;
                                    if (LoginManager.getInstance().getPassword() != null) {
                                        psd = LoginManager.getInstance().getPassword();
                                    }
                                    String mobile = LoginManager.getInstance().getMobile();
                                    String DoctorId = AppSession.doctorId;
                                    if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(DoctorId)) {
                                        turl = new StringBuffer(registerUrl);
                                        turl.append("patientreport.html?");
                                        turl.append("un=");
                                        turl.append(mobile);
                                        // The password parameter is added only when LoginManager
                                        // has one, and both it and the access token are
                                        // URL-encoded with Uri.encode.
                                        if (psd != null) {
                                            turl.append("&psd=");
                                            turl.append(Uri.encode(psd));
                                        }

                                        turl.append("&accessToken=");
                                        turl.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                                        turl.append("&doctorId=");
                                        turl.append(DoctorId);

                                        // prmtCode is chosen from the current environment; an
                                        // environment that is not listed gets a URL without a
                                        // prmtCode parameter.
                                        if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {
                                            turl.append("&prmtCode=");
                                            turl.append("0001");
                                        } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Test)) {
                                            turl.append("&prmtCode=");
                                            turl.append("00015");
                                        } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.PreRelease)) {

                                            turl.append("&prmtCode=");
                                            turl.append("0001");

                                        } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                                            turl.append("&prmtCode=");
                                            turl.append("0001");
                                        }


                                    }
                                }
                                if (turl != null) {
                                    WebViewActivity.start(getActivity(), turl.toString(), getString(com.syteza.ngaridoctor.nnzhys.R.string.ngr_patient_no_management_plan_register));
                                }
                            } else if (article.getTitle().contains("推荐开通")) {
                                // The BussSettingService is looked up through ARouter by interface
                                // and may be null, so every call is guarded. Only bussType 6 looks
                                // at subBussType. A null subBussType is mapped to "" before the
                                // switch, because switching on a null String throws a
                                // NullPointerException.
                                BussSettingService bussSettingService = ARouter.getInstance().navigation(BussSettingService.class);
                                // In this branch each call passes article.doctorId; type 5 always
                                // goes straight to the general settings screen.
                                if (article.getBussType() == 6) {
                                    switch (article.getSubBussType() == null ? "" : article.getSubBussType()) {
                                        case "1": {//文字

                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToText(getActivity(), article.doctorId);
                                            }
                                            break;
                                        }
                                        case "2": {//电话

                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToPhone(getActivity(), article.doctorId);
                                            }
                                            break;
                                        }
                                        case "3": {//处方

                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToRecipe(getActivity(), article.doctorId);
                                            }
                                            break;
                                        }
                                        default://其他
                                            if (bussSettingService != null) {
                                                bussSettingService.startActivity(getActivity(), article.doctorId);
                                            }
                                            break;
                                    }
                                } else {
                                    if (bussSettingService != null) {
                                        bussSettingService.startActivity(getActivity(), article.doctorId);
                                    }
                                }
                            } else if (article.getTitle().contains("价格设置")) {
                                // Uses a different subBussType mapping from the branch above: "2"
                                // text, "1" phone, "7" recipe, "6" profession. For bussType 6 it
                                // passes bussId, while for bussType 5 it opens general settings
                                // with doctorId.
                                BussSettingService bussSettingService = ARouter.getInstance().navigation(BussSettingService.class);

                                if (article.getBussType() == 6) {
                                    switch (article.getSubBussType() == null ? "" : article.getSubBussType()) {
                                        case "2": {

                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToText(getActivity(), article.getBussId());
                                            }
                                            break;
                                        }
                                        case "1": {

                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToPhone(getActivity(), article.getBussId());
                                            }
                                            break;
                                        }
                                        case "7": {

                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToRecipe(getActivity(), article.getBussId());
                                            }
                                            break;
                                        }
                                        case "6": {

                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToProfession(getActivity(), article.getBussId());
                                            }
                                            break;
                                        }
                                        default:
                                            if (bussSettingService != null) {
                                                bussSettingService.startActivity(getActivity(), article.getBussId());
                                            }
                                            break;
                                    }
                                } else {
                                    if (bussSettingService != null) {
                                        bussSettingService.startActivity(getActivity(), article.doctorId);
                                    }
                                }
                            }
                            break;
                        }
                        case 3: {
                            // Type 3 team consults first ask the server through
                            // checkAcceptConsult. Non-team consults go straight to
                            // navigateToConsult with direct and isAccept both true.
                            if (article.teams) {
                                checkAcceptConsult(article.getBussId());
                            } else {
                                navigateToConsult(getActivity(), article.getBussId(), true, true);
                            }
                            break;

                        }
                        default:
                            break;
                    }
                }
            });
            // Attached only on this first build; later calls reach the adapter through
            // notifyDataSetChanged.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Asks the server whether the logged-in doctor can accept the consult. On success it calls
     * navigateToConsult with direct true and the returned canAcceptConsult as isAccept.
     */
    private void checkAcceptConsult(int consultId) {
        CanAcceptConsult request = new CanAcceptConsult();
        request.doctorID = AppSession.doctorId;
        request.inquireId = consultId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // Both callbacks return early once the activity is no longer active, so no
                // navigation or toast starts from a finished screen.
                if (!isActive()) {
                    return;
                }
                ConsultInfo response = (ConsultInfo) serializable;
                navigateToConsult(getActivity(), consultId, true, response.canAcceptConsult);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String errMsg) {
                if (!isActive()) {
                    return;
                }
                // Status 608 opens the consult detail. Status 609 does the same only when the
                // message contains 取消, and shows the message as a toast otherwise. Every other
                // status shows the message as a toast.
                if (statusCode == 608)
                {
                    ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(SysMessageList.this);
                } else if (statusCode == 609) {
                    if (errMsg.contains("取消")) {
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(SysMessageList.this);
                    } else {
                        ToastHolder.ToastUtil.show(errMsg);
                    }
                } else {
                    ToastHolder.ToastUtil.show(errMsg);
                }
            }
        });
    }

    /**
     * Fetches the consult through ConsultAcceptRequest while a loading dialog is shown, then picks
     * the detail page or a chat screen. The choice depends on requestMode, consultStatus, whether
     * it is a team consult, the executing doctor, and whether a local chat conversation with a
     * last message exists.
     */
    public void navigateToConsult(final Activity context, final int consultId, final boolean direct, final boolean isAccept) {
        LoadingDialog.show(context);
        ConsultAcceptRequest request = new ConsultAcceptRequest(context, consultId);
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {
                // On failure the server message is shown and the dialog is dismissed; nothing else
                // happens.
                ToastHolder.ToastUtil.show(msg);
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> data) {
                LoadingDialog.dismiss();
                // Only a raw body containing the exact text "code":200 goes further; any other
                // body ends here with the dialog already dismissed.
                if (data.result.indexOf("\"code\":200") != -1) {
                    Consult consult = null;
                    Doctor exeDoctor = null;
                    // If mapping consult succeeds but mapping exeDoctor throws, the fallback
                    // re-reads the body to recover just the executing doctor's id. If consult
                    // itself fails, it stays null and the method returns below.
                    try {
                        JSONObject jsonObject = new JSONObject(data.result);
                        JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                        consult = JsonUtils.fromJson(jsonObjectBody.get("consult").toString(), Consult.class);
                        exeDoctor = JsonUtils.fromJson(jsonObjectBody.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject jsonObject = new JSONObject(data.result);
                            JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                            if (jsonObjectBody.get("exeDoctor") != null) {
                                exeDoctor = new Doctor();
                                exeDoctor.doctorId = (int) ((JSONObject) jsonObjectBody.get("exeDoctor")).optInt("doctorId");
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                    // Without a consult there is nothing to route on, so no screen is opened.
                    if (consult == null) {
                        return;
                    }
                    // requestMode 1, or consultStatus 3, 9 or 10, always opens the detail with
                    // isInquireTo false and requestMode 1, before any team or chat checks.
                    if (consult.getRequestMode() == 1) {
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).withSerializable("isInquireTo", Boolean.valueOf(false)).withSerializable("requestMode", Integer.valueOf(1)).navigation(context);
                    } else if (consult.getConsultStatus() == 3 || consult.getConsultStatus() == 9 || consult.getConsultStatus() == 10) {
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).withSerializable("isInquireTo", Boolean.valueOf(false)).withSerializable("requestMode", Integer.valueOf(1)).navigation(context);
                    } else {
                        // The accept test (!direct || (direct && isAccept)) is equivalent to
                        // !direct || isAccept. A call made from checkAcceptConsult with
                        // canAcceptConsult false fails it for both team branches and falls to the
                        // last else.
                        if (consult.getTeams() && 1 == consult.getGroupMode() && (!direct || (direct && isAccept))) {

                            // The ids are compared as strings. When the logged-in doctor is the
                            // executing doctor, a chat opens only if a local conversation has a
                            // last message. requestMode 2, 5 and 4 each pick a chat route, and any
                            // other mode opens nothing.
                            if (exeDoctor != null && AppSession.doctorId.equals("" + exeDoctor.doctorId)) {
                                EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(consult.getSessionID());
                                if (conversation == null || conversation.getLastMessage() == null) {
                                    ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(context);
                                } else {
                                    if (consult.getRequestMode() == 2) {
                                        ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                    }
                                    if (consult.getRequestMode() == 4) {
                                        ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                    }
                                }
                            } else {
                                // For other doctors on the team, docHasChat decides whether the
                                // conversation check is tried at all; without it the detail page
                                // opens.
                                if (consult.docHasChat) {
                                    EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(consult.getSessionID());
                                    if (conversation == null || conversation.getLastMessage() == null) {
                                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(context);
                                    } else {
                                        if (consult.getRequestMode() == 2) {
                                            ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                        }
                                        if (consult.getRequestMode() == 5) {
                                            ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                        }
                                        if (consult.getRequestMode() == 4) {
                                            ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                        }
                                    }
                                } else {
                                    ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(context);
                                }

                            }
                        } else if (consult.getTeams() && (!direct || (direct && isAccept))) {
                            ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(context);
                        } else {
                            // Non-team consults, and team consults that fail the accept test, open
                            // a chat when a conversation with a last message exists. Otherwise
                            // they open the detail, passing the consult's own requestMode.
                            EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(consult.getSessionID());
                            if (conversation == null || conversation.getLastMessage() == null) {
                                ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).withSerializable("isInquireTo", Boolean.valueOf(false)).withSerializable("requestMode", consult.getRequestMode()).navigation(context);
                            } else {
                                if (consult.getRequestMode() == 2) {
                                    ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                }
                                if (consult.getRequestMode() == 5) {
                                    ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                }
                                if (consult.getRequestMode() == 4) {
                                    ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(context);
                                }

                            }

                        }
                    }

                }
            }
        });
        // Sends the request; the fail and success callbacks above run afterwards, and each one
        // dismisses the loading dialog.
        request.execute();
    }

    /**
     * Opens the prescription entry for the current doctor. Precondition: activity must be a
     * SysFragmentActivity, because it is cast to one for isActive().
     */
    public static void openRecipe(final Activity activity, @Nullable final Integer recipeId) {
        if (activity == null || !((SysFragmentActivity)activity).isActive()) {
            return;
        }
        // Users of type 5 first ask the server whether they may audit prescriptions; every other
        // user type goes straight to AddRecipeService. The whole login-info chain must be
        // non-null.
        if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
            DoctorService_auditPrescriptionOrNotrRequest auditOrNotrRequest = new DoctorService_auditPrescriptionOrNotrRequest();
            auditOrNotrRequest.doctorid = Integer.parseInt(AppSession.doctorId);

            RequestHelper.request(auditOrNotrRequest, new RequestHelper.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    // Checked again here because the response can arrive after the activity has
                    // finished.
                    if (activity == null || !((SysFragmentActivity)activity).isActive()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A true "result" builds the medicine page URL from certPath with the
                        // login mobile, the encoded password (an empty string when none is stored)
                        // and the encoded access token. A missing "result" key throws
                        // JSONException, which is only logged below.
                        if (jsonObject.getBoolean("result")) {
                            String registerUrl = Config.certPath;
                            String psd = "";
                            if (LoginManager.getInstance().getPassword() != null) {
                                psd = LoginManager.getInstance().getPassword();
                            }
                            String mobile = LoginManager.getInstance().getMobile();
                            String turl = new StringBuffer()
                                    .append(registerUrl)
                                    .append("?un=")
                                    .append(mobile)
                                    .append("&" +
                                            "psd=")
                                    .append(Uri.encode(psd))
                                    .append("&accessToken=")
                                    .append(Uri.encode(LoginManager.getInstance().getAccessToken2()))
                                    .toString();
                            // The recipe type and id parameters are added only when a recipeId was
                            // given; a null id opens the medicine page without them.
                            if (recipeId != null) {
                                turl += "&type=wapRecipeDetail&recipeId=" + String.valueOf(recipeId);
                            }
                            ARouter.getInstance().build("/recipe/medicine").withString("url", turl).withString(
                                    "title",
                                    activity.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.home_icon8_2)).navigation(activity);
                        } else {//弹框
                            CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(activity);
                            // The dialog text is the no-authority message, a newline and the
                            // service phone. For example, message "ABC" and phone "123" give
                            // "ABC\n123", and the span runs from 4 to 7, covering just the phone
                            // number.
                            String str = activity.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.addrecipe_no_authority) + "\n" + Config.servicePhone;
                            SpannableStringBuilder ss = new SpannableStringBuilder(str);
                            ss.setSpan(new MainFragment.RecipeAuthSpan(activity), activity.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.addrecipe_no_authority).length() + 1, str.length(),
                                    0);
                            dialogBuilder.setMessage(ss);
                            dialogBuilder.setPositiveButton(activity.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.confirm), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });
                            // The dialog cannot be cancelled with back, so it closes only through
                            // the confirm button.
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.create().show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int statusCode, String errMsg) {
                    // A failed request only shows the server message as a toast.
                    ToastHolder.ToastUtil.show(errMsg);
                }
            });

        } else {
            // AddRecipeService is looked up through ARouter and is used only when it is found.
            AddRecipeService addRecipeService = (AddRecipeService) ARouter.getInstance().navigation(AddRecipeService.class);
            if (addRecipeService != null) {
                addRecipeService.startActivity(activity, false);
            }
        }

    }

    /**
     * Asks the server whether the consultation item is charged, then opens the free or the paid
     * detail. The subscription is composed with bindUntilEvent(ActivityEvent.DESTROY), so it is
     * tied to the activity's lifecycle until destroy.
     */
    private void openConsultDetail(final Article article) {
        LoadingDialog.show(getActivity());
        int bussId = article.getBussId();
        HttpClient.getInstance().create(MainHttpService.class)
                .getIsCharge(bussId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The emitted value must be an Integer, because it is cast to one before
                        // handleIsCharge runs.
                        handleIsCharge((Integer) o);
                    }

                    public void handleIsCharge(@NonNull Integer integer) {
                        LoadingDialog.dismiss();
                        // Only 0 selects /consult/detail; any other value selects
                        // /consult/pay_detail. In both cases meetclinicResultIdPassed is added
                        // only when meetResultId is positive.
                        if (integer == 0) {//未收费
                            if (article.meetResultId > 0) {
                                ARouter.getInstance().build("/consult/detail").withInt("meetclinicId", article.getBussId()).withInt("meetclinicResultIdPassed", article.meetResultId).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false).navigation(SysMessageList.this);
                            } else {
                                ARouter.getInstance().build("/consult/detail").withInt("meetclinicId", article.getBussId()).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false).navigation(SysMessageList.this);
                            }
                        } else {
                            if (article.meetResultId > 0) {
                                ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", article.getBussId()).withInt("meetclinicResultIdPassed", article.meetResultId).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false).navigation(SysMessageList.this);
                            } else {
                                ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", article.getBussId()).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false).navigation(SysMessageList.this);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // An error only dismisses the loading dialog, so the user stays on the
                        // list with no message.
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Checks with the server whether the follow-up plan was deleted before opening it, and uses
     * the same lifecycle binding as openConsultDetail.
     */
    private void openFollowupPlan(final int teamId, final String planId) {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(MainHttpService.class)
                .hasDel(planId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The emitted value must be a Boolean, because it is cast to one before
                        // handleDeleted runs.
                        handleDeleted((Boolean) o);
                    }

                    public void handleDeleted(@NonNull Boolean isDeleted) {
                        LoadingDialog.dismiss();
                        // A deleted plan only shows a toast for 1000; a plan that still exists
                        // opens in editable mode with status 0, the team id and the plan id.
                        if (isDeleted) {
                            ToastHolder.ToastUtil.show("该随访计划已被删除", 1000);
                        } else {
                            ARouter.getInstance().build("/patient/followupplan")
                                    .withInt("teamId", teamId)
                                    .withString("planId", planId)
                                    .withInt("status", 0)
                                    .withBoolean("planEditable", true)
                                    .withBoolean("isFromDate", true)
                                    .navigation(getActivity());
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // An error only dismisses the loading dialog; the plan is not opened and
                        // no message is shown.
                        LoadingDialog.dismiss();
                    }
                });
    }
}
