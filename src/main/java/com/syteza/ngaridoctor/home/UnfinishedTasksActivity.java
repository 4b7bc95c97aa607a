/*
 * Shows the signed-in doctor's pending tasks as a paged list and opens the matching screen when a
 * task is tapped. onResume and toggleSortOrder reset paging and load the first page; later pages
 * load as the user scrolls. Pages load in one of two orders, picked by sortOrder. Each page goes
 * through showTasks, which turns server records into HomeBussItem rows in the shared items list,
 * and refreshAdapter then shows them. A tap on a row is routed by item type: to a details screen,
 * a recipe web page, or a consult check that decides between a chat and a details screen.
 */
package com.syteza.ngaridoctor.home;

import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultAcceptRequest;
import com.syteza.ngaridoctor.home.data.HomeBussItem;
import com.syteza.ngaridoctor.home.data.MainListAdapter;
import com.syteza.ngaridoctor.http.model.PendingTask;
import com.syteza.ngaridoctor.http.request.CanAcceptConsult;
import com.syteza.ngaridoctor.http.request.DoctorService_auditPrescriptionOrNotrRequest;
import com.syteza.ngaridoctor.http.request.FindPendingTask;
import com.syteza.ngaridoctor.http.request.MainGetTaskCount;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response.ConsultInfo;
import com.syteza.ngaridoctor.http.response.PendingTaskList;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.message.ConversationListManager;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.ClinicDetailResponse;
import eh.entity.bus.Consult;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未结束的任务列表
 */
public class UnfinishedTasksActivity extends SysFragmentActivity {
    /**
     * Arrow icon tapped to flip the sort order; refresh sets its background to match sortOrder.
     */
    private ImageView sortImage;//升序或降序
    private TextView sortText;
    private PtrFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    private MainListAdapter adapter;
    private TextView titleText;
    /**
     * Backing list for the adapter, which is built on this same list object, so showTasks changes
     * it in place and then notifies the adapter.
     */
    ArrayList<HomeBussItem> items = new ArrayList<>();
    /**
     * 0 shows the "时间倒序" label and loads through loadPendingTasks; 1 shows "时间正序" and loads
     * through loadPendingTasksAsc. It starts at 0.
     */
    private int sortOrder;//升序或降序
    /**
     * Paging flag: 0 means the next response is a first page, and showTasks then clears items. The
     * first page moves it to 10, and later pages leave it there, so only whether it is zero
     * matters.
     */
    private int itemOffset;


    /**
     * Launches this screen from any Context and passes the given text as the "title" extra.
     */
    public static void start(Context context, String s) {
        Intent intent = new Intent(context, UnfinishedTasksActivity.class);
        intent.putExtra("title", s);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfinishtask);
        // The views are looked up before initView, which wraps refreshLayout, and before any load,
        // since refresh writes to sortText and sortImage.
        refreshLayout = (PtrFrameLayout) findViewById(com.hyphenate.easeui.R.id.material_style_ptr_frame);
        titleText = (TextView) findViewById(R.id.lblcenter);
        sortText = (TextView) findViewById(R.id.right_tv);
        sortImage = ((ImageView) findViewById(R.id.right_image));

