/*
 * Shows the business notifications of one message session as a paged list, and sends each tapped
 * notification to the screen that matches its business type. start puts a SessionAndMember in the
 * intent. onCreate reads it back, sets up the RefreshHandler list and calls loadSessionDetail,
 * which passes each page to updateDetailList. All pages go into the single sessionDetails list
 * behind one adapter, which draws an icon, texts and an unread dot for each row. The click handler
 * switches on the first article's bussType and either navigates directly or goes through
 * openConsultByCharge, checkCanAcceptConsult and openConsultDetail, or openRecipe. pageIndex is
 * shared by loadSessionDetail and its callbacks, and it moves forward before the response arrives.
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
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.HintProgressDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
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
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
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
 * mHintView, isActive, getActivity and bindUntilEvent are used here without being declared, so
 * they come from SysFragmentActivity.
 */
public class PendingBusinessListActivity extends SysFragmentActivity {
    /**
     * Comes from the intent extra. Its session must be non-null because loadSessionDetail reads
     * the session id. Its member may be null; then the default title stays, no member filter is
     * sent and no row is marked unread.
     */
    SessionAndMember sessionAndMember;
    RecyclerView recyclerView;
    /**
     * The one list behind the adapter. updateDetailList empties or appends to this same instance,
     * so the adapter built on the first call sees later pages after notifyDataSetChanged.
     */
    ArrayList<SessionDetail> sessionDetails;
    /**
     * Stays null until the first successful page reaches updateDetailList, which is why onResume
     * checks it before notifying.
     */
    BaseRecyclerViewAdapter<SessionDetail> adapter;
    HintProgressDialog hintProgress;
    /**
     * Supplies the RecyclerView and the content view, and holds the load-more switch that the
     * loadSessionDetail callbacks turn on and off.
     */
    RefreshHandler refreshHandler;
    // 下一次请求的页码
    private int pageIndex = 1;

