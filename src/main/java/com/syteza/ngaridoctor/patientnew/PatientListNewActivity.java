/*
 * Shows a paged list of patients for a doctor or a team, with the kind of list chosen by listType,
 * and lets the user enter a multi-select mode to act on many patients at once. onCreate reads the
 * launch extras, builds the views and the refresh handler, then fetches the first page. onResume
 * fetches the total count and the group-edit permission again. Pages of ten rows arrive through
 * successListener, which appends them to patients and carries the current selection onto the new
 * rows; selection is either an explicit checkedPatients list or, while isAllChecked is set,
 * everything except uncheckedPatients. The four action buttons set tabType, which decides what the
 * bottom send button does, and EventBus events from other screens reset the mode, switch to a
 * label, or add a picked patient.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.Analytics;
import com.android.syslib.SysResources;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.action.PatientListRequest;
import com.syteza.ngaridoctor.action.FindSignedPatientsAction;
import com.syteza.ngaridoctor.action.DoctorPatientListRequest;
import com.syteza.ngaridoctor.action.AllPatientsAction;
import com.syteza.ngaridoctor.action.FindPatientsByLabelAction;
import com.syteza.ngaridoctor.action.GroupPatientListRequest;
import com.syteza.ngaridoctor.action.PatientNumLoader;
import com.syteza.ngaridoctor.action.PatientNumByLabelLoader;
import com.syteza.ngaridoctor.action.ServicePackPatientNumLoader;
import com.syteza.ngaridoctor.action.SignPatientNumLoader;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response.GroupPermissionBean;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.SearchPatientActivity;
import com.syteza.ngaridoctor.patient.SelectPatientsForFollowUpActivity;
import com.syteza.ngaridoctor.patient.SendGroupMessageActivity;
import com.syteza.ngaridoctor.patient.SendSingleMessageActivity;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog2;
import com.syteza.ngaridoctor.patientnew.adapter.PatientlistAdapter;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TeamIdForArticle;
import eh.entity.mpi.TeamIdForModle;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者列表新界面
 */

public class PatientListNewActivity extends SysFragmentActivity {
    /**
     * Last state reported by StickyNavLayout.onStateChanged; only the value 1 turns the refresh
     * handler's refresh flag back on, any other state turns it off.
     */
    private int scrollState = 1;
    /**
     * Rows shown by the adapter, which receives this instance in its constructor. The field is
     * never reassigned: it is only cleared, appended to and edited in place, so row positions from
     * adapter callbacks index straight into it.
     */
    private List<Patient> patients = new ArrayList<>();
    /**
     * Patients picked one by one while isAllChecked is false. Entries are the same objects held in
     * patients when the pick came from a row tap, so removal by List.remove(Object) finds them.
     */
    private ArrayList<Patient> checkedPatients = new ArrayList<>();
    /**
     * Exclusions while isAllChecked is true: the selection is every patient in the list except
     * these. For example, totalNum 50 with 3 entries here gives a follow-up count of 47.
     */
    private ArrayList<Patient> uncheckedPatients = new ArrayList<>();
    /**
     * Switches which of the two lists above describes the selection; it is flipped by the
     * select-all control and cleared by resetState and by three of the four action buttons.
     */
    private boolean isAllChecked = false;
    private PatientlistAdapter adapter;
    /**
     * Set by the action buttons in onClick and read when the bottom send button is pressed and
     * when updateBottomInfo picks the button label.
     */
    private int tabType = 1;    //1群发短信 2批量随访 3分组管理 4患教
    private RefreshHandler refreshHandler;

    private LinearLayout backLayout;
    private LinearLayout selectLayout, rightLayout;
    private TextView centerTextView, sendGroupMessageTextView, totalNumTextView;
    private CheckBox chooseAllBox;
    private PtrFrameLayout ptrFrameLayout;
    private RecyclerView recyclerView;
    private TextView messageTextView, labelTextView;
    private LinearLayout searchLayout;
    private LinearLayout normalBottomLayout, changeBottomLayout;
    private TextView tagNumberTextView;

    /**
     * Chooses which request loadPatients and loadCount send; values 0 to 4 each map to one request
     * pair, any other value sends none. Read from the "type" extra and forced to 3 by
     * TagNameEvent.
     */
    private int listType = 0;   //3 分组  4 服务包
    /**
     * Id sent with every list, count and permission request: the teamId extra as text when it is
     * non-zero, otherwise AppSession.doctorId. It goes through Integer.parseInt, so it must hold a
     * decimal integer.
     */
    private String teamIdStr;
    /**
     * Raw team id from the extra, 0 when none was given; passed unchanged to the adapter and to
     * the screens opened from here.
     */
    private int teamId;

    /**
     * Start index of the next page. Load-more adds 10 and a failed load subtracts 10 again, so
     * from a start of 0 it stays a multiple of 10.
     */
    private int pageOffset = 0;
    /**
     * Label name shown in the header and sent with the label-list, count, removal and group
     * requests. It is replaced by the launch extras, by a non-empty TagNameEvent and by a
     * successful rename.
     */
    private String tagName = "全部患者";
    /**
     * Label id used only by the rename and delete-label calls.
     */
    private String tagId = "";
    /**
     * Total filled in by countSuccessListener; passed to the messaging, follow-up and sharing
     * screens so they can size an all-selected batch.
     */
    private int totalNum;
    private StickyNavLayout stickyNavLayout;

    /**
     * Built once on first use in showModifyTagDialog and shown again on later calls.
     */
    private CustomDialog modifyTagDialog;
    private EditText tagNameEditText;