        initView();
        // Sends taps on the back and sort images to onClick.
        setClickableItems(new int[]{R.id.img_back, R.id.right_image});

    }

    /**
     * Wraps the pull frame in a RefreshHandler that gives the RecyclerView and pull-to-refresh and
     * load-more hooks.
     */
    public void initView() {

        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();

        // Pull-to-refresh is off, so reloads come from onResume or the sort toggle. Load-more is
        // on and fires by itself near the end of the list.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadMore(true);
        // Even with pulling disabled, the listener runs the same reset-and-reload path as the sort
        // toggle.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), com.hyphenate.easeui.R.color.ngr_windowBackground));
        // Draws a divider between task rows.
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));

    }

    /**
     * Fetches the page after the current last row, in the order sortOrder selects. With itemOffset
     * at 0 the same call fetches the first page.
     */
    private void loadMore() {
        if (sortOrder == 0) {
            loadPendingTasks();
        } else {
            loadPendingTasksAsc();
        }
    }


    /**
     * Starts over from the first page. Zeroing itemOffset makes the loaders send start id 0 and
     * makes showTasks clear items. Dropping adapter makes refreshAdapter build a new one.
     */
    private void refresh() {
        itemOffset = 0;
        // A short page may have turned load-more off; a new first page must be able to page again.
        refreshHandler.setLoadMoreEnabled(true);
        adapter = null;
        if (sortOrder == 0) {
            loadPendingTasks();
            sortText.setText("时间倒序");
            sortImage.setBackgroundResource(com.hyphenate.easeui.R.drawable.sort_down);
        } else {
            loadPendingTasksAsc();
            sortText.setText("时间正序");
            sortImage.setBackgroundResource(com.hyphenate.easeui.R.drawable.sort_up);
        }
    }


    /**
     * 获取升序待办
     */
    private void loadPendingTasksAsc() {
        // Cursor paging: later pages start from the id of the last row shown. For the first page,
        // with no adapter or an empty list, 0 is sent.
        int startId = 0;
        if (itemOffset != 0 && adapter != null && adapter.getListDataCount() != 0) {
            startId = ((HomeBussItem) adapter.getDataItem(adapter.getListDataCount() - 1)).id;
        }
        // Asks for 10 tasks at a time. The call is bound to the activity lifecycle so its result
        // is not delivered after DESTROY.
        HttpClient.getInstance().create(MainHttpService.class).findPendingTaskAsc(AppSession.doctorId, startId, 10).
                compose(RxTransformers.<PendingTaskList>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<PendingTaskList>() {
                    @Override
                    public void onNext(PendingTaskList pendingTaskList) {
                        // The response type is passed straight to showTasks, so it is an ArrayList
                        // of PendingTask.
                        showTasks(pendingTaskList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both spinners are stopped, since this call may come from either a reload
                        // or a load-more.
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        ToastHolder.ToastUtil.show(e.getMessage());
                    }
                });
    }

    /**
     * Loads a page in the order used when sortOrder is 0. It uses the same cursor rule as
     * loadPendingTasksAsc but through the RequestHelper request object.
     */
    private void loadPendingTasks() {


        FindPendingTask apiRequetest = new FindPendingTask();
        apiRequetest.doctorId = AppSession.doctorId;

        // Same cursor as the ascending loader: the last shown row's id, or 0 for a first page.
        int startId = 0;
        if (itemOffset != 0 && adapter != null && adapter.getListDataCount() != 0) {
            startId = ((HomeBussItem) adapter.getDataItem(adapter.getListDataCount() - 1)).id;
        }
        apiRequetest.id = startId;

        RequestHelper.request(apiRequetest, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // The success payload is cast to a task list; a null list is handled in showTasks.
                showTasks((ArrayList<PendingTask>) result);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int reason, String msg) {
                // On failure only the spinners stop. Rows and paging state stay as they were, so
                // scrolling can retry.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
            }
        });
    }

    /**
     * Turns one page of server tasks into list rows and then refreshes the adapter. It must run
     * after each load, because the loaders compute their cursor from what the adapter currently
     * holds.
     */
    private void showTasks(ArrayList<PendingTask> list) {
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        // A page shorter than the page size of 10 is taken as the last one. With 7 tasks,
        // load-more is turned off; with exactly 10 it stays on, and the next call may return an
        // empty page.
        if (list != null && list.size() < 10) {
            refreshHandler.setLoadMoreEnabled(false);
        }

        // On the first page after a reset, old rows are discarded and itemOffset becomes 10, so
        // later pages are appended.
        if (itemOffset == 0) {
            itemOffset = itemOffset + 10;
            items.clear();
        }
        new ArrayList<HomeBussItem>();

        for (int i = 0; list != null && i < list.size(); i++) {
            HomeBussItem item = new HomeBussItem();
            // The row is added first and taken out again below if its type is not known, so only
            // rows with a valid mType reach the adapter.
            items.add(item);
            PendingTask pendingTask = list.get(i);

            item.bussId = pendingTask.bussId;
            item.id = pendingTask.id;
            try {
                // pageBussType must equal a HomeBussItem.Type constant name exactly. Any other
                // value throws IllegalArgumentException, and that task is skipped.
                item.mType = HomeBussItem.Type.valueOf(pendingTask.pageBussType);
            } catch (IllegalArgumentException e) {
                items.remove(item);
                continue;
            }
            item.bussType = pendingTask.bussType;
            item.mpiId = pendingTask.mpiId;
            // The server flag is an int: 1 means team, and any other value means not team.
            item.teamFlag = pendingTask.teamFlag == 1 ? true : false;
            item.patientSex = pendingTask.patientSex;
            item.patientName = pendingTask.patientName;
            item.patientBirthday = pendingTask.patientBirthday;
            item.title = pendingTask.pageBussTypeText;
            item.requestTime = pendingTask.requestTime;
            item.patientTypeText = pendingTask.patientType;
            item.requestDate = pendingTask.showDate;
            item.servicepackFlag = pendingTask.servicepackFlag;
            // The raw info JSON is kept on the row because the WriteOfList click handler parses it
            // again to get writeOffListId.
            item.info = pendingTask.info;
            // Each type reads its own extra fields from the info JSON. A missing key gives its
            // default, and info that fails to parse leaves those fields unset without dropping the
            // row.
            switch (item.mType) {
                case Recipe: {
                    if (!StringUtils.isEmpty(pendingTask.info)) {
                        try {
                            JSONObject object = new JSONObject(pendingTask.info);
                            // For example, info {"diseaseName":"A"} gives diseaseName "A" and
                            // drugName "".
                            item.diseaseName = object.optString("diseaseName", "");
                            item.drugName = object.optString("drugName", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // These ten types share one layout of info fields. meetClinicId is later passed by
                // the Consult and PaymentConsult click routes.
                case Audit:
                case HosAppoint:
                case Transfer:
                case SpecialAppoint:
                case ChatInquire:
                case Expert:
                case Consult:
                case OnlineRenewalParty:
                case CallInquire:
                case PaymentConsult: {
                    if (!StringUtils.isEmpty(pendingTask.info)) {
                        try {
                            JSONObject object = new JSONObject(pendingTask.info);
                            item.content = object.optString("desc", "");
                            item.workDate = object.optString("appointDate", "");
                            item.meetClinicId = object.optInt("meetClinicId", 0);
                            item.expert = object.optString("expert", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case WriteOfList: {
                    if (!StringUtils.isEmpty(pendingTask.info)) {
                        try {
                            JSONObject object = new JSONObject(pendingTask.info);
                            // Unlike the shared branch, workDate comes from expectedTime and
                            // defaults to the text 不限 when the key is missing. title replaces the
                            // server's type text, becoming "" if info has no title key.
                            item.workDate = object.optString("expectedTime", "不限");
                            item.title = object.optString("title", "");
                            item.content = object.optString("desc", "");
                            item.meetClinicId = object.optInt("meetClinicId", 0);
                            item.expert = object.optString("expert", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Net clinic rows show only the leaveMess text as content.
                case NetClinic: {
                    if (!StringUtils.isEmpty(pendingTask.info)) {
                        try {
                            JSONObject object = new JSONObject(pendingTask.info);
                            item.content = object.optString("leaveMess", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Sign-up requests show only the label text as content.
                case SignApply: {
                    if (!StringUtils.isEmpty(pendingTask.info)) {
                        try {
                            JSONObject object = new JSONObject(pendingTask.info);
                            item.content = object.optString("label", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
        refreshAdapter();
    }

    //adapter空时初始化，且添加item点击事件
    private void refreshAdapter() {
        // Once an adapter exists it already points at items, so a redraw is enough. The click
        // listener is attached only when a new adapter is made.
        if(adapter != null){
            adapter.notifyDataSetChanged();
            return;
        }

        // The adapter is built on the shared items list rather than a copy, so later changes to
        // items show after a notify.
        adapter = new MainListAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                // The clicked object is the HomeBussItem at that row, and its mType picks the
                // target screen.
                HomeBussItem item = (HomeBussItem) object;
                // Logs each tap before routing.
                Analytics.onEvent(getActivity(), "NRD_HomePage_ClickPending");
                switch (item.mType) {
                    case Recipe:
                        // bussId is the recipe id, boxed so openRecipe adds it to the recipe web
                        // address.
                        openRecipe(getActivity(), Integer.valueOf(item.bussId));
                        break;
                    case Audit:
                        // bussId is passed as the transfer id; type 2 and the empty or null extras
                        // are fixed values for list taps.
                        ARouter.getInstance().build("/audit/auditdetail")
                                .withInt("transferid", item.bussId)
                                .withBoolean("isAppoitDetail", false)
                                .withString("requestMpi", "")
                                .withSerializable("transferandpatient", null)
                                .withInt("type", 2)
                                .navigation(getActivity());
                        break;
                    case HosAppoint:
                        ARouter.getInstance().build("/hosappoint/hosappointdetail")
                                .withInt("transferid", item.bussId)
                                .withBoolean("isAppoitDetail", false)
                                .withString("requestMpi", "")
                                .withSerializable("transferandpatient", null)
                                .withInt("type", 2)
                                .withBoolean("isteams", false)
                                .withInt("transfertype", 1)
                                .navigation(getActivity());
                        break;
                    case Transfer:
                        ARouter.getInstance().build("/transfer/transferdetail")
                                .withInt("transferid", item.bussId)
                                .withBoolean("isAppoitDetail", false)
                                .withString("requestMpi", "")
                                .withSerializable("transferandpatient", null)
                                .withInt("type", 2)
                                .withBoolean("isteams", false)
                                .withInt("transfertype", 1)
                                .navigation(getActivity());
                        break;
                    // Special appointments use the transfer detail route, but they pass the
                    // patient's mpiId and none of the other flags.
                    case SpecialAppoint:
                        ARouter.getInstance().build("/transfer/transferdetail")
                                .withInt("transferid", item.bussId)
                                .withString("requestMpi", item.mpiId)
                                .navigation(getActivity());
                        break;
                    // These consult kinds first ask the server whether the consult can be taken,
                    // then checkConsult and openConsultDetail pick chat or details.
                    case ChatInquire:
                    case Expert:
                    case OnlineRenewalParty:
                    case CallInquire:
                        checkConsult(item.bussId);
                        break;
                    case Consult:
                        // A positive bussId is passed as a result id. Otherwise the screen gets
                        // only meetClinicId and a null result.
                        if (item.bussId > 0){
                            ARouter.getInstance().build("/consult/detail")
                                    .withInt("meetclinicId", item.meetClinicId)
                                    .withInt("meetclinicResultIdPassed", item.bussId)
                                    .withBoolean("isTeams", item.teamFlag)
                                    .withBoolean("passFromEaseUI", false)
                                    .navigation(getActivity());
                        }
                        else {
                            ARouter.getInstance().build("/consult/detail")
                                    .withInt("meetclinicId", item.meetClinicId)
                                    .withSerializable("meetclinicResult", null)
                                    .withBoolean("isTeams", item.teamFlag)
                                    .withBoolean("passFromEaseUI", false)
                                    .navigation(getActivity());
                        }
                        break;
                    case PaymentConsult:
                        // Same split as Consult: a positive bussId is sent as a result id. Team
                        // state is not passed here.
                        if (item.bussId > 0){
                            ARouter.getInstance().build("/consult/pay_detail")
                                    .withInt("meetclinicId", item.meetClinicId)
                                    .withInt("meetclinicResultIdPassed", item.bussId)
                                    .withBoolean("passFromEaseUI", false)
                                    .navigation(getActivity());
                        }
                        else {
                            ARouter.getInstance().build("/consult/pay_detail")
                                    .withInt("meetclinicId", item.meetClinicId)
                                    .withSerializable("meetclinicResult", null)
                                    .withBoolean("passFromEaseUI", false)
                                    .navigation(getActivity());
                        }
                        break;
                    case WriteOfList:
                        try {
                            // The target id is read again from the raw info JSON. If parsing
                            // fails, the stack trace is printed and nothing opens.
                            JSONObject jsonObject = new JSONObject(item.info);
                            ARouter.getInstance().build("/servicepack/verity")
                                    .withSerializable("servicepackAuditId", jsonObject.optString("writeOffListId", ""))
                                    .navigation(getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetClinic:
                        // The dialog covers the clinic lookup. Both the success and error
                        // callbacks dismiss it.
                        LoadingDialog.show(getActivity());
                        HttpClient.getInstance().create(MainHttpService.class)
                                .getClinicDetailByIdForDoctor(item.bussId, Integer.parseInt(AppSession.doctorId))
                                .compose(RxTransformers.<ClinicDetailResponse>bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                                .subscribe(new ResponseObserver<ClinicDetailResponse>() {
                                    @Override
                                    public void onNext(ClinicDetailResponse clinicDetailResponse) {
                                        LoadingDialog.dismiss();
                                        // The server order status picks the target: status 4 opens
                                        // the clinic chat with the returned session and clinic
                                        // ids, and any other status opens the clinic detail by
                                        // bussId.
                                        if (clinicDetailResponse.networkclinic.orderStatus == 4) {
                                            ARouter.getInstance().build("/inquire/netclinic/chat")
                                                    .withString("sessionId", clinicDetailResponse.networkclinic.sessionId)
                                                    .withInt("clinicId", clinicDetailResponse.networkclinic.clinicId)
                                                    .navigation(getActivity());
                                        } else {
                                            ARouter.getInstance().build("/inquire/netclinic/detail")
                                                    .withInt("clinicID", item.bussId)
                                                    .navigation(getActivity());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }
                                });
                        break;
                    case SignApply:
                        // Sign-up taps open a fixed patient sign-message screen; the row's ids are
                        // not passed.
                        ARouter.getInstance().build("/patient/patientSignMessage")
                                .navigation(getActivity());
                        break;

                }
            }
        });
        int top = getResources().getDimensionPixelOffset(com.hyphenate.easeui.R.dimen.top_bar_height);
        RecyclerView.LayoutParams layoutParams2 = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, top);

    }


    /**
     * Static so other screens can open the recipe flow too. Doctors with user type 5 must pass a
     * server permission check and then get a web page. All other users go to the add-recipe module
     * service.
     */
    public static void openRecipe(final Activity activity, @Nullable final Integer recipeId) {
        // The activity must be a SysFragmentActivity; the cast is needed to call isActive. A null
        // or inactive activity does nothing.
        if (activity == null || !((SysFragmentActivity) activity).isActive()) {
            return;
        }
        if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
            DoctorService_auditPrescriptionOrNotrRequest doctorService_auditPrescriptionOrNotrRequest = new DoctorService_auditPrescriptionOrNotrRequest();
            // The permission check takes the doctor id as an int parsed from the session string.
            doctorService_auditPrescriptionOrNotrRequest.doctorid = Integer.parseInt(AppSession.doctorId);
            RequestHelper.request(doctorService_auditPrescriptionOrNotrRequest, new RequestHelper.StringCallback() {
                @Override
                public void onResult(String json) {
                    // Checked again because the reply can come back after the screen is no longer
                    // active, and the dialog or navigation needs a live activity.
                    if (activity == null || !((SysFragmentActivity) activity).isActive()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getBoolean throws JSONException if "result" is missing or not a boolean.
                        // That lands in the catch below, and nothing is shown.
                        boolean res = jsonObject.getBoolean("result");
                        if (res) {
                            String addrecipe = Config.certPath;
                            // The login mobile, password and access token go into query
                            // parameters. Password and token are URL-encoded, and a null password
                            // becomes an empty value.
                            addrecipe += "?un=" + LoginManager.getInstance().getMobile()
                                    + "&psd=" + Uri.encode((LoginManager.getInstance().getPassword() == null ? "" : LoginManager.getInstance().getPassword()))
                                    + "&accessToken=" + Uri.encode(LoginManager.getInstance().getAccessToken2());
                            // With a recipe id the page opens that recipe's detail. Without one it
                            // opens the base page.
                            if (recipeId != null) {
                                addrecipe += "&type=wapRecipeDetail&recipeId=" + String.valueOf(recipeId);
                            }
                            ARouter.getInstance().build("/recipe/medicine")
                                    .withString("url", addrecipe)
                                    .withString("title", activity.getResources().getString(R.string.home_icon8_2))
                                    .navigation(activity);
                        } else {
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
                            // The message is the no-authority text, a newline, then the service
                            // phone number.
                            String content = activity.getResources().getString(R.string.addrecipe_no_authority) + "\n" + Config.servicePhone;
                            SpannableStringBuilder style = new SpannableStringBuilder(content);
                            // The span covers only the phone part. It starts one character after
                            // the text's length to skip the newline: for a 12-character text and
                            // an 8-digit phone, content is 21 long and the span runs from 13 to
                            // 21.
                            style.setSpan(new MainFragment.RecipeAuthSpan(activity),
                                    activity.getResources().getString(R.string.addrecipe_no_authority).length() + 1,
                                    content.length(),
                                    0);
                            builder.setMessage(style);
                            builder.setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });
                            // Not cancelable, so the dialog closes only through the confirm
                            // button.
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int reason, String msg) {
                    ToastHolder.ToastUtil.show(msg);
                }
            });
        }
        else {

            // The service is looked up through ARouter. If no implementation is registered, null
            // comes back and nothing opens.
            AddRecipeService addRecipeService = ARouter.getInstance().navigation(AddRecipeService.class);
            if (addRecipeService != null) {
                addRecipeService.startActivity(activity, false);
            }
        }
    }

    /**
     * Asks whether this doctor can take the inquiry, then passes the answer on to
     * openConsultDetail. Some known failure codes still open the details screen.
     */
    private void checkConsult(int consultId) {
        // A final copy so the anonymous callbacks can use the id.
        final int consultCode = consultId;
        CanAcceptConsult request = new CanAcceptConsult();
        request.doctorID = AppSession.doctorId;
        request.inquireId = consultId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                ConsultInfo info = (ConsultInfo) result;
                // canAccept is always true from here; the server's canAcceptConsult value goes in
                // as canChat.
                openConsultDetail(getActivity(), consultCode, true, info.canAcceptConsult);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int reason, String msg) {
                // Code 608 opens the inquiry details, with no toast.
                if (reason == 608) {
                    ARouter.getInstance().build("/inquire/detail")
                            .withSerializable("ConsultId", Integer.valueOf(consultCode))
                            .navigation(getActivity());
                } else if (reason == 609) {
                    // For code 609, a message containing 取消 opens the details; any other 609
                    // message is only shown as a toast.
                    if (msg.contains("取消")) {
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", Integer.valueOf(consultCode))
                                .navigation(getActivity());
                    } else {
                        ToastHolder.ToastUtil.show(msg);
                    }
                } else {
                    ToastHolder.ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * Loads the consult and its executing doctor, then picks a chat screen or the details screen.
     * The choice depends on request mode, status, team mode, whether this doctor is the executor
     * or has chatted, and whether a local chat conversation with messages exists.
     */
    public void openConsultDetail(final Activity activity, final int consultId, boolean canAccept, boolean canChat) {
        // Both callbacks dismiss the dialog, so it is closed even when the reply is later ignored.
        LoadingDialog.show(activity);
        ConsultAcceptRequest request = new ConsultAcceptRequest(activity, consultId);
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                ToastHolder.ToastUtil.show(msg);
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                LoadingDialog.dismiss();
                // Success is checked by finding the text "code":200 in the raw reply before any
                // parsing. Otherwise nothing else happens.
                if (info.result.indexOf("\"code\":200") != -1) {
                    JSONObject jsonObject = null;
                    Consult consult = null;
                    Doctor doctor = null;
                    try {
                        jsonObject = new JSONObject(info.result).getJSONObject("body");
                        // Both objects come from the body. If either conversion throws, the
                        // fallback below runs.
                        consult = JsonUtils.fromJson(jsonObject.get("consult").toString(), Consult.class);
                        doctor = JsonUtils.fromJson(jsonObject.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback: keep only the executing doctor's id from the raw body, so the
                        // ownership check still has a value. consult stays null here.
                        try {
                            jsonObject = new JSONObject(info.result).getJSONObject("body");
                            if (jsonObject.get("exeDoctor") != null) {
                                doctor = new Doctor();
                                doctor.doctorId = ((JSONObject) jsonObject.get("exeDoctor")).optInt("doctorId");
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                    // Without a consult nothing can be routed, so the tap ends quietly.
                    if (consult == null) {
                        return;
                    }
                    // Request mode 1, or consult status 3, 9 or 10, always opens the details
                    // screen, passing request mode 1 whatever the consult's real mode is.
                    if (consult.getRequestMode() == 1 || consult.getConsultStatus() == 3 || consult.getConsultStatus() == 9 || consult.getConsultStatus() == 10) {
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", Integer.valueOf(consultId))
                                .withSerializable("isInquireTo", Boolean.valueOf(false))
                                .withSerializable("requestMode", Integer.valueOf(1))
                                .navigation(activity);
                    } else if (consult.getTeams() && 1 == consult.getGroupMode() && (!canAccept || canChat)) {
                        // Team consult in group mode 1 where canChat is true, or canAccept is
                        // false. If the executing doctor is this doctor, a conversation that has a
                        // last message opens the chat for its mode.
                        if ((doctor != null && AppSession.doctorId.equals("" + doctor.doctorId))) {
                            // The local chat client is looked up by the consult's session id. No
                            // conversation, or one with no messages, means details instead.
                            EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).getConversation(consult.getSessionID());
                            if (conversation != null && conversation.getLastMessage() != null) {
                                // Mode 2 opens the inquiry chat, mode 5 the expert chat and mode 4
                                // the recipe chat, each with the session id and consult id.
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

                                if (consult.getRequestMode() == 4) {
                                    // The recipe chat needs chatType 2 and bussType "3" on top of
                                    // the ids.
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
                        } else if (consult.docHasChat) {
                            // Another doctor executes it, but this doctor has chatted in it, so
                            // the same conversation check and mode routing apply.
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

                                if (consult.getRequestMode() == 4) {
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
                            // Team consults this doctor neither executes nor has chatted in open
                            // read-only details.
                            ARouter.getInstance().build("/inquire/detail")
                                    .withSerializable("ConsultId", Integer.valueOf(consultId))
                                    .navigation(activity);

                        }
                    } else if (consult.getTeams() && (!canAccept || canChat)) {
                        // Team consults outside group mode 1, when canChat is true or canAccept is
                        // false, go straight to details.
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", Integer.valueOf(consultId))
                                .navigation(activity);
                    } else {
                        // All other consults, such as non-team ones or team ones where canAccept
                        // is true and canChat is false, open the chat when a conversation with
                        // messages exists.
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

                            if (consult.getRequestMode() == 4) {
                                ARouter.getInstance().build("/recipe/chatforrecipe")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withInt("chatType", 2)
                                        .withString("bussType", "3")
                                        .withSerializable("inquireId", Integer.valueOf(consultId))
                                        .navigation(activity);
                            }
                        } else {
                            // With no usable conversation, details open with the consult's real
                            // request mode, unlike the first branch, which always sends 1.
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
        request.execute();
    }

    @Override
    protected void onResume() {
        // Reloads on each return to the screen, so tasks handled elsewhere leave the list. The
        // offset reset makes this a first-page load that replaces items.
        super.onResume();
        itemOffset = 0;
        loadMore();
        // Turns load-more back on in case an earlier short page turned it off.
        refreshHandler.setLoadMoreEnabled(true);
        adapter = null;
        // Also refreshes the task count in the title, with no blocking dialog.
        loadTaskCount(false);
    }

    /**
     * Fetches the number of pending tasks and shows it in the title. showLoading decides whether a
     * dialog covers the request.
     */
    private void loadTaskCount(boolean showLoading) {
        if (showLoading) {
            LoadingDialog.show(getActivity());
        }
        MainGetTaskCount request = new MainGetTaskCount();
        request.doctorId = AppSession.doctorId;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String data) {
                // Dismissed even when no dialog was shown.
                LoadingDialog.dismiss();
                try {
                    // The reply is a bare integer. For example "7" gives the title 未结束任务(7). A
                    // non-numeric reply leaves the title as it was.
                    int rc = Integer.parseInt(data);
                    String title = "未结束任务(" + String.valueOf(rc) + ")";
                    titleText.setText(title);
                } catch (NumberFormatException e) {
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int reason, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes at once instead of going through the parent's back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // The arrow image flips the sort order and reloads from the first page.
            case R.id.right_image:
                toggleSortOrder();
                break;
        }
    }

    //切换升序和降序，并改变图标显示
    private void toggleSortOrder() {
        // Flips between 0 and 1. refresh then reloads in the new order and updates the label and
        // icon.
        sortOrder = sortOrder == 0 ? 1 : 0;
        refresh();
    }
}
