/*
 * Shows the schedule items of one follow-up plan in a pull-to-refresh list that loads 15 items at
 * a time, and lets the user delete the whole plan. The static launchers put the plan, patient and
 * team details into the Intent. onCreate reads them, builds the list and asks for the first page.
 * loadSchedules picks one of two requests, and both report to showSchedules, which appends to
 * scheduleList, the list the adapter also holds. updateEmptyState ends every load and clears the
 * loadingMore flag. A successful delete posts InformRefreshEvent, which this activity also
 * receives on EventBus, and then closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DeleteFollowPlanAction;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.FollowFindByMpidResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBoolean;
import com.syteza.ngaridoctor.http.response_legency.FollowQueryServiceFindByMpiIdResponse;
import com.syteza.ngaridoctor.patient.data.FollowUpPlanAdapter;
import com.syteza.ngaridoctor.patient.http.request.FollowQueryService_findSchedulesFromReportSuccess;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.FollowupFormChangedBody;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 随访计划item列表
 */
@Route(path = "/patient/followupplan")
public class FollowUpPlanActivity extends SysFragmentActivity {


    /**
     * Opens the screen for a plan that may belong to a team. A non-zero teamId later replaces the
     * session doctor id in every request, and status decides whether the delete text can appear.
     */
    public static void launchWithTeam(Context context, Patient patient, String planId, boolean planEditable, String teamPlanId, int status, int teamId) {
        Intent intent = new Intent(context, FollowUpPlanActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("planId", planId);
        intent.putExtra("planEditable", planEditable);
        intent.putExtra("teamPlanId", teamPlanId);
        intent.putExtra("status", status);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    /**
     * Same as launchWithTeam, plus the "followmethod" extra. A value of 2 makes the delete text
     * depend on planEditable alone, whatever the status.
     */
    public static void launchWithMethod(Context context, Patient patient, String planId, boolean planEditable, String teamPlanId, int followMethod, int status, int teamId) {
        Intent intent = new Intent(context, FollowUpPlanActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("planId", planId);
        intent.putExtra("planEditable", planEditable);
        intent.putExtra("teamPlanId", teamPlanId);
        intent.putExtra("followmethod", followMethod);
        intent.putExtra("status", status);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    /**
     * Sets the "isFromChatReportSuccess" flag, which sends loadSchedules down the report request.
     * No status or planEditable extra is put, so status stays -1 and planEditable starts at true
     * until the first response sets it.
     */
    public static void launchFromReport(Context context, String planId, boolean teamPlanFlag, boolean isFronReportChat, Patient patient) {
        Intent intent = new Intent(context, FollowUpPlanActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("planId", planId);
        intent.putExtra("teamPlanFlag", teamPlanFlag);
        intent.putExtra("isFromChatReportSuccess", isFronReportChat);
        context.startActivity(intent);
    }

    /**
     * Passes no patient, so mpiId comes from the form body and onCreate swaps in the no-follow-up
     * empty view.
     */
    public static void launchWithFormChanged(Context context, FollowupFormChangedBody followupFormChanged, String planId, boolean planEditable, int status) {
        Intent intent = new Intent(context, FollowUpPlanActivity.class);
        intent.putExtra("followupFormChanged", followupFormChanged);
        intent.putExtra("planId", planId);
        intent.putExtra("planEditable", planEditable);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    private String planId;  // 随访计划编号

    private ArrayList<FollowSchedule> scheduleList;
    private Patient patient;            //患者信息
    private LinearLayoutManager layoutManager;
    private int doctorId;                 //医生编号或者团队编号
    private FollowUpPlanAdapter adapter;
    private TextView rightText;
    RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshFrame;
    private View emptyView;
    private boolean planEditable;           // 随访计划是否可编辑
    private String teamPlanId;              //团队随访计划
    private int followMethod = -1;          //团队计划的随访方式
    private int status = -1;         //团队计划的状态
    private FollowupFormChangedBody formChangedBody;
    private boolean teamPlanFlag;
    private String mpiId;
    private boolean fromDate;
    private boolean fromChatReportSuccess;
    private int teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Extras must be read before initRefreshAndList, because the adapter is
        // built from them. rightText and refreshHandler must exist before loadSchedules, which
        // uses both straight away.
        super.onCreate(savedInstanceState, PatientResources.LayoutRes.ngr_patient_activity_followup_formlist, PatientResources.IdRes2.topbar_fragment, -1);
        readIntentExtras();
        scheduleList = new ArrayList<>();
        List<Patient> patients = new ArrayList<>();
        patients.add(patient);
        emptyView = LayoutInflater.from(this).inflate(PatientResources.LayoutRes.ngr_patient_layout_empty_followuplist, null, false);
        if (formChangedBody != null) {
            emptyView = LayoutInflater.from(this).inflate(PatientResources.LayoutRes.layout_emptyview_nofollowup, null, false);
        }
        rightText = (TextView) findViewById(PatientResources.IdRes2.righttext);
        initRefreshAndList();
        loadSchedules(0, true);
        // Registered here and unregistered in onDestroy, so onEventMainThread only runs while the
        // activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives missing extras fixed defaults: planEditable true, followMethod and status -1, the
     * boolean flags false, teamId 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        formChangedBody = (FollowupFormChangedBody) intent.getSerializableExtra("followupFormChanged");

        planId = intent.getStringExtra("planId");
        patient = (Patient) intent.getSerializableExtra("patient");
        planEditable = intent.getBooleanExtra("planEditable", true);
        teamPlanId = intent.getStringExtra("teamPlanId");
        followMethod = intent.getIntExtra("followmethod", -1);
        status = intent.getIntExtra("status", -1);
        teamPlanFlag = intent.getBooleanExtra("teamPlanFlag", false);
        fromDate = intent.getBooleanExtra("isFromDate", false);
        fromChatReportSuccess = intent.getBooleanExtra("isFromChatReportSuccess", false);
        teamId = intent.getIntExtra("teamId", 0);
        // teamId 0 means no team. Integer.valueOf then parses the session doctor id and throws
        // NumberFormatException if it is not numeric. For example, teamId 42 makes doctorId 42.
        if (teamId != 0) {
            doctorId = teamId;
        } else {
            doctorId = Integer.valueOf(AppSession.doctorId);
        }
    }


    // 请求服务，加载随访计划项
    public void loadSchedules(int start, boolean refresh) {
        // Hides the delete text while a request is pending. showSchedules shows it again only when
        // its rules allow.
        rightText.setVisibility(View.INVISIBLE);
        if (fromChatReportSuccess) {
            FollowQueryService_findSchedulesFromReportSuccess request = new FollowQueryService_findSchedulesFromReportSuccess();
            request.planId = planId;
            request.teamflag = teamPlanFlag;
            request.doctorId = doctorId;
            // start is an item offset, not a page number. Load-more passes scheduleList.size(), so
            // after two full pages it is 30, which is page 2.
            request.page = start / 15;
            request.limit = 15;

            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {
                    FollowQueryServiceFindByMpiIdResponse rst = (FollowQueryServiceFindByMpiIdResponse) response;
                    // A response with a list, even an empty one, counts as success. Only a null
                    // response or a null list reaches the empty layout below.
                    if (rst != null && rst.followScheduleList != null) {
                        planEditable = rst.planEditable;
                        if (rst.followScheduleList.size() != 0) {
                            followMethod = rst.followScheduleList.get(0).followMethod;
                        }
                        // From now on, page requests and deletes in this screen use the team plan
                        // id instead of the launch planId.
                        if (teamPlanFlag && teamPlanId != null) {
                            planId = teamPlanId;
                        }
                        showSchedules(rst);
                    } else {
                        refreshHandler.getHintView().showEmptyLayout(PatientResources.LayoutRes.layout_emptyview_nofollowup, null);
                        rightText.setVisibility(View.INVISIBLE);
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        // Clears the guard so that a later load-more can run.
                        loadingMore = false;
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    updateEmptyState();
                    LogUtils.e("fail");
                }
            });
        } else {
            // The normal path pages by item offset directly: index is the count already loaded and
            // num is the page size.
            FollowFindByMpidResponse request = new FollowFindByMpidResponse();
            request.planId = planId;
            request.doctorid = doctorId;
            request.index = start;
            request.num = 15;
            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {
                    showSchedules((FollowQueryServiceFindByMpiIdResponse) response);
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    updateEmptyState();
                }
            });

        }
        // Only the initial load and the event reload show the full loading hint. Pull-to-refresh
        // and load-more pass false, since their own indicators already show progress.
        if (refresh) {
            refreshHandler.getHintView().showLoading();
        }
    }

    private void showSchedules(FollowQueryServiceFindByMpiIdResponse rst) {
        if (rst != null && rst.followScheduleList != null) {
            Log.i("size++++", "+++++++++++" + rst);
            Log.i("size", "" + rst.followScheduleList.size());

            // A short page means the server has nothing more. For example, pages of 15 and then 7
            // turn load-more off after the second. If the total is exactly 30, the third request
            // returns 0 items and turns it off then.
            if (rst.followScheduleList.size() < 15) {
                refreshHandler.setLoadMoreEnabled(false);
            }
            scheduleList.addAll(rst.followScheduleList);
            // The delete text shows only when the plan is editable and status is 0, 1, 8 or 9.
            // With status -1 from launchFromReport, this test always hides it.
            if (planEditable && (status == 0 || status == 1 || status == 8 || status == 9)) {
                rightText.setVisibility(View.VISIBLE);
            } else {
                rightText.setVisibility(View.INVISIBLE);
            }
            // Follow method 2 overrides the status test. Here only planEditable decides.
            if (followMethod == 2) {
                if (planEditable) {
                    rightText.setVisibility(View.VISIBLE);
                } else {
                    rightText.setVisibility(View.INVISIBLE);
                }
            }
            // Can hide the delete text again when the list is still empty after appending.
            updateEmptyState();
            adapter.notifyDataSetChanged();
        } else {
            // A null response or list shows the error hint. It ends the refresh and load-more
            // states the same way updateEmptyState does, so loading cannot get stuck.
            refreshHandler.getHintView().showError((View.OnClickListener) null);
            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            loadingMore = false;
        }
    }

    private void initRefreshAndList() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(PatientResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Auto-refresh is off, because onCreate starts the first load itself.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadMore(true);


        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows before the request, so stale items are not shown next to new
                // ones. Load-more is turned back on because a short page may have turned it off.
                scheduleList.clear();
                adapter.notifyDataSetChanged();
                refreshHandler.setLoadMoreEnabled(true);
                loadSchedules(0, false);
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Stops a second load-more from firing while one is in flight, which would request
                // the same offset twice and add duplicate rows. The flag is cleared when the load
                // ends.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The current count is the offset of the next page. After two full pages this is
                // 30.
                loadSchedules(scheduleList.size(), false);
            }
        });