    /**
     * Launches without a team: no "teamId" extra is set, so onCreate reads 0 and falls back to the
     * doctor's own id.
     */
    public static void start(Context context, int type, String tagName, String tagId) {
        Intent intent = new Intent(context, PatientListNewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("tagname", tagName);
        intent.putExtra("tagId", tagId);
        context.startActivity(intent);
    }

    /**
     * Launches for a team; a non-zero teamId makes every request use that team id instead of the
     * doctor id.
     */
    public static void start(Context context, int type, String tagName, String tagId, int teamId) {
        Intent intent = new Intent(context, PatientListNewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("tagname", tagName);
        intent.putExtra("tagId", tagId);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_newpatientlist);
        // Registered before any loading and unregistered in onDestroy; the onEventMainThread
        // methods below only receive posts in between.
        EventBus.getDefault().register(this);

        // Extras are read before initViews and loadPatients because the first request needs
        // listType, tagName and teamIdStr.
        tagName = getIntent().getStringExtra("tagname");
        tagId = getIntent().getStringExtra("tagId");
        teamId = getIntent().getIntExtra("teamId", 0);
        listType = getIntent().getIntExtra("type", 0);
        // For example, a teamId of 25 yields "25", while 0 (no extra) falls back to the doctor id.
        if (teamId != 0) {
            teamIdStr = String.valueOf(teamId);
        } else {
            teamIdStr = AppSession.doctorId;
        }


        // Must run before the check below and before initRefresh, since both use views found here;
        // the refresh handler wraps ptrFrameLayout and recyclerView.
        initViews();
        // When AppKey.isZlys() is true, the message and patient-education actions are hidden,
        // together with the divider next to the message action.
        if (AppKey.isZlys()) {
            findViewById(PatientResources.IdRes2.tv_message).setVisibility(View.GONE);
            findViewById(PatientResources.IdRes2.tv_messageline).setVisibility(View.GONE);
            findViewById(PatientResources.IdRes2.tv_patient_edu).setVisibility(View.GONE);
        }

        // The refresh handler has to exist before the first response, because both success and
        // fail callbacks call into it.
        initRefresh();

        // First page at pageOffset 0.
        loadPatients();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only tag name, tag id and list type are replaced; teamId and teamIdStr keep their
        // values. Nothing is reloaded here; the onResume that follows re-fetches the count and the
        // permission using the new values.
        tagName = intent.getStringExtra("tagname");
        tagId = intent.getStringExtra("tagId");
        listType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Service-pack lists hide the label (group management) action.
        if (listType == 4) {
            labelTextView.setVisibility(View.GONE);
        }
        // These run on every resume, so the header count and the edit permission are fetched again
        // after returning from another screen.
        updateRightVisibility();
        loadCount();
        loadPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        labelTextView = (TextView) findViewById(PatientResources.IdRes2.tv_label);
        // The right header area opens the group action sheet; updateRightVisibility shows it only
        // for label lists.
        rightLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llrigtht);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateModelDialog();
            }
        });
        selectLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llselect);
        centerTextView = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        sendGroupMessageTextView = (TextView) findViewById(PatientResources.IdRes2.lblsendgroupmessage);
        totalNumTextView = (TextView) findViewById(PatientResources.IdRes2.lbltotalnum);
        centerTextView.setText("分组详情");
        backLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llback);
        chooseAllBox = (CheckBox) findView(PatientResources.IdRes2.cb_chooseall);
        messageTextView = (TextView) findViewById(PatientResources.IdRes2.tv_message);
        searchLayout = (LinearLayout) findViewById(PatientResources.IdRes2.ll_newsearch);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        normalBottomLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llbottomnormal);
        changeBottomLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llbottomchange);

        tagNumberTextView = (TextView) findViewById(PatientResources.IdRes2.tv_tag_namenumber);

        ptrFrameLayout = (PtrFrameLayout) findViewById(PatientResources.IdRes2.material_style_ptr_frame);
        recyclerView = (RecyclerView) findViewById(PatientResources.IdRes2.mRecyclerview);
        stickyNavLayout = (StickyNavLayout) findViewById(PatientResources.IdRes2.mStickyNavLayout);

        // setClickableItems routes taps on these ids to onClick(View) further down.
        setClickableItems(new int[]{PatientResources.IdRes2.llback, PatientResources.IdRes2.llselect, PatientResources.IdRes2.lblsendgroupmessage, PatientResources.IdRes2.tv_message,
                PatientResources.IdRes2.tv_followup, PatientResources.IdRes2.tv_patient_edu, PatientResources.IdRes2.tv_label});

        // Pull-to-refresh has two gates driven from here: the frame's enabled flag from onScroll
        // and the refresh handler's flag from onStateChanged. Either one can turn refresh off
        // independently.
        stickyNavLayout.setOnScollListener(new StickyNavLayout.OnScrollListener() {

            @Override
            public void onScroll(float val, int stope, int state) {
                // Only a stope of 0 enables the frame; any other value disables it.
                if (stope == 0) {
                    //在顶部，刷新开启
                    ptrFrameLayout.setEnabled(true);
                } else {
                    //刷新关闭
                    ptrFrameLayout.setEnabled(false);
                }

            }

            @Override
            public void onStateChanged(int state) {
                scrollState = state;
                if (scrollState == 1) {
                    refreshHandler.setRefreshEnable(true);
                } else {
                    refreshHandler.setRefreshEnable(false);
                }
                LogUtils.e(state + "  onStateChanged " + state);
            }
        });
        stickyNavLayout.setMaxTopTranslationYRate(0);
    }

    /**
     * Shows the group action area only for label lists (listType 3). It is called on resume and
     * from resetState, and the action buttons hide it while in select mode.
     */
    private void updateRightVisibility() {
        if (listType == 3) {
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            rightLayout.setVisibility(View.GONE);
        }
    }


    public void initRefresh() {
        // Automatic refresh is off because onCreate issues the first load itself; load-more starts
        // enabled until a short page turns it off.
        refreshHandler = new RefreshHandler(getActivity(), ptrFrameLayout, recyclerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops any running indicators, rewinds to the first page and re-enables paging.
                // Dropping the adapter makes successListener clear patients and makes
                // refreshAdapter build a fresh adapter with new click handlers.
                refreshHandler.getStatusView().hide();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                pageOffset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                adapter = null;
                loadPatients();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each load-more asks for the next block of ten, for example offsets 0, 10, 20;
                // failListener undoes the step if that page fails.
                pageOffset += 10;
                loadPatients();
            }
        });
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), SysResources.ThemeResources.ngr_windowBackground));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sends exactly one request chosen by listType, and every branch shares the same fail and
     * success listeners. Only the type 2 and type 4 requests get an explicit page size of 10; the
     * type 3 request also sends tagName.
     */
    public void loadPatients() {
        if (listType == 0) {
            AllPatientsAction request = new AllPatientsAction(this, Integer.parseInt(teamIdStr), pageOffset);
            request.setFailCallback(failListener);
            request.setSuccessListener(successListener);
            request.load();
        }
        if (listType == 1) {
            GroupPatientListRequest request = new GroupPatientListRequest(this, Integer.parseInt(teamIdStr), pageOffset);
            request.setFailCallback(failListener);
            request.setSuccessListener(successListener);
            request.load();
        }
        if (listType == 2) {
            PatientListRequest request = new PatientListRequest(this, Integer.parseInt(teamIdStr), pageOffset, 10);
            request.setFailCallback(failListener);
            request.setSuccessListener(successListener);
            request.load();
        }
        if (listType == 3) {
            FindPatientsByLabelAction request = new FindPatientsByLabelAction(this, Integer.parseInt(teamIdStr), tagName, pageOffset);
            request.setFailCallback(failListener);
            request.setSuccessListener(successListener);
            request.load();
        }
        if (listType == 4) {
            DoctorPatientListRequest request = new DoctorPatientListRequest(this, Integer.parseInt(teamIdStr), pageOffset, 10, "");
            request.setFailCallback(failListener);
            request.setSuccessListener(successListener);
            request.load();
        }
    }

    /**
     * Hides both bottom bars and the search box and stops the indicators. On the first page the
     * list is emptied; on later pages the offset is stepped back so the next load-more asks for
     * the same page again. For example, a failure at offset 20 returns it to 10, and the next
     * load-more requests 20 once more.
     */
    public ActionCallbacks.FailCallback failListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int arg0, String arg1) {
            normalBottomLayout.setVisibility(View.GONE);
            changeBottomLayout.setVisibility(View.GONE);
            findViewById(PatientResources.IdRes2.ll_newsearch).setVisibility(View.GONE);

            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            if (pageOffset == 0) {
                patients.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // The check for 10 or more keeps the offset from going below 0 when the first page
            // fails.
            if (pageOffset >= 10) {
                pageOffset -= 10;
            }
        }
    };

    /**
     * Reuses the current adapter when there is one. Otherwise it builds a new one around patients
     * and teamId and attaches the click and long-press handlers, so the handlers are set once per
     * adapter instance.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PatientlistAdapter(this, patients, PatientResources.LayoutRes.ngr_patient_item_allpatientnew, false, teamId);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {

                    Patient patient = (Patient) data;

                    // In select mode a tap toggles the row, and the bookkeeping depends on
                    // isAllChecked. In all-selected mode, unticking adds the patient to
                    // uncheckedPatients and ticking removes it. Otherwise the patient is added to
                    // or removed from checkedPatients. Removal goes through List.remove(Object)
                    // using the instance taken from patients.
                    if (adapter != null && adapter.getSelectMode()) {
                        if (patients.get(position).isIschecked()) {
                            patients.get(position).setIschecked(false);
                            if (isAllChecked) {
                                uncheckedPatients.add(patients.get(position));
                            } else {
                                checkedPatients.remove(patients.get(position));
                            }
                        } else {
                            if (isAllChecked) {
                                uncheckedPatients.remove(patients.get(position));
                            } else {
                                checkedPatients.add(patients.get(position));
                            }
                            patients.get(position).setIschecked(true);
                        }

                        adapter.notifyDataSetChanged();
                        updateBottomInfo();
                        updateSendButton();
                    } else {
                        // Outside select mode a tap opens the patient's detail page with the
                        // mpiId, a false flag and teamId.
                        PatientAvatarLoader.startPatientInfoWithFlag(getActivity(), patients.get(position).getMpiId(), false, teamId);

                    }

                }
            });
            adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
                @Override
                public void onLongClick(View view, int position, Object data) {
                    // Only label lists allow a long press; it asks to remove the patient from the
                    // current label.
                    if (listType != 3) {
                        return;
                    }
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(PatientListNewActivity.this);
                    builder.setMessage("确定将该患者从该分组移除吗？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("移除", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The permission is checked after the dialog closes;
                            // editGroupPermission is 0 only when loadPermission received that
                            // value.
                            if (editGroupPermission == 0) {
                                ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限", 1000);
                                return;
                            }
                            // Sends the relation patient id as text together with tagName; the
                            // call is bound to the activity lifecycle so it ends on DESTROY.
                            HttpClient.getInstance().create(PatientHttpApi.class)
                                    .deleteRelationLabelById(patients.get(position).getRelationPatientId() + "", tagName)
                                    .compose(RxTransformers.<String>bindLifecycle(PatientListNewActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))

                                    .subscribe(new ResponseObserver() {

                                        @Override
                                        public void onNext(Object body) {
                                            handleSuccess((String) body);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LoadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onComplete() {
                                            LoadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                            LoadingDialog.dismiss();
                                        }

                                        public void handleSuccess(String body) {
                                            LoadingDialog.dismiss();
                                            // Removes the row at the position captured at
                                            // long-press time. If the list becomes empty,
                                            // reloadAll fetches page 0, which shows the empty
                                            // view, and refreshes the header count.
                                            patients.remove(position);
                                            adapter.notifyDataSetChanged();
                                            if (patients.size() == 0) {
                                                reloadAll();
                                            }
                                        }
                                    });
                        }
                    });
                    CustomDialog dialog = builder.create();
                    // Button colours are set in the show listener, after the dialog is shown: the
                    // positive (remove) button gets the secondary text colour and the negative
                    // (cancel) button gets red.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setTextColor(ContextCompat.getColor(PatientListNewActivity.this, SysResources.ThemeResources.ngr_textColorSecondary));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setTextColor(ContextCompat.getColor(PatientListNewActivity.this, SysResources.ThemeResources.red));
                        }
                    });
                    dialog.show();
                }
            });
        }
    }


    /**
     * Picks the count loader by listType, just as loadPatients picks the list request. Failures go
     * to emptyFailListener, so the header keeps its previous text. For type 0 the flag passed is
     * true only when a team id was given; the type 3 loader receives pageOffset and tagName, and
     * the others receive 0.
     */
    public void loadCount() {
        if (listType == 0) {
            boolean isTeamAll = teamId != 0;
            PatientNumLoader request = new PatientNumLoader(this, Integer.parseInt(teamIdStr), 0, isTeamAll);
            request.setFailCallback(emptyFailListener);
            request.setSuccessListener(countSuccessListener);
            request.load();
        }
        if (listType == 1) {
            SignPatientNumLoader request = new SignPatientNumLoader(this, Integer.parseInt(teamIdStr), 0);
            request.setFailCallback(emptyFailListener);
            request.setSuccessListener(countSuccessListener);
            request.load();
        }
        if (listType == 2) {
            FindSignedPatientsAction request = new FindSignedPatientsAction(this, Integer.parseInt(teamIdStr), 0);
            request.setFailCallback(emptyFailListener);
            request.setSuccessListener(countSuccessListener);
            request.load();
        }
        if (listType == 3) {
            PatientNumByLabelLoader request = new PatientNumByLabelLoader(this, Integer.parseInt(teamIdStr), pageOffset, tagName);
            request.setFailCallback(emptyFailListener);
            request.setSuccessListener(countSuccessListener);
            request.load();
        }
        if (listType == 4) {
            ServicePackPatientNumLoader request = new ServicePackPatientNumLoader(this, Integer.parseInt(teamIdStr), 0);
            request.setFailCallback(emptyFailListener);
            request.setSuccessListener(countSuccessListener);
            request.load();
        }
    }

    /**
     * Deliberately does nothing: a failed count leaves the header and totalNum unchanged.
     */
    public ActionCallbacks.FailCallback emptyFailListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int arg0, String arg1) {
        }
    };

    /**
     * Stops both indicators first, whatever the response holds. The raw text is then searched for
     * the substring "code":200; any response without it leaves the list and views untouched.
     */
    public ActionCallbacks.RequestSuccessListener successListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            String response = stringResponseInfo.result;
            if (response.indexOf("\"code\":200") != -1) {
                // The list is replaced rather than extended on the first page, and also after
                // pull-to-refresh, which set adapter to null.
                if (pageOffset == 0 || adapter == null) {
                    patients.clear();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("body");
                    // The body array is read twice: once through JsonUtils into Patient objects,
                    // and once for its length, which drives the empty and last-page checks.
                    List<Patient> patientsTemp = JsonUtils.fromJson(jsonArray.toString(), new TypeToken<List<Patient>>() {
                    }.getType());
                    int size = jsonArray.length();
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(PatientResources.IdRes2.ll_emptyview).setVisibility(View.GONE);
                    // An empty first page swaps the list for the empty view and hides both bottom
                    // bars. Label lists also show an add button that opens the patient picker for
                    // this label.
                    if (size == 0 && pageOffset == 0) {
                        recyclerView.setVisibility(View.GONE);
                        findViewById(PatientResources.IdRes2.ll_emptyview).setVisibility(View.VISIBLE);
                        TextView lblemptytip = (TextView) findViewById(PatientResources.IdRes2.lblemptytip);
                        TextView addtag = (TextView) findViewById(PatientResources.IdRes2.tv_add);
                        normalBottomLayout.setVisibility(View.GONE);
                        changeBottomLayout.setVisibility(View.GONE);
                        if (listType == 3 && listType != 4) {
                            addtag.setVisibility(View.VISIBLE);
                            lblemptytip.setText("该分组下没有患者，快去添加患者~");
                            addtag.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // The same permission gate as the other group edits; a 0 value
                                    // blocks adding patients to the label.
                                    if (editGroupPermission == 0) {
                                        ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限", 1000);
                                        return;
                                    }
                                    SelectPatientsForFollowUpActivity.startWithLabel(getActivity(), true, false, tagName, teamId);
                                }
                            });
                        } else {
                            addtag.setVisibility(View.GONE);
                            lblemptytip.setText("该分组下没有患者哦！");
                        }
                    } else {
                        // A non-empty page, or an empty later page, brings back the normal bottom
                        // bar and hides the status view.
                        normalBottomLayout.setVisibility(View.VISIBLE);
                        refreshHandler.getStatusView().hide();
                    }

                    // A page shorter than ten rows is taken as the last one. For example, 7 rows
                    // disables load-more until pull-to-refresh or a TagNameEvent enables it again.
                    if (size < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    // Carries the selection onto the newly parsed objects by matching mpiId,
                    // because the parsed objects are new instances. In all-selected mode a row is
                    // ticked unless it is excluded; otherwise a row is ticked only if it was
                    // picked earlier. So a patient ticked before a refresh stays ticked
                    // afterwards.
                    if (isAllChecked) {
                        HashSet<String> uncheckedSet = new HashSet<>();
                        for (Patient unchecked : uncheckedPatients) {
                            uncheckedSet.add(unchecked.getMpiId());
                        }
                        for (Patient checked : patientsTemp) {
                            checked.setIschecked(!uncheckedSet.contains(checked.getMpiId()));
                        }
                    } else {
                        HashSet<String> checkedSet = new HashSet<>();
                        for (int i = 0; i < checkedPatients.size(); i++) {
                            checkedSet.add(checkedPatients.get(i).getMpiId());
                        }
                        for (int i = 0; i < patientsTemp.size(); i++) {
                            Patient patient = patientsTemp.get(i);
                            if (checkedSet.contains(patient.getMpiId())) {
                                patient.setIschecked(true);
                            } else {
                                patient.setIschecked(false);
                            }
                        }
                    }

                    // Rows are appended only after their ticks are set, so the adapter never shows
                    // them with a stale state.
                    patients.addAll(patientsTemp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the adapter is still created or notified when
                // parsing throws.
                refreshAdapter();
            }

        }
    };


    /**
     * The four action buttons enter select mode with their own tabType. The back control leaves
     * select mode or the screen, the select-all control toggles all-selected mode, and the send
     * button runs the action for tabType.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == PatientResources.IdRes2.tv_message) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickMessageLabel");
            // isSearchMode and tabType change before the adapter check, so they are set even when
            // no list has loaded yet.
            isSearchMode = true;
            tabType = 1;
            if (adapter == null) {
                return;
            }
            checkedPatients.clear();
            normalBottomLayout.setVisibility(View.GONE);
            changeBottomLayout.setVisibility(View.VISIBLE);

            // selectAll(false) empties both selection lists and unticks every row before select
            // mode is shown.
            selectAll(false);
            updateSendButton();
            setSelectMode(true);
            updateBottomInfo();
            refreshHandler.setRefreshEnable(false);
            findViewById(PatientResources.IdRes2.tv_back).setVisibility(View.VISIBLE);
            findViewById(PatientResources.IdRes2.img_back).setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
        } else if (id == PatientResources.IdRes2.tv_followup) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickFollowUpLabel");
            isSearchMode = true;
            tabType = 2;
            if (adapter == null) {
                return;
            }
            checkedPatients.clear();
            refreshHandler.setRefreshEnable(false);
            isAllChecked = false;
            normalBottomLayout.setVisibility(View.GONE);
            changeBottomLayout.setVisibility(View.VISIBLE);

            selectAll(false);
            setSelectMode(true);
            updateBottomInfo();
            refreshHandler.setRefreshEnable(false);
            findViewById(PatientResources.IdRes2.tv_back).setVisibility(View.VISIBLE);
            findViewById(PatientResources.IdRes2.img_back).setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
        } else if (id == PatientResources.IdRes2.tv_label) {
            // Group management is gated by the edit permission before anything else changes.
            if (editGroupPermission == 0) {
                ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限", 1000);
                return;
            }
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickLabelLabel");
            isSearchMode = true;
            tabType = 3;
            if (adapter == null) {
                return;
            }
            checkedPatients.clear();
            refreshHandler.setRefreshEnable(false);
            isAllChecked = false;
            normalBottomLayout.setVisibility(View.GONE);
            changeBottomLayout.setVisibility(View.VISIBLE);

            selectAll(false);
            setSelectMode(true);
            updateBottomInfo();
            refreshHandler.setRefreshEnable(false);
            findViewById(PatientResources.IdRes2.tv_back).setVisibility(View.VISIBLE);
            findViewById(PatientResources.IdRes2.img_back).setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
        } else if (id == PatientResources.IdRes2.tv_patient_edu) {
            Analytics.onEvent(getActivity(), "NRD_Patient_ClickTeachLabel");
            isSearchMode = true;
            tabType = 4;
            if (adapter == null) {
                return;
            }
            checkedPatients.clear();
            refreshHandler.setRefreshEnable(false);
            isAllChecked = false;
            normalBottomLayout.setVisibility(View.GONE);
            changeBottomLayout.setVisibility(View.VISIBLE);

            selectAll(false);
            setSelectMode(true);
            updateBottomInfo();
            refreshHandler.setRefreshEnable(false);
            findViewById(PatientResources.IdRes2.tv_back).setVisibility(View.VISIBLE);
            findViewById(PatientResources.IdRes2.img_back).setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
        } else if (id == PatientResources.IdRes2.llback) {
            handleBack();
        } else if (id == PatientResources.IdRes2.llselect) {
            // Service-pack lists refuse all-selected mode with a toast.
            if (listType == 4) {
                ToastUtil.show("服务包患者暂不支持全选", Toast.LENGTH_SHORT);
                return;
            }
            if (adapter == null) {
                return;
            }
            // Toggling either way passes through selectAll, which empties both lists, so picks
            // made one by one are dropped when the mode flips.
            isAllChecked = !isAllChecked;
            chooseAllBox.setChecked(isAllChecked);
            selectAll(isAllChecked);
            updateSendButton();
        } else if (id == PatientResources.IdRes2.lblsendgroupmessage) {
            switch (tabType) {
                case 1:
                    sendGroupMessage();
                    break;
                case 2:
                    showFollowUpDialog();
                    break;
                case 3:
                    manageGroup();
                    break;
                case 4:
                    // The sharing path takes the doctor's profession code from the login info and
                    // wraps the selection in ShareToPatientsEvent. TeamIdForArticle is posted
                    // sticky, so a subscriber that registers after navigation still receives it.
                    String profession = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession;
                    ShareToPatientsEvent event = new ShareToPatientsEvent(checkedPatients, uncheckedPatients, listType, tagName, isAllChecked, totalNum);
                    EventBus.getDefault().postSticky(new TeamIdForArticle(teamId));
                    ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode", profession)
                            .withSerializable("bottomeType", BottomType.Share)
                            .withSerializable("event", event).navigation(getActivity());
                    break;
            }
        }
    }

    /**
     * Sent with querySameLabel and passed to the tag page: 0 for an explicit selection, listType
     * when all are selected.
     */
    int dataType = 0;
    /**
     * Relation patient ids of the picked patients, or of the excluded ones in all-selected mode.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    /**
     * Shows the loading dialog, builds selectedIds from whichever list describes the selection,
     * and asks for the labels the selection has in common. The result opens PatientMyTagActivity
     * with the same dataType, ids and flags.
     */
    private void manageGroup() {
        LoadingDialog.show(this);
        selectedIds.clear();
        if (!isAllChecked) {
            dataType = 0;
            for (int i = 0; i < checkedPatients.size(); i++) {
                selectedIds.add(checkedPatients.get(i).getRelationPatientId());
            }
        } else {
            for (int i = 0; i < uncheckedPatients.size(); i++) {
                selectedIds.add(uncheckedPatients.get(i).getRelationPatientId());
            }
            dataType = listType;
        }
        // The label name is sent only for label lists with a non-null name; every other case sends
        // an empty string.
        HttpClient.getInstance().create(PatientHttpApi.class).querySameLabel(isAllChecked, teamIdStr, dataType, (tagName == null || listType != 3) ? "" : tagName, selectedIds)

                .compose(RxTransformers.<ArrayList<String>>bindLifecycle(PatientListNewActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))

                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(Object body) {
                        // The response body is taken to be the list of shared label names.
                        openTagPage((ArrayList<String>) body);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        LoadingDialog.dismiss();
                    }

                    public void openTagPage(ArrayList<String> body) {
                        LoadingDialog.dismiss();

                        PatientMyTagActivity.start(PatientListNewActivity.this, dataType, tagName, isAllChecked, body, selectedIds, teamId);
                    }
                });
    }

    /**
     * True while select mode was entered from one of the action buttons. It decides whether back
     * leaves the mode or the screen, and openSearch passes its negation.
     */
    private boolean isSearchMode = false;


    /**
     * The first back press leaves select mode through resetState; a back press outside select mode
     * closes the screen.
     */
    private void handleBack() {
        if (isSearchMode) {
            findViewById(PatientResources.IdRes2.tv_back).setVisibility(View.GONE);
            findViewById(PatientResources.IdRes2.img_back).setVisibility(View.VISIBLE);
            resetState();
            isSearchMode = false;
        } else {
            finish();
        }
    }


    private void openSearch() {
        // Hands the search screen the list type, the negated select-mode flag, tagName and the
        // parsed team or doctor id.
        SearchPatientActivity.startWithLabel(getActivity(), listType, !isSearchMode, false, tagName, Integer.parseInt(teamIdStr));
    }

    /**
     * Does nothing when hasSelection is false. Exactly one explicit pick opens the single-message
     * screen with that Patient. Anything else opens the group screen with the total, the all flag
     * and the mpiIds of both lists; for example, all-selected with 2 exclusions sends an empty
     * "checked" list and 2 "unchecked" ids.
     */
    private void sendGroupMessage() {
        if (!hasSelection()) {
            return;
        }
        if (!isAllChecked && checkedPatients.size() == 1) {
            Intent i = new Intent(getApplicationContext(), SendSingleMessageActivity.class);
            i.putExtra("patient", checkedPatients.get(0));
            startActivity(i);
        } else {
            Intent i = new Intent(getApplicationContext(), SendGroupMessageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("totalnum", totalNum);
            bundle.putBoolean("isshowlableall", isAllChecked);
            bundle.putInt("type", listType);
            bundle.putString("tagname", tagName);
            bundle.putInt("teamId", teamId);
            ArrayList<String> checked = new ArrayList<>();
            for (Patient p : checkedPatients) {
                checked.add(p.getMpiId());
            }
            bundle.putStringArrayList("checked", checked);
            ArrayList<String> unchecked = new ArrayList<>();
            for (Patient p : uncheckedPatients) {
                unchecked.add(p.getMpiId());
            }
            bundle.putStringArrayList("unchecked", unchecked);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    /**
     * Leaves select mode entirely: restores the header, clears both selection lists and the all
     * flag, unticks the rows, disables the send button, brings back the normal bottom bar and
     * re-enables refresh.
     */
    private void resetState() {
        updateRightVisibility();
        findViewById(PatientResources.IdRes2.tv_back).setVisibility(View.GONE);
        findViewById(PatientResources.IdRes2.img_back).setVisibility(View.VISIBLE);
        isSearchMode = false;
        refreshHandler.setRefreshEnable(true);
        isAllChecked = false;
        checkedPatients.clear();
        uncheckedPatients.clear();
        selectAll(false);
        setSelectMode(false);
        sendGroupMessageTextView.setEnabled(false);
        sendGroupMessageTextView.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
        normalBottomLayout.setVisibility(View.VISIBLE);
        changeBottomLayout.setVisibility(View.GONE);
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        chooseAllBox.setChecked(false);
    }

    /**
     * Does nothing before the first page has created the adapter.
     */
    private void setSelectMode(boolean isShow) {
        if (adapter != null) {
            adapter.setSelectMode(isShow);
        }
    }

    /**
     * Labels the send button after tabType. The counter shows "已选N人" only for explicit picks; in
     * all-selected mode or with no picks it shows "全选". For example, 3 picks give "已选3人".
     */
    private void updateBottomInfo() {
        switch (tabType) {
            case 1:
                sendGroupMessageTextView.setText("群发短信");
                break;
            case 2:
                sendGroupMessageTextView.setText("批量随访");
                break;
            case 3:
                sendGroupMessageTextView.setText("分组管理");
                break;
            case 4:
                sendGroupMessageTextView.setText("患教");
                break;
        }

        totalNumTextView.setText("全选");
        if (!isAllChecked && !checkedPatients.isEmpty()) {
            totalNumTextView.setText("已选" + checkedPatients.size() + "人");
        }
    }

    /**
     * Always empties both lists first, so entering all-selected mode starts with no exclusions and
     * leaving it starts with no picks.
     */
    private void selectAll(boolean isChecked) {
        checkedPatients.clear();
        uncheckedPatients.clear();
        for (int i = 0; i < patients.size(); i++) {
            patients.get(i).setIschecked(isChecked);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (isChecked) {
            totalNumTextView.setText("全选");
            sendGroupMessageTextView.setTextColor(getResources().getColor(PatientResources.Color2.textColorBlue));
        } else {
            totalNumTextView.setText("全选");
            totalNumTextView.setVisibility(View.VISIBLE);
            sendGroupMessageTextView.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
        }
    }

    /**
     * Sent from other screens to put this list back into normal mode.
     */
    public void onEventMainThread(PatientListRefresh refresh) {
        if (refresh != null) {
            resetState();
        }
    }

    /**
     * Switches the screen to a label list: empties the rows, keeps the current tagName when the
     * event's name is empty, and reloads page 0 and the count. Load-more is re-enabled because an
     * earlier short page may have turned it off.
     */
    public void onEventMainThread(TagNameEvent event) {
        patients.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (!StringUtils.isEmpty(event.tagName)) {
            tagName = event.tagName;
        }
        pageOffset = 0;
        listType = 3;
        loadCount();
        refreshHandler.setLoadMoreEnabled(true);
        loadPatients();
    }

    /**
     * Receives a patient picked on another screen and adds it to the explicit selection. It is
     * ignored in all-selected mode, and a patient already picked, matched by mpiId, is rejected
     * with a toast.
     */
    public void onEventMainThread(Patient patient) {
        if (isAllChecked) {
            return;
        }
        for (int i = 0; i < checkedPatients.size(); i++) {
            Patient p = checkedPatients.get(i);
            if (p.getMpiId().equals(patient.getMpiId())) {
                ToastUtil.show("您已经选择了该患者", Toast.LENGTH_SHORT);
                return;
            }
        }

        for (int i = 0; i < patients.size(); i++) {
            Patient p = patients.get(i);
            if (p.getMpiId().equals(patient.getMpiId())) {
                // When the patient is in the loaded list, the list's own instance is ticked and
                // used, so checkedPatients holds the same object as the row and a later tap can
                // remove it.
                patient = p;
                patient.setIschecked(true);
                patients.set(i, patient);
                break;
            }
        }
        checkedPatients.add(patient);
        adapter.notifyDataSetChanged();
        updateBottomInfo();
        updateSendButton();
    }

    /**
     * All-selected mode counts as a selection even when every patient has been excluded.
     */
    private boolean hasSelection() {
        if (isAllChecked) {
            return true;
        }
        if (checkedPatients.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Enables the send button and colours it blue only when hasSelection is true; otherwise it is
     * greyed and disabled.
     */
    private void updateSendButton() {
        if (hasSelection()) {
            sendGroupMessageTextView.setTextColor(getResources().getColor(PatientResources.Color2.textColorBlue));
            sendGroupMessageTextView.setEnabled(true);
        } else {
            sendGroupMessageTextView.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            sendGroupMessageTextView.setEnabled(false);
        }
    }


    /**
     * 捕获返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and goes through handleBack, so it leaves select mode
        // before it closes the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built on first use and shown again afterwards. Its click listener reads tagName, tagId and
     * the permission when a button is clicked, so later changes to those fields are used.
     */
    private CreateModelDialog createModelDialog;
    private void showCreateModelDialog() {
        if (createModelDialog != null) {
            createModelDialog.show();
            return;
        }
        createModelDialog = new CreateModelDialog(PatientListNewActivity.this,
                PatientResources.DialogLayout.create_model_dialog, new CreateModelDialog.CreateModelDialogClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Each editing action is gated by the permission and closes the sheet only when
                // allowed; cancel always closes it.
                if (id == PatientResources.IdRes2.tv_add) {
                    if (editGroupPermission == 0) {
                        ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限", 1000);
                        return;
                    }
                    createModelDialog.dismiss();
                    SelectPatientsForFollowUpActivity.startWithLabel(getActivity(), true, true, tagName, teamId);
                } else if (id == PatientResources.IdRes2.tv_cancel) {
                    createModelDialog.dismiss();
                } else if (id == PatientResources.IdRes2.tv_modify) {
                    if (editGroupPermission == 0) {
                        ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限", 1000);
                        return;
                    }
                    createModelDialog.dismiss();
                    showModifyTagDialog();
                } else if (id == PatientResources.IdRes2.tv_delete) {
                    if (editGroupPermission == 0) {
                        ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限", 1000);
                        return;
                    }
                    createModelDialog.dismiss();
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(PatientListNewActivity.this);
                    builder.setTitle("确定删除分组？");
                    builder.setMessage("删除后，会将该分组内的患者从该组移除");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Deletes the label by tagId; on success the screen finishes, because
                            // the list it showed no longer exists.
                            HttpClient.getInstance()
                                    .create(PatientHttpApi.class)
                                    .deleteLabelGroup(tagId)
                                    .compose(RxTransformers.<String>bindLifecycle(PatientListNewActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))

                                    .subscribe(new ResponseObserver() {

                                        @Override
                                        public void onNext(Object body) {
                                            handleSuccess((String) body);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LoadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onComplete() {
                                            LoadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                            LoadingDialog.dismiss();
                                        }

                                        public void handleSuccess(String body) {
                                            LoadingDialog.dismiss();
                                            finish();
                                        }
                                    });
                        }
                    });
                    CustomDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setTextColor(ContextCompat.getColor(PatientListNewActivity.this, SysResources.ThemeResources.ngr_textColorSecondary));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setTextColor(ContextCompat.getColor(PatientListNewActivity.this, SysResources.ThemeResources.red));
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Window attributes are set after show: full display width, bottom-centred, transparent
        // background. They are set only when the dialog is first created; the reused instance
        // keeps them.
        createModelDialog.show();
        Window dialogWindow = createModelDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        lp.height = createModelDialog.getWindow().getAttributes().height;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(PatientResources.Color2.transparent);
    }

    /**
     * Built on first use like the group sheet; its listener reads the selection fields when a
     * button is clicked.
     */
    private CreateModelDialog2 followUpDialog;

    private void showFollowUpDialog() {
        if (followUpDialog != null) {
            followUpDialog.show();
            return;
        }
        followUpDialog = new CreateModelDialog2(PatientListNewActivity.this,
                PatientResources.DialogLayout.create_model_dialog, new CreateModelDialog2.FollowUpDialogClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == PatientResources.IdRes2.tv_select) {
                    // The template path wraps the selection in SelectPatientsEvent and posts
                    // TeamIdForModle sticky before opening the template screen.
                    Analytics.onEvent(PatientListNewActivity.this.getActivity(), "NRD_FollowUp_Template", "批量随访的使用模板按钮");
                    SelectPatientsEvent event = new SelectPatientsEvent(checkedPatients, uncheckedPatients, listType, tagName, isAllChecked, totalNum);
                    EventBus.getDefault().postSticky(new TeamIdForModle(teamId));
                    RandomModelActivity.start(PatientListNewActivity.this, event);
                    followUpDialog.dismiss();
                } else if (id == PatientResources.IdRes2.tv_create) {
                    followUpDialog.dismiss();
                    Analytics.onEvent(PatientListNewActivity.this.getActivity(), "NRD_FollowUp_NewPlan", "批量随访的新建计划按钮");
                    // The new-plan path describes the selection in an AllSelectBean stored under
                    // tagName in selectBeans. The map is cleared before the put and again after
                    // the call.
                    AllSelectBean selectBean = new AllSelectBean();
                    selectBean.isAll = isAllChecked;
                    selectBean.labelName = tagName;
                    selectBean.type = listType;
                    selectBean.num = totalNum;
                    selectBean.selectedList = checkedPatients;
                    selectBean.unselectedList = uncheckedPatients;

                    selectBeans.clear();
                    selectBeans.put(tagName, selectBean);

                    // The count sent is the size of the selection. For example, totalNum 30 with 4
                    // exclusions gives 26, while 3 explicit picks give 3.
                    int selectNum = 0;
                    if (isAllChecked) {
                        selectNum = totalNum - uncheckedPatients.size();
                    } else {
                        selectNum = checkedPatients.size();
                    }

                    AddFollowUpActivity.startWithSelection(PatientListNewActivity.this, selectBeans, selectNum, teamId);
                    selectBeans.clear();
                } else if (id == PatientResources.IdRes2.tv_cancel) {
                    followUpDialog.dismiss();
                }
            }
        });
        followUpDialog.show();
        Window dialogWindow = followUpDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        lp.height = followUpDialog.getWindow().getAttributes().height;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(PatientResources.Color2.transparent);
    }

    /**
     * Starts at 1, so group edits are allowed until loadPermission returns a value; 0 blocks
     * removing, adding, renaming and deleting labels.
     */
    private int editGroupPermission = 1;//分组编辑权限

    /**
     * The reuse path refills the field with the current tagName and puts the cursor at its end
     * before showing the dialog again.
     */
    private void showModifyTagDialog() {
        if (modifyTagDialog != null) {
            tagNameEditText.setText(tagName);
            tagNameEditText.setSelection(tagNameEditText.length());
            modifyTagDialog.show();
            return;
        }
        View group_view = LayoutInflater.from(this).inflate(PatientResources.LayoutRes.ngr_patient_view_pop_modifytag, null);
        modifyTagDialog = new CustomDialog.AlertDialogBuilder(this, PatientResources.DialogLayout.Herily_Theme_Dialog_Alert).create();
        modifyTagDialog.setView(group_view);
        modifyTagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        modifyTagDialog.show();
        tagNameEditText = (EditText) group_view.findViewById(PatientResources.IdRes2.edt_name);
        tagNameEditText.setText(tagName);
        tagNameEditText.setSelection(tagNameEditText.length());
        ((TextView) group_view.findViewById(PatientResources.IdRes2.tv_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                modifyTagDialog.dismiss();
            }
        });
        ((TextView) group_view.findViewById(PatientResources.IdRes2.tv_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argO) {
                // Empty names are rejected locally by StringUtils.isEmpty before any request is
                // sent.
                final String newName = tagNameEditText.getText().toString();
                if (StringUtils.isEmpty(newName)) {
                    ToastUtil.show("请输入分组名称", Toast.LENGTH_SHORT);
                    return;
                }
                LoadingDialog.show(PatientListNewActivity.this);
                HttpClient.getInstance().create(PatientHttpApi.class).updateName(tagId, newName).compose(RxTransformers.<String>bindLifecycle(PatientListNewActivity.this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(Object body) {
                        handleSuccess((String) body);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {

                    }

                    // tagName is updated before reloadAll, so the reloaded list and count ask for
                    // the new label name.
                    public void handleSuccess(String body) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("保存成功", Toast.LENGTH_SHORT);
                        modifyTagDialog.dismiss();
                        tagName = newName;
                        reloadAll();
                    }
                });
            }
        });
    }

    /**
     * Sends the doctor id and teamIdStr, both parsed as integers. A null body keeps the previous
     * value, and errors are ignored, so a failed call leaves editing allowed or blocked as it was.
     */
    private void loadPermission() {
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getDoctorPermission(Integer.parseInt(AppSession.doctorId), Integer.parseInt(teamIdStr))
                .compose(RxTransformers.<ResponseWraper>bindLifecycle(PatientListNewActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))

                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(Object body) {
                        handlePermission((ResponseWraper<GroupPermissionBean>) body);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handlePermission(ResponseWraper<GroupPermissionBean> body) {
                        if (body.body != null) {
                            editGroupPermission = body.body.editGroup;
                        }
                    }
                });
    }

    /**
     * Reloads from the first page and refreshes the header count; successListener clears the old
     * rows because pageOffset is 0.
     */
    private void reloadAll() {
        pageOffset = 0;
        loadPatients();
        loadCount();
    }

    /**
     * Carries a label name to switch to; a null or empty name keeps the current tagName.
     */
    public static class TagNameEvent {
        public String tagName;

        public TagNameEvent() {

        }

        public TagNameEvent(String tagName) {
            this.tagName = tagName;
        }
    }

    /**
     * Holds the AllSelectBean handed to AddFollowUpActivity, keyed by label name.
     */
    public HashMap<String, AllSelectBean> selectBeans = new HashMap<>();

    /**
     * Uses the same code check as successListener, then reads the body as an integer into
     * totalNum. The header shows the label and count, for example "tagName (12)"; on a parse error
     * both stay as they were.
     */
    public ActionCallbacks.RequestSuccessListener countSuccessListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            String response = stringResponseInfo.result;
            if (response.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject object = new JSONObject(response);
                    totalNum = object.getInt("body");
                    tagNumberTextView.setText(tagName + " (" + totalNum + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