    /**
     * The extra key must match the key onCreate reads. A null sessionAndMember would make onCreate
     * throw at its first getSessionMember call.
     */
    public static void start(Context context, SessionAndMember sessionAndMember) {
        Intent intent = new Intent(context, PendingBusinessListActivity.class);
        intent.putExtra("KEY_DATA_SERIALIZABLE", sessionAndMember);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
        // Load-more starts off and is turned on only after a page comes back non-empty.
        // Pull-to-refresh stays off, so the first page is fetched by the loadSessionDetail call at
        // the end of onCreate.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setPullRefreshEnable(false);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the page back to 1 makes the next response count as page one, so
                // updateDetailList drops the old rows before adding the new ones.
                pageIndex = 1;
                loadSessionDetail();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Uses pageIndex as the last request left it, so each load-more asks for the page
                // after the last one requested.
                loadSessionDetail();
            }
        });
        setContentViewWithHintActionBar(refreshHandler.getContentView());
        // The divider is one unit thick and is painted in the window background colour. The list
        // background below uses the same colour, so rows look separated by a gap.
        DividerDecoration dividerDecoration = new DividerDecoration(this, 1);
        int color = getResources().getColor(R.color.ngr_windowBackground);
        dividerDecoration.setColor(color);
        recyclerView.addItemDecoration(dividerDecoration);
        // Read before the title is set and before the first load, because both dereference it.
        sessionAndMember = (SessionAndMember) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");

        mHintView.getActionBar().setTitle("系统消息");
        // The title falls back to the fixed system-message text when the session has no member,
        // and otherwise shows the member's session name.
        if (sessionAndMember.getSessionMember() != null) {
            mHintView.getActionBar().setTitle(sessionAndMember.getSessionMember().getSessionName());
        }
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.ngr_windowBackground));
        loadSessionDetail();
        // Registration happens after the first request has been issued. From then until onDestroy,
        // the two onEventMainThread handlers receive CheckItem and ExaminationDateSource events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Besides unregistering, removes the sticky Patient and CheckRequest events, so
        // subscribers that register for sticky events later do not receive them after this screen
        // closes.
        EventBus.getDefault().removeStickyEvent(Patient.class);
        EventBus.getDefault().removeStickyEvent(CheckRequest.class);
    }

    /**
     * Asks for one page of the session's details, sending memberId and memberType only when the
     * session has a member. The request carries the current pageIndex, and the increment at the
     * end runs before either callback. Example: the first call sends page 1 and leaves pageIndex
     * at 2. On success the callback sees 2 and treats the result as page one. On failure pageIndex
     * drops back to 1, so the same page is asked for again.
     */
    private void loadSessionDetail() {
        QuerySessionDetail querySessionDetail = new QuerySessionDetail();
        querySessionDetail.sessionId = sessionAndMember.getSession().getSessionId();
        if (sessionAndMember.getSessionMember() != null) {
            querySessionDetail.memberId = sessionAndMember.getSessionMember().getMemberId();
            querySessionDetail.memberType = sessionAndMember.getSessionMember().getMemberType();
        }
        querySessionDetail.page = pageIndex;
        RequestHelper.request(querySessionDetail, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                SessionDetailList result = (SessionDetailList) serializable;
                // An empty page turns load-more off, so paging stops at the first empty response.
                // A non-empty page keeps it on even when it was the last page.
                if (!CollectionUtils.isNotEmpty(result)) {
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    refreshHandler.setLoadMoreEnabled(true);
                }
                // 页码已自增，等于2说明刚加载完第一页，需要清空旧数据
                updateDetailList(pageIndex == 2 ? false : true, result);
                // Both completion calls run because this callback does not know whether a refresh
                // or a load-more started the request.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(final int status, final String message) {
                // Undoes the increment made after the request was sent. Load-more is turned back
                // on so the user can retry the failed page.
                pageIndex--;
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.setLoadMoreEnabled(true);
            }
        });
        // Runs as soon as RequestHelper has taken the request, so the callbacks see the number of
        // the next page to fetch.
        pageIndex++;
    }

    /**
     * Hold the most recent CheckItem and ExaminationDateSource posted on EventBus. Each new event
     * replaces the stored value.
     */
    private CheckItem checkItem;
    private ExaminationDateSource examinationDateSource;

    /**
     * EventBus delivers events to onEventMainThread methods on the main thread, matched by
     * parameter type.
     */
    public void onEventMainThread(CheckItem item) {
        checkItem = item;
    }

    public void onEventMainThread(ExaminationDateSource examinationDateSource) {
        this.examinationDateSource = examinationDateSource;
    }


    @Override
    protected void onResume() {
        // Rebinds every row when the user comes back, so rows that a click marked as read lose
        // their unread dot.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges one page into sessionDetails. A clear value of false empties the list first, which is
     * why loadSessionDetail passes false for page one and true for later pages. Only rows added by
     * this call are checked for unread marking. The adapter and its click handler are built on the
     * first call only; later calls just notify it.
     */
    private void updateDetailList(boolean clear, List<SessionDetail> sessionDetailList) {
        hintProgress = new HintProgressDialog(this, 9);
        if (sessionDetails == null) {
            sessionDetails = new ArrayList<>();
        }
        if (!clear) {
            sessionDetails.clear();
        }
        // start is the index of the first new row, so rows from earlier pages are not looked at
        // again.
        int start = sessionDetails.size();
        sessionDetails.addAll(sessionDetailList);

        // 前 unRead 条消息标记为未读
        int unRead = sessionAndMember.getSessionMember() == null ? 0 : sessionAndMember.getSessionMember().getUnRead();
        // The unread count is compared with positions in the whole list, not within each page.
        // Example: with unRead 3, a first page of 10 rows gives start 0 and marks rows 0 to 2. A
        // second page has start 10, so none of its rows are marked.
        for (int i = start; i < sessionDetails.size(); i++) {
            if (i < unRead) {
                sessionDetails.get(i).setUnRead(true);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The empty hint can appear only on the first call, when the adapter is built. A later
            // empty page leaves the current rows on screen.
            if (!CollectionUtils.isNotEmpty(sessionDetails)) {
                refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
            }
            // Each row is bound from the first article of its session message. A row whose message
            // or article list is null sets none of the views.
            adapter = new BaseRecyclerViewAdapter<SessionDetail>(sessionDetails, com.syteza.ngaridoctor.nnzhys.R.layout.item_pending_bus_message) {


                @Override
                public ArrayList<Integer> bindDataToView(VH viewBinder, int position, SessionDetail sessionDetail) {
                    final TextView tvTitle = (TextView) viewBinder.getView(com.tortalix.common.doctor.R.id.tv_title);
                    TextView tv_date = (TextView) viewBinder.getView(com.syteza.ngaridoctor.nnzhys.R.id.tv_date);
                    final TextView tv_content = (TextView) viewBinder.getView(com.syteza.ngaridoctor.nnzhys.R.id.tv_content);
                    final TextView tv_team = (TextView) viewBinder.getView(com.syteza.ngaridoctor.nnzhys.R.id.tv_team);

                    if (sessionDetail.sessionMessage != null && sessionDetail.sessionMessage.getArticles() != null) {
                        final Article article = sessionDetail.sessionMessage.getArticles().get(0);
                        ImageView showImage = (ImageView) viewBinder.getView(com.syteza.ngaridoctor.nnzhys.R.id.iv_img);
                        tvTitle.setText(article.getTitle());
                        // The team label is shown only when the article's teams flag is set.
                        if (article.teams) {
                            tv_team.setVisibility(View.VISIBLE);
                        } else {
                            tv_team.setVisibility(View.GONE);
                        }
                        // A report notice that contains both marker texts is shown only up to the
                        // last 注, dropping the trailing note. Example: the content X患者报到Y注Z is
                        // shown as X患者报到Y. The click handler uses the same test to send such rows
                        // to the report web page.
                        if (article.getContent().contains("患者报到") && article.getContent().contains("注")) {
                            String content = article.getContent();
                            try {
                                tv_content.setText(content.substring(0, content.lastIndexOf("注")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            tv_content.setText(article.getContent());
                        }
                        // The default is the transfer icon, which bussType 1 and 8 keep. Each
                        // listed type picks its own icon, and unknown types get the system icon.
                        int showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_transfer;
                        switch (article.getBussType()) {
                            case 1:
                            case 8:
                                break;
                            case 2:
                            case 42:
                            case 43:
                            case 47:
                                showResId = R.drawable.icon_consultation;
                                break;
                            case 3:
                                // An empty subBussType is written back to the article as "2", so
                                // parsing succeeds and later binds of the same row pick the same
                                // icon.
                                if (TextUtils.isEmpty(article.getSubBussType())) {
                                    article.setSubBussType("2");
                                }
                                // Sub-types 1, 2, 4 and 5 have their own icons; any other parsed
                                // number gets the system icon.
                                switch (Integer.parseInt(article.getSubBussType())) {
                                    case 1:
                                        showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.ic_main_item_callinquire;
                                        break;
                                    case 2:
                                        showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_inquire;
                                        break;
                                    case 4:
                                        showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.ic_main_item_onlinerenewalparty;
                                        break;
                                    case 5:
                                        showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.ic_main_item_chatexpert;
                                        break;
                                    default:
                                        showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_sys;
                                        break;
                                }
                                break;
                            case 4:
                                //预约消息通知
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_appoint;
                                break;
                            case 7:
                                //预约检查通知
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_appoint_check;
                                break;
                            case 11:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.qianyueicon;
                                break;
                            case 20:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.mind_icon;
                                break;
                            case 22:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.ic_message_cardiac;
                                break;
                            case 24:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_netclinic;
                                break;
                            case 29:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_message_list_critical;
                                break;
                            case 32:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.ngr_main_icon_form;
                                break;

                            case 36:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_hos_appoint;
                                break;
                            case 37:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_audit;
                                break;
                            case 39:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_pjsx;
                                break;
                            case 46:
                                //医生核销通知
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_message_servicepack;
                                break;
                            default:
                                showResId = com.syteza.ngaridoctor.nnzhys.R.drawable.icon_sys;
                                break;
                        }
                        showImage.setImageResource(showResId);
                        View dotView = viewBinder.getView(com.syteza.ngaridoctor.nnzhys.R.id.view_hint_dot);
                        // The dot follows the row's unread flag. That flag is set by
                        // updateDetailList and cleared when the row is tapped.
                        if (sessionDetail.isUnRead()) {
                            dotView.setVisibility(View.VISIBLE);
                        } else {
                            dotView.setVisibility(View.GONE);
                        }
                        // The post time is formatted by DateUtils with a null pattern argument, so
                        // DateUtils decides the output format.
                        tv_date.setText(DateUtils.format(sessionDetail.getPostTime(), null));
                    }
                    return null;

                }
            };
            // Switches on the first article's bussType. The row is marked read before the switch,
            // even for types with no action. The dot disappears at the next rebind, such as the
            // notify in onResume.
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<SessionDetail>() {
                @Override
                public void onItemClick(View view, int position, SessionDetail o) {
                    final SessionDetail sessionDetail = o;
                    if (sessionDetail.sessionMessage == null || sessionDetail.sessionMessage.getArticles() == null) {
                        return;
                    }
                    sessionDetail.setUnRead(false);
                    final Article article = sessionDetail.sessionMessage.getArticles().get(0);
                    switch (article.getBussType()) {
                        // Transfer messages are routed by flag first, then by title or content
                        // text. The order matters: a flag from 0 to 4 wins over any text match,
                        // and a null or other flag falls through to the text checks. Flags 2 and 3
                        // open the pending list with the flag as its type and the article's num.
                        // Every other path opens the transfer detail with type 1 or 2.
                        case 1: {
                            //转诊申请信息
                            if (article.flag != null && (article.flag == 2 || article.flag == 3)) {
                                //转诊待处理页面
                                ARouter.getInstance().build("/transfer/clinicpatientfortransfer")
                                        .withInt("type", article.flag.intValue()).withInt("num", article.num)
                                        .navigation(getActivity());
                            } else if (article.flag != null && article.flag == 0) {
                                // Flag 0 opens the detail with type 1; flag 1, on the next branch,
                                // opens it with type 2.
                                ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 1).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());
                            } else if (article.flag != null && article.flag == 1) {
                                ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());
                            } else if (article.flag != null && article.flag == 4) {
                                // Flag 4 and the special-appointment titles also fill requestMpi,
                                // while the other detail routes leave it empty.
                                ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false).withString("requestMpi", "requestMpi").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());
                            } else if (article.getTitle().contains("待处理特需预约申请提醒") || article.getTitle().contains("特需预约") || article.getTitle().contains("个性化门诊")) {
                                //转诊特需申请
                                ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false).withString("requestMpi", "requestMpi").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());
                            } else if (article.getTitle().contains("转诊审核消息提醒")) {
                                ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());
                            } else if (article.getTitle().contains("转诊申请消息") ||
                                    article.getContent().contains("转诊提醒")) {
                                // Matches either a transfer-application title or a
                                // transfer-reminder phrase in the content, and opens type 2.
                                ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());
                            } else if (article.getTitle().contains("转诊取消提醒")) {
                                // Reached only when flag is null or outside 0 to 4, because the
                                // earlier branches handle those values. A null flag gives type 1;
                                // any other value gives type 2.
                                if (article.flag == null || article.flag.intValue() == 0) {
                                    ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 1).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());

                                } else {
                                    ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());
                                }
                            } else {
                                // Messages that match no flag or text rule open the detail with
                                // type 1.
                                ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", article.getBussId())
                                        .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 1).withBoolean("isteams", false).withInt("transfertype", 1).navigation(getActivity());
                            }
                            break;
                        }
                        case 2:
                            // Asks the server whether this consultation is charged before choosing
                            // between the free and the paid detail.
                            openConsultByCharge(article);
                            break;
                        case 3:
                            // Checks with the server whether the doctor may accept this inquiry
                            // before opening it.
                            checkCanAcceptConsult(article.getBussId());
                            break;
                        case 4:
                            //预约消息提醒
                            ARouter.getInstance().build("/appoint/appointorder")
                                    .withInt("KEY_DATA_INTEGER", article.getBussId())
                                    .withBoolean("KEY_DATA_BOOLEN", true)
                                    .navigation(getActivity());
                            break;
                        case 5:
                        case 6:
                            // Uses the same marker test as the row binding. The report page URL is
                            // built from Config.certPath, and nothing opens when certPath is null
                            // or when the mobile number or the doctor id is empty.
                            if (article.getContent().contains("患者报到") && article.getContent().contains("注")) {
                                StringBuffer buffer = null;
                                if (Config.certPath != null) {
                                    String password = null;
                                    if (LoginManager.getInstance().getPassword() != null) {
                                        password = LoginManager.getInstance().getPassword();
                                    }
                                    String un = LoginManager.getInstance().getMobile();
                                    String doctorId = AppSession.doctorId;
                                    if (!StringUtils.isEmpty(un) && !StringUtils.isEmpty(doctorId)) {
                                        // The query string holds the login mobile, the URI-encoded
                                        // password when there is one, the URI-encoded access token
                                        // and the doctor id. The mobile and doctor id are appended
                                        // without encoding.
                                        buffer = new StringBuffer(Config.certPath);
                                        buffer.append("patientreport.html?");
                                        buffer.append("un=").append(un);
                                        if (password != null) {
                                            buffer.append("&psd=").append(Uri.encode(password));
                                        }
                                        buffer.append("&accessToken=").append(Uri.encode(LoginManager.getInstance().getAccessToken2()))
                                                .append("&doctorId=").append(doctorId);
                                        // prmtCode is chosen by the build environment. An
                                        // environment that is not listed gets no prmtCode
                                        // parameter.
                                        if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {
                                            buffer.append("&prmtCode=").append("0001");
                                        } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Test)) {
                                            buffer.append("&prmtCode=").append("00015");
                                        } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.PreRelease)) {
                                            buffer.append("&prmtCode=").append("0001");
                                        } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                                            buffer.append("&prmtCode=").append("0001");
                                        }
                                    }
                                }
                                if (buffer != null) {
                                    WebViewActivity.start(getActivity(), buffer.toString(), getString(com.syteza.ngaridoctor.nnzhys.R.string.ngr_patient_no_management_plan_register));
                                }
                            } else if (article.getTitle().contains("推荐开通")) {
                                // Recommendation messages open business settings, and a missing
                                // service is skipped silently. For bussType 6, subBussType "1",
                                // "2" and "3" go to the text, phone and recipe jumps, and anything
                                // else, including null, goes to the settings start page. Each of
                                // those paths returns from onItemClick, so only bussType 5 reaches
                                // the call after the inner switch.
                                BussSettingService bussSettingService = ARouter.getInstance().navigation(BussSettingService.class);
                                if (article.getBussType() == 6) {
                                    String subBussType = article.getSubBussType();
                                    int serviceType;
                                    // A null subBussType is switched on as the empty string,
                                    // because a switch on a null String throws
                                    // NullPointerException.
                                    switch (subBussType == null ? "" : subBussType) {
                                        case "1":
                                            serviceType = 0;
                                            break;
                                        case "2":
                                            serviceType = 1;
                                            break;
                                        case "3":
                                            serviceType = 2;
                                            break;
                                        default:
                                            serviceType = -1;
                                            break;
                                    }
                                    switch (serviceType) {
                                        case 0:
                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToText(getActivity(), article.doctorId);
                                            }
                                            return;
                                        case 1:
                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToPhone(getActivity(), article.doctorId);
                                            }
                                            return;
                                        case 2:
                                            if (bussSettingService != null) {
                                                bussSettingService.jumpToRecipe(getActivity(), article.doctorId);
                                            }
                                            return;
                                        default:
                                            if (bussSettingService != null) {
                                                bussSettingService.startActivity(getActivity(), article.doctorId);
                                            }
                                            return;
                                    }
                                }
                                if (bussSettingService != null) {
                                    bussSettingService.startActivity(getActivity(), article.doctorId);
                                }
                            }
                            break;
                        case 7:
                            //检查申请提醒
                            ARouter.getInstance().build("/examine/examedetail")
                                    .withInt("checkRequestId", article.getBussId())
                                    .navigation(getActivity());
                            break;
                        case 10:
                            // Opens the recipe detail for the article's bussId, navigating from
                            // this activity.
                            ARouter.getInstance().build("/recipe/detail").withInt("id", article.getBussId())
                                    .navigation(PendingBusinessListActivity.this);

                            break;
                        case 11:
                            ARouter.getInstance().build("/patient/patientSignMessage")
                                    .navigation(getActivity());
                            break;
                        case 12:
                            // Opens the patient's profile by the article's mpiId instead of
                            // bussId.
                            PatientAvatarLoader.startPatientInfo(getActivity(), article.mpiId);
                            break;
                        case 14:
                            // Uses the same route and extras as case 47, with KEY_DATA_BOOLEN
                            // false; case 4 uses another route and passes true.
                            ARouter.getInstance().build("/remoteclinic/appointorder")
                                    .withInt("KEY_DATA_INTEGER", article.getBussId())
                                    .withBoolean("KEY_DATA_BOOLEN", false)
                                    .navigation(getActivity());
                            break;
                        case 19:
                            // Returns to the home screen with index 2.
                            ARouter.getInstance().build("/main/home").withInt("index", 2)
                                    .navigation(getActivity());
                            break;
                        case 20:
                            ARouter.getInstance().build("/main/mindgiftdialog")
                                    .withInt("busid", article.getBussId())
                                    .withInt("type", 1)
                                    .navigation(getActivity());
                            break;
                        case 22:
                            // Starts FMWebActivity directly rather than through ARouter, passing
                            // the web URL from FmApiConfig.
                            startActivity(new Intent(PendingBusinessListActivity.this, FMWebActivity.class)
                                    .putExtra("url", FmApiConfig.getWebUrl()));
                            break;
                        case 24:
                            ARouter.getInstance().build("/inquire/netclinic/detail")
                                    .withInt("clinicID", article.getBussId())
                                    .navigation(PendingBusinessListActivity.this);
                            break;
                        case 27:
                            ARouter.getInstance().build("/lightlive/coursedetail")
                                    .withInt("courseId", article.getBussId())
                                    .navigation(PendingBusinessListActivity.this);
                            break;
                        case 29:
                            // Opens the URL carried in the article, with the article title as the
                            // page title.
                            WebViewActivity.start(getActivity(), article.getUrl(), article.getTitle());
                            break;
                        case 32:
                            ARouter.getInstance().build("/patient/healthindicator")
                                    .withString("mpiId", article.mpiId)
                                    .navigation(getActivity());
                            break;
                        case 35:
                            // The root id is passed as text; for example, bussId 57 becomes "57".
                            MessageDetailActivity.startByRootId(PendingBusinessListActivity.this, "" + article.getBussId());
                            break;
                        case 36: {
                            //住院预约通知
                            if (article.flag != null) {
                                // With a flag, 0 opens the hospital appointment detail with type 1
                                // and any other value opens it with type 2. Without a flag,
                                // application or cancellation titles open type 2 and all other
                                // titles open type 1.
                                if (article.flag == 0) {
                                    ARouter.getInstance().build("/hosappoint/hosappointdetail").withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 1).withBoolean("isteams", false).navigation(getActivity());
                                } else {
                                    ARouter.getInstance().build("/hosappoint/hosappointdetail").withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).navigation(getActivity());
                                }
                            } else {
                                if(article.getTitle().contains("住院预约申请消息")||article.getTitle().contains("取消提醒")){
                                    ARouter.getInstance().build("/hosappoint/hosappointdetail").withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).navigation(getActivity());
                                }else {
                                    ARouter.getInstance().build("/hosappoint/hosappointdetail").withInt("transferid", article.getBussId())
                                            .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 1).withBoolean("isteams", false).navigation(getActivity());
                                }
                            }
                        }
                        break;
                        case 37: {

                            // Opens the audit detail with type 2 and the same extras the transfer
                            // detail uses.
                            ARouter.getInstance().build("/audit/auditdetail").withInt("transferid", article.getBussId())
                                    .withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", (Serializable) null).withInt("type", 2).withBoolean("isteams", false).navigation(getActivity());


                        }
                        break;
                        case 38:
                            // A positive meetResultId is forwarded so the detail can open that
                            // result; otherwise only the clinic id is sent. Case 43 and
                            // openConsultByCharge follow the same rule.
                            if (article.meetResultId > 0) {
                                ARouter.getInstance().build("/consult/pay_detail")
                                        .withInt("meetclinicId", article.getBussId())
                                        .withInt("meetclinicResultIdPassed", article.meetResultId)
                                        .withBoolean("isTeams", article.teams)
                                        .withBoolean("passFromEaseUI", false)
                                        .navigation(PendingBusinessListActivity.this);
                            } else {
                                ARouter.getInstance().build("/consult/pay_detail")
                                        .withInt("meetclinicId", article.getBussId())
                                        .withBoolean("isTeams", article.teams)
                                        .withBoolean("passFromEaseUI", false)
                                        .navigation(PendingBusinessListActivity.this);
                            }
                            break;
                        case 39:
                            // The complaint and feedback details are started with
                            // FLAG_ACTIVITY_NEW_TASK.
                            ARouter.getInstance().build("/settings/complaindetail")
                                    .withInt("id", article.getBussId())
                                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .navigation(PendingBusinessListActivity.this);
                            break;
                        case 40:
                            ARouter.getInstance().build("/patient/feedbackdetial")
                                    .withInt("adviceId", article.getBussId())
                                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .navigation(PendingBusinessListActivity.this);
                            break;
                        case 43:
                            if (article.meetResultId > 0) {
                                ARouter.getInstance().build("/consult/detail_yj")
                                        .withInt("meetclinicId", article.getBussId())
                                        .withInt("meetclinicResultIdPassed", article.meetResultId)
                                        .withBoolean("isTeams", article.teams)
                                        .withBoolean("passFromEaseUI", false)
                                        .navigation(PendingBusinessListActivity.this);
                            } else {
                                ARouter.getInstance().build("/consult/detail_yj")
                                        .withInt("meetclinicId", article.getBussId())
                                        .withBoolean("isTeams", article.teams)
                                        .withBoolean("passFromEaseUI", false)
                                        .navigation(PendingBusinessListActivity.this);
                            }
                            break;
                        case 44:
                            // The id is boxed because openRecipe takes a nullable Integer; a null
                            // there opens the recipe page without a specific recipe.
                            openRecipe(getActivity(), Integer.valueOf(article.getBussId()));
                            break;
                        case 46:
                            ARouter.getInstance().build("/servicepack/verity")
                                    .withSerializable("servicepackAuditId", article.writeOffListId)
                                    .navigation(PendingBusinessListActivity.this);
                            break;
                        case 47:
                            ARouter.getInstance().build("/remoteclinic/appointorder")
                                    .withInt("KEY_DATA_INTEGER", article.getBussId())
                                    .withBoolean("KEY_DATA_BOOLEN", false)
                                    .navigation(getActivity());
                            break;
                        default:

                            break;
                    }
                }
            });
            // Set once; later pages reach the screen through notifyDataSetChanged on this same
            // adapter.
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * On success, the server's canAcceptConsult becomes isTeamFlag of openConsultDetail, with
     * isInquireReal true. On failure, status 608 opens the inquiry detail directly, 609 does so
     * only when the message contains 取消, and any other status only shows the message.
     */
    private void checkCanAcceptConsult(final int consultId) {

        CanAcceptConsult canAcceptConsult = new CanAcceptConsult();
        canAcceptConsult.doctorID = AppSession.doctorId;
        canAcceptConsult.inquireId = consultId;
        RequestHelper.request(canAcceptConsult, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // The answer can arrive after the user has left; both callbacks return early so
                // nothing navigates from an inactive activity.
                if (!isActive()) {
                    return;
                }
                ConsultInfo result = (ConsultInfo) serializable;
                openConsultDetail(PendingBusinessListActivity.this.getActivity(), consultId, true, result.canAcceptConsult);


            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(final int status, final String message) {
                if (!isActive()) {
                    return;
                }
                if (status == 608) {
                    ARouter.getInstance().build("/inquire/detail")
                            .withSerializable("ConsultId", Integer.valueOf(consultId))
                            .navigation(PendingBusinessListActivity.this);
                } else if (status == 609) {
                    if (message.contains("取消")) {
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", Integer.valueOf(consultId))
                                .navigation(PendingBusinessListActivity.this);
                    } else {
                        ToastUtil.show(message);
                    }
                } else {
                    ToastUtil.show(message);
                }
            }
        });
    }


    /**
     * 打开问诊单：已有会话记录时进入聊天页，否则进入问诊详情
     *
     * @param activity  上下文
     * @param consultId 问诊单ID
     */
    public void openConsultDetail(final Activity activity, final int consultId, final boolean isInquireReal, final boolean isTeamFlag) {

        // The loading dialog is closed in both callbacks, so it stays up until
        // ConsultAcceptRequest answers. On success the consult and executing doctor are parsed,
        // then a chat or detail screen is chosen. Consults that are finished by mode or status go
        // to the detail first. Team rules apply only when isInquireReal is false or isTeamFlag is
        // true. Otherwise the local chat conversation decides.
        LoadingDialog.show(activity);
        ConsultAcceptRequest request = new ConsultAcceptRequest(activity, consultId);
        request.setFailCallback(new ActionCallbacks.FailCallback() {

            @Override
            public void processFail(int code, String msg) {
                ToastUtil.show(msg);
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(final ResponseInfo<String> response) {
                String result = response.result;
                LoadingDialog.dismiss();
                // Success is detected by finding the literal "code":200 text in the raw body. Any
                // other body only closes the dialog.
                if (result.indexOf("\"code\":200") != -1) {
                    Consult consult = null;
                    Doctor doctor = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject bodyObject = jsonObject.getJSONObject("body");
                        consult = JsonUtils.fromJson(bodyObject.get("consult").toString(), Consult.class);
                        doctor = JsonUtils.fromJson(bodyObject.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject bodyObject = jsonObject.getJSONObject("body");
                            if (bodyObject.get("exeDoctor") != null) {
                                doctor = new Doctor();
                                JSONObject docObject = (JSONObject) bodyObject.get("exeDoctor");
                                doctor.doctorId = docObject.optInt("doctorId");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Nothing opens when the consult field itself could not be mapped.
                    if (consult == null) {
                        return;
                    }
                    // Request mode 1 and consult statuses 3, 9 and 10 open the detail with
                    // isInquireTo false and requestMode fixed to 1, before any team or chat check.
                    if (consult.getRequestMode() == 1 || consult.getConsultStatus() == 3 || consult.getConsultStatus() == 9 || consult.getConsultStatus() == 10) {

                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", Integer.valueOf(consultId))
                                .withSerializable("isInquireTo", Boolean.valueOf(false))
                                .withSerializable("requestMode", Integer.valueOf(1))
                                .navigation(activity);
                        return;

                    }
                    // Coming from checkCanAcceptConsult, isInquireReal is true, so the team
                    // branches run only when canAcceptConsult was true. Example: a team consult
                    // with group mode 1 and canAcceptConsult false gives (!true || false), which
                    // is false. It therefore skips both team branches and uses the plain
                    // conversation check at the end.
                    if (consult.getTeams() && consult.getGroupMode() == 1&&(!isInquireReal||isTeamFlag)) {
                        // AppSession.doctorId is a String, so the executing doctor's int id is
                        // turned into text before comparing; for example, 1024 becomes "1024".
                        if (doctor != null && AppSession.doctorId.equals(doctor.doctorId + "")) {
                            // A chat opens only when the local conversation for the consult's
                            // session exists and has a last message. Request modes 2, 5 and 4 each
                            // have their own chat route, and any other mode with a conversation
                            // opens nothing.
                            EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(consult.getSessionID());
                            if (conversation != null && conversation.getLastMessage() != null) {
                                if (consult.getRequestMode() == 2) {
                                    ARouter.getInstance().build("/inquire/inquirechat")
                                            .withSerializable("userId", consult.getSessionID())
                                            .withSerializable("inquireId", Integer.valueOf(consultId))
                                            .navigation(activity);
                                }
                                if (consult.getRequestMode() == 5) {
                                    ARouter.getInstance().build("/inquire/expertchat")
                                            .withSerializable("userId", consult.getSessionID())
                                            .withSerializable("inquireId", Integer.valueOf(consultId))
                                            .navigation(activity);
                                }
                                if (consult.getRequestMode() == 4){
                                    ARouter.getInstance().build("/recipe/chatforrecipe")
                                            .withSerializable("userId", consult.getSessionID())
                                            .withInt("chatType", 2)
                                            .withString("bussType", "3")
                                            .withSerializable("inquireId", Integer.valueOf(consultId))
                                            .navigation(activity);
                                }
                            } else {
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", Integer.valueOf(consultId))
                                        .navigation(activity);
                            }
                        } else {
                            // When another doctor executes a group-mode-1 team consult, the chat
                            // is offered only if the consult's docHasChat is set.
                            if (consult.docHasChat) {
                                EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(consult.getSessionID());
                                if (conversation != null && conversation.getLastMessage() != null) {
                                    if (consult.getRequestMode() == 2) {
                                        ARouter.getInstance().build("/inquire/inquirechat")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withSerializable("inquireId", Integer.valueOf(consultId))
                                                .navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        ARouter.getInstance().build("/inquire/expertchat")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withSerializable("inquireId", Integer.valueOf(consultId))
                                                .navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 4){
                                        ARouter.getInstance().build("/recipe/chatforrecipe")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withInt("chatType", 2)
                                                .withString("bussType", "3")
                                                .withSerializable("inquireId", Integer.valueOf(consultId))
                                                .navigation(activity);
                                    }
                                } else {

                                    ARouter.getInstance().build("/inquire/detail")
                                            .withSerializable("ConsultId", Integer.valueOf(consultId))
                                            .navigation(activity);
                                }
                            } else {
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", Integer.valueOf(consultId))
                                        .navigation(activity);
                            }
                        }

                    } else if (consult.getTeams()&&(!isInquireReal||isTeamFlag)) {
                        // Team consults in other group modes go straight to the detail without
                        // looking at conversations.
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", Integer.valueOf(consultId))
                                .navigation(activity);
                    } else {
                        // Non-team consults, and team consults that fail the flag condition, use
                        // the conversation check. Without a conversation, the detail receives the
                        // consult's actual requestMode.
                        EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(consult.getSessionID());
                        if (conversation != null && conversation.getLastMessage() != null) {
                            if (consult.getRequestMode() == 2) {
                                ARouter.getInstance().build("/inquire/inquirechat")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withSerializable("inquireId", Integer.valueOf(consultId))
                                        .navigation(activity);
                            }
                            if (consult.getRequestMode() == 5) {
                                ARouter.getInstance().build("/inquire/expertchat")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withSerializable("inquireId", Integer.valueOf(consultId))
                                        .navigation(activity);
                            }
                            if (consult.getRequestMode() == 4){
                                ARouter.getInstance().build("/recipe/chatforrecipe")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withInt("chatType", 2)
                                        .withString("bussType", "3")
                                        .withSerializable("inquireId", Integer.valueOf(consultId))
                                        .navigation(activity);
                            }
                        } else {
                            ARouter.getInstance().build("/inquire/detail")
                                    .withSerializable("ConsultId", Integer.valueOf(consultId))
                                    .withSerializable("isInquireTo", Boolean.valueOf(false))
                                    .withSerializable("requestMode", consult.getRequestMode())
                                    .navigation(activity);
                        }

                    }
                }
            }
        });
        // Runs after both callbacks are attached, so neither outcome can be missed.
        request.execute();
    }

    /**
     * The subscription is bound to the DESTROY event, so a result arriving after destruction is
     * not handled. An error only closes the loading dialog and opens nothing.
     */
    private void openConsultByCharge(final Article article) {
        LoadingDialog.show(getActivity());
        final int bussId = article.getBussId();
        HttpClient.getInstance().create(MainHttpService.class)
                .getIsCharge(bussId)
                .compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Integer>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(@NonNull Integer integer) {
                        LoadingDialog.dismiss();
                        handleChargeResult(integer.intValue());
                    }

                    void handleChargeResult(@NonNull Integer o) {
                        Integer ans = (Integer) o;
                        // A value of 0 opens /consult/detail; any other value opens
                        // /consult/pay_detail. In both cases a positive meetResultId is forwarded.
                        if (ans == 0) {
                            if (article.meetResultId > 0) {
                                ARouter.getInstance().build("/consult/detail")
                                        .withInt("meetclinicId", article.getBussId())
                                        .withInt("meetclinicResultIdPassed", article.meetResultId)
                                        .withBoolean("isTeams", article.teams)
                                        .withBoolean("passFromEaseUI", false)
                                        .navigation(PendingBusinessListActivity.this);
                            } else {
                                ARouter.getInstance().build("/consult/detail")
                                        .withInt("meetclinicId", article.getBussId())
                                        .withBoolean("isTeams", article.teams)
                                        .withBoolean("passFromEaseUI", false)
                                        .navigation(PendingBusinessListActivity.this);
                            }
                        } else {
                            //收费
                            if (article.meetResultId > 0) {
                                ARouter.getInstance().build("/consult/pay_detail")
                                        .withInt("meetclinicId", article.getBussId())
                                        .withInt("meetclinicResultIdPassed", article.meetResultId)
                                        .withBoolean("isTeams", article.teams)
                                        .withBoolean("passFromEaseUI", false)
                                        .navigation(PendingBusinessListActivity.this);
                            } else {
                                ARouter.getInstance().build("/consult/pay_detail")
                                        .withInt("meetclinicId", article.getBussId())
                                        .withBoolean("isTeams", article.teams)
                                        .withBoolean("passFromEaseUI", false)
                                        .navigation(PendingBusinessListActivity.this);
                            }


                        }
                    }
                });
    }

    /**
     * The activity must be a SysFragmentActivity because it is cast to call isActive. Doctors with
     * userType 5 first ask the server whether they may prescribe. Other user types go to
     * AddRecipeService, and nothing happens when no such service is registered.
     */
    public static void openRecipe(final Activity activity, @Nullable final Integer recipeId) {
        if (activity == null || !((SysFragmentActivity) activity).isActive()) {
            return;
        }
        if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
            DoctorService_auditPrescriptionOrNotrRequest queryRequest = new DoctorService_auditPrescriptionOrNotrRequest();
            queryRequest.doctorid = Integer.parseInt(AppSession.doctorId);
            RequestHelper.request(queryRequest, new RequestHelper.StringCallback() {
                @Override
                public void processResult(final String s) {
                    // Checked again inside the callback because the activity can become inactive
                    // while the request is running.
                    if (activity ==null||!((SysFragmentActivity) activity).isActive()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getBoolean throws JSONException when result is missing or not a boolean.
                        // The catch below only prints it, so nothing is shown.
                        boolean isAudit = jsonObject.getBoolean("result");
                        if (isAudit) {
                            // The URL holds the mobile, the encoded password (empty when none) and
                            // the encoded access token. A recipeId adds the detail parameters; for
                            // example, recipeId 12 appends &type=wapRecipeDetail&recipeId=12.
                            String url = Config.certPath + "?un=" + LoginManager.getInstance().getMobile() + "&psd="
                                    + Uri.encode((LoginManager.getInstance().getPassword() == null ? "" : LoginManager.getInstance().getPassword())) + "&accessToken="
                                    + Uri.encode(LoginManager.getInstance().getAccessToken2());
                            if (recipeId != null) {
                                url += "&type=wapRecipeDetail&recipeId=" + recipeId;
                            }
                            ARouter.getInstance().build("/recipe/medicine")
                                    .withString("url", url)
                                    .withString("title", activity.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.home_icon8_2))
                                    .navigation(activity);
                        } else {
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
                            // The message is the no-authority text, a newline, then the service
                            // phone number.
                            String messaget = activity.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.addrecipe_no_authority) + "\n" + Config.servicePhone;
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(messaget);
                            // The span starts one character after the no-authority text, skipping
                            // the newline, and runs to the end, so it covers only the phone
                            // number. Example: a 10-character text puts the span from index 11 to
                            // the end.
                            spannableStringBuilder.setSpan(new MainFragment.RecipeAuthSpan(activity), activity.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.addrecipe_no_authority).length() + 1, messaget.length(), 0);
                            builder.setMessage(spannableStringBuilder);
                            builder.setPositiveButton(activity.getResources().getString(com.syteza.ngaridoctor.nnzhys.R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(final int status, final String message) {
                    // A failed audit query only shows the server message; no dialog or page opens.
                    ToastUtil.show(message);
                }
            });
        } else {
            AddRecipeService service = ARouter.getInstance().navigation(AddRecipeService.class);
            if (service != null) {
                service.startActivity(activity, false);
            }
        }
    }
}