        RecyclerView recyclerView = refreshHandler.getRecyclerView();      // 随访列表

        // This local shadows the field. It is true if any of three sources says so: the form body,
        // the patient, or the "isFromDate" extra, which is read through this.fromDate.
        Boolean fromDate = false;
        if (formChangedBody != null && formChangedBody.isFromDate) {
            fromDate = true;
        }
        if (patient != null && patient.isFromDate) {
            fromDate = true;
        }
        if (this.fromDate){
            fromDate=true;
        }

        // The patient takes priority over the form body. If both are null, mpiId stays null.
        if (patient != null) {
            mpiId = patient.getMpiId();
        } else if (formChangedBody != null) {
            mpiId = formChangedBody.mpiId;
        }

        // planEditable, followMethod and the other values are passed as they stand now, before any
        // response has arrived.
        adapter = new FollowUpPlanAdapter<>(FollowUpPlanActivity.this, scheduleList, PatientResources.LayoutRes.ngr_patient_item_followup_list, planEditable, teamPlanId, followMethod, doctorId, formChangedBody, fromDate);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(FollowUpPlanActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void onClick(View v) {

    }

    public int getTeamId() {
        return teamId;
    }

    private boolean loadingMore;    //  加载更多状态中


    @Override
    public void handle(View view, Object data) {
        // Receives clicks from the top bar. "left" closes the screen and "righttext" starts the
        // delete flow.
        if (null != view) {
            final int id = view.getId();
            if (id == PatientResources.IdRes2.left) {
                super.finish();
            } else if (id == PatientResources.IdRes2.righttext) {
                // There is no delete without loaded items, because the plan id below may have to
                // come from the first schedule.
                if (this.scheduleList == null) {
                    return;
                }
                if (scheduleList.size() == 0) {
                    return;
                }
                // This local shadows the field. The team plan id wins if set; otherwise the id
                // comes from the first loaded schedule.
                final String planId;
                if (teamPlanId != null) {
                    planId = teamPlanId;
                } else {
                    planId = scheduleList.get(0).getPlanId();
                }
                final CustomDialog.AlertDialogBuilder mAlertDialogBuilder = new CustomDialog.AlertDialogBuilder(FollowUpPlanActivity.this);
                mAlertDialogBuilder.setTitle("\u786e\u5b9a\u5220\u9664\u968f\u8bbf\u8ba1\u5212\uff1f");
                mAlertDialogBuilder.setMessage("\u5220\u9664\u540e\uff0c\u4f1a\u53d6\u6d88\u8be5\u8ba1\u5212\u4e0b\u7684\u6240\u6709\u968f\u8bbf\u65e5\u7a0b");
                mAlertDialogBuilder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mAlertDialogBuilder.setPositiveButton("\u5220\u9664", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Runs only after the user confirms. The outcome goes to successCallback
                        // or failCallback.
                        final DeleteFollowPlanAction action = new DeleteFollowPlanAction(FollowUpPlanActivity.this, planId);
                        action.setSuccessListener(successCallback);
                        action.setFailCallback(failCallback);
                        action.execute();
                    }

                });
                final CustomDialog dialog = mAlertDialogBuilder.create();
                // The button colours are set in onShow, once the dialog is displaying its buttons.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(FollowUpPlanActivity.this,
                                AppResources.ThemeResources.ngr_textColorSecondary));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(FollowUpPlanActivity.this,
                                AppResources.ThemeResources.red));
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Any failure of the delete action shows only the general error toast. The list and screen
     * stay as they are.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int requestId, String msg) {
            ToastHolder.ToastUtil.show(FollowUpPlanActivity.this,
                    FollowUpPlanActivity.this.getString(PatientResources.StringRes2.ngr_patient_general_error),
                    Config.shortDelay);
        }
    };
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            String jsonData = response.result;
            ObjectMapper om = Config.jsonMapper;
            try {
                // Looks for the success code as a raw substring before parsing. Any other response
                // counts as a failed delete.
                if (jsonData.indexOf("\"code\":200") != -1) {
                    BaseResponseBoolean bb = om.readValue(jsonData, BaseResponseBoolean.class);
                    boolean boo = bb.getBody();
                    if (boo) {
                        ToastHolder.ToastUtil.show(PatientResources.StringRes2.ngr_patient_followup_yishanchu, Config.shortDelay);
                        // Tells other subscribers to reload. This activity is still registered, so
                        // it also clears and reloads its own list before finishActivity closes it.
                        EventBus.getDefault().post(new InformRefreshEvent());
                        ActivityNavigator.finishActivity(FollowUpPlanActivity.class);
                    } else {
                        ToastHolder.ToastUtil.show(FollowUpPlanActivity.this,
                                getString(PatientResources.StringRes2.delete_fail),
                                Config.shortDelay);
                    }
                } else {
                    ToastHolder.ToastUtil.show(FollowUpPlanActivity.this,
                            getString(PatientResources.StringRes2.delete_fail),
                            Config.shortDelay);
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public Object getInstanceParam(Object targetFragmentClass) {
        Object res = null;
        // Checks the runtime class of the object passed in. Any other fragment gets null. The
        // right-hand text set here is the delete label that handle reacts to.
        if (targetFragmentClass.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(PatientResources.LayoutRes.fragment_bar_top_1);
            param.setLeftId(PatientResources.DrawableRes2.ngr_entrysource_back_white);
            param.setText(getString(PatientResources.StringRes2.ngr_patient_followup_chakanjihua));
            param.setRightText(getString(PatientResources.StringRes2.ngr_patient_followup_delete));
            res = param;
        }
        return res;
    }

    /**
     * EventBus calls this on the main thread, so it can touch the views directly. It also runs
     * when this screen's own delete succeeds.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        // 从第一页重新加载前清空已有数据，避免重复
        scheduleList.clear();
        adapter.notifyDataSetChanged();
        loadSchedules(0, true);
    }

    List items = new ArrayList<>();

    /**
     * Runs after every successful load and on request failure. An empty list shows the empty view
     * chosen in onCreate and hides the delete text.
     */
    private void updateEmptyState() {
        if (scheduleList.size() == 0) {
            refreshHandler.getHintView().setCustomEmptyView(emptyView);
            rightText.setVisibility(View.INVISIBLE);
        } else {
            refreshHandler.getHintView().hide();
        }
        // Always ends both the refresh and load-more states and clears loadingMore, so the next
        // pull or scroll can start a new load.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }

}
