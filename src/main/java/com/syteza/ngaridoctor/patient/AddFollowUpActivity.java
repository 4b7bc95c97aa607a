/*
 * Lets a doctor build one or more follow-up plans for one patient or for a group of selected
 * patients, then save them all in one request. The static starters put a patient, a team doctor
 * id, or a label-keyed selection map in the Intent. onCreate reads these, builds the list and its
 * header, adds the first plan and takes a JSON snapshot of it. The adapter and EventBus events
 * then edit the shared plans list: form and article picks, team doctor, patient selection and
 * selection count. Back compares plans with the snapshot. Save checks every plan, converts it in
 * fillPlanExtras and posts the request, finishing on success.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.Analytics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.event.SelectNum;
import com.syteza.ngaridoctor.event.SelectPatientAllEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.FollowQueryServiceFindByPlanCreatorNearlyResponse;
import com.syteza.ngaridoctor.patient.data.AddFollowUpAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.request.AddFollowupRequest;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.AllSelectNeedUpBean;
import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.FollowPlan.FormAndArticleEntity;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TeamForFollowup;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Keeps the plan list and the patient selection in fields. The same plans object is handed to the
 * adapter, and each change made here to the list is followed by notifyDataSetChanged.
 */
public class AddFollowUpActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AddFollowUpAdapter adapter;
    /**
     * Plans in screen order. The list has a header in row 0, so plan i is shown at row i + 1.
     */
    private ArrayList<FollowPlan> plans;
    private Patient patient;
    View headerView;
    TextView selectCountView;
    /**
     * Selected patient count, from the Intent or a SelectNum event. A value of 0 blocks saving
     * when no single patient was passed.
     */
    private int selectedNum;
    /**
     * A value of 0 means no team doctor, and AppSession.doctorId is used instead when plans and
     * the request are built. TeamForFollowup events overwrite it.
     */
    public int doctorId;//团队医生
    public String doctorIdText;
    /**
     * Chooses which list of the plan at planIndex an incoming ExtraEntity list replaces: 1 is
     * extraEntity, 2 is extraEntity2, and any other value drops the list.
     */
    public int extraListType;
    public int planIndex;//接收表单、文章选择结果的计划下标
    /**
     * JSON of plans taken right after the first plan is added. Back compares the current JSON with
     * it to decide whether edits would be lost.
     */
    private String initialPlansJson;

    /**
     * Opens the screen for one fixed patient. readIntent turns the patient into a one-entry
     * selection, and teamId is absent, so it reads as 0.
     */
    public static void startWithPatient(Context context, Patient patient) {
        Intent intent = new Intent(context, AddFollowUpActivity.class);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    /**
     * The team value travels as "teamId" and becomes doctorId, which is then used as planCreator
     * and as the request's doctorId.
     */
    public static void startWithTeam(Context context, Patient patient, int team) {

        Intent intent = new Intent(context, AddFollowUpActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("teamId", team);
        context.startActivity(intent);
    }

    /**
     * readIntent reads no patient, count or team from this Intent, so the screen opens with the
     * selection header, a count of 0 and doctorId 0.
     */
    public static void startFromEvent(Context context, SelectPatientsEvent event) {
        Intent intent = new Intent(context, AddFollowUpActivity.class);
        intent.putExtra("SelectPatientsEvent", event);
        context.startActivity(intent);
    }

    /**
     * list maps label names to their selections. selectNum is the number shown in the header.
     */
    public static void startWithSelection(Context context, HashMap<String, AllSelectBean> list, int selectNum, int team) {
        Intent intent = new Intent(context, AddFollowUpActivity.class);
        intent.putExtra("mAllSelectList", list);
        intent.putExtra("selectedNum", selectNum);
        intent.putExtra("teamId", team);
        context.startActivity(intent);
    }

    /**
     * Keys are label names. Each value says whether the whole label was chosen (isAll) and holds
     * its selected and unselected patients. When no single patient was passed, a
     * SelectPatientAllEvent replaces the whole map.
     */
    public HashMap<String, AllSelectBean> selectedPatientMap = new HashMap<>();
    /**
     * Per-label counts, passed to the selection screen and replaced by SelectPatientAllEvent.
     */
    public HashMap<String, Integer> selectedPatientCountMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_add_followup, R.id.topbar_fragment, -1);
        // Must run first: setupRecyclerView picks the header from patient and selectedNum.
        readIntent();
        // Created before setupRecyclerView, because the adapter is built with this list.
        plans = new ArrayList<>();
        setupRecyclerView();
        setupTopbar();
        // Needs the adapter from setupRecyclerView. Taking the snapshot after the first plan
        // exists means an untouched screen compares equal on back.
        addNewPlanAndSnapshot();
        // EventBus calls the onEventMainThread methods below on the main thread for each posted
        // event whose class matches their parameter.
        EventBus.getDefault().register(this);
    }

    /**
     * Replaces, rather than appends to, the chosen list of the plan at planIndex. planIndex must
     * be a valid index into plans, or get throws. Because EventBus matches on the posted class,
     * any ArrayList posted on the default bus arrives here.
     */
    public void onEventMainThread(ArrayList<FollowPlan.ExtraEntity> entityList) {
        if (extraListType == 1) {
            // Created lazily, so the clear and addAll below never run on null.
            if (plans.get(planIndex).extraEntity == null) {
                plans.get(planIndex).extraEntity = new ArrayList<FollowPlan.ExtraEntity>();
            }
            plans.get(planIndex).extraEntity.clear();
            plans.get(planIndex).extraEntity.addAll(entityList);
        } else if (extraListType == 2) {
            if (plans.get(planIndex).extraEntity2 == null) {
                plans.get(planIndex).extraEntity2 = new ArrayList<FollowPlan.ExtraEntity>();
            }
            plans.get(planIndex).extraEntity2.clear();
            plans.get(planIndex).extraEntity2.addAll(entityList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only doctorId changes. Plans created earlier keep the planCreator they were given, and a
     * later save still uses the new id.
     */
    public void onEventMainThread(TeamForFollowup teams) {
        if (teams != null) {
            doctorId = teams.doctorId;
        }
    }


    public void onEventMainThread(SelectPatientsEvent event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unset extras give patient null, selectedNum 0, doctorId 0 and a null map. When a patient is
     * present, its entry is stored under "全部患者" and replaces any entry under that key.
     */
    private void readIntent() {
        Intent intent = getIntent();
        patient = (Patient) intent.getSerializableExtra("patient");
        selectedNum = intent.getIntExtra("selectedNum", 0);
        doctorId = intent.getIntExtra("teamId", 0);
        // Stays null when the extra is absent. onClick and toAllSelectList both accept null.
        selectedPatientMap = (HashMap<String, AllSelectBean>) intent.getSerializableExtra("mAllSelectList");
        if (patient != null) {
            if (selectedPatientMap == null) {
                selectedPatientMap = new HashMap<String, AllSelectBean>();
            }
            ArrayList<Patient> selectedList = new ArrayList<Patient>();
            selectedList.add(patient);
            AllSelectBean bean = new AllSelectBean();
            // With isAll false, selectedList is the set of included patients. submitFollowup sends
            // selectedList here and unselectedList when isAll is true.
            bean.isAll = false;
            bean.labelName = "全部患者";
            bean.type = 0;
            bean.num = 0;
            bean.selectedList = selectedList;
            bean.unselectedList = new ArrayList<Patient>();
            selectedPatientMap.put("全部患者", bean);
        }

    }

    /**
     * Adds a plan and moves the snapshot to the new state, so back then sees no unsaved change.
     */
    public void addNewPlanAndSnapshot() {

        plans.add(createNewPlan());
        adapter.notifyDataSetChanged();
        // 更新保存快照
        initialPlansJson = JsonParse.getInstance().getJsonFromObject(plans);
    }

    private TextView rightTextView;

    /**
     * rightTextView is kept so the save handler and the request callbacks can turn the save button
     * off and back on.
     */
    private void setupTopbar() {
        rightTextView = ((TopbarFragment) mFragmentTopBar).getRightTextView();
        ((TopbarFragment) mFragmentTopBar).setRightText(getString(R.string.save));
        ((TopbarFragment) mFragmentTopBar).setTitle(getString(R.string.ngr_patient_followup_xinjianjihua));
    }

    /**
     * The header always takes row 0: a count header when no single patient was given, otherwise an
     * empty View. This keeps plan rows at index + 1 in both cases.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        adapter = new AddFollowUpAdapter(this, plans, R.layout.ngr_patient_item_followup_new, 1);
        if (patient == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_header_selected_patients, recyclerView, false);
            setClickableItems(new View[]{headerView});
            selectCountView = (TextView) headerView.findViewById(R.id.tv_selectCount);
            String text = "已选择" + selectedNum + "位患者";
            SpannableString spannableString = new SpannableString(text);
            // Colours only the number: "已选择" is three characters, so the span runs from 3 to 3 +
            // digit count. For 12 the text is "已选择12位患者" and the span is [3, 5).
            spannableString.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)), 3, String.valueOf(selectedNum).length() + 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectCountView.setText(spannableString);
            adapter.addHeader(headerView);
        } else {
            View hview = new View(this);
            adapter.addHeader(hview);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Before the selection screen opens, the map is made non-null. If it is empty, it gets an
        // "全部患者" entry with empty lists, so that screen always receives at least one label.
        if (v.getId() == R.id.header_select) {
            if (selectedPatientMap == null) {
                selectedPatientMap = new HashMap<String, AllSelectBean>();
            }
            if (selectedPatientMap.size() == 0) {
                AllSelectBean bean = new AllSelectBean();
                bean.isAll = false;
                bean.labelName = "全部患者";
                bean.type = 0;
                bean.num = 0;
                bean.selectedList = new ArrayList<Patient>();
                bean.unselectedList = new ArrayList<Patient>();
                selectedPatientMap.put("全部患者", bean);
            }
            SelectPatientsForFollowUpActivity.startWithSelection(getActivity(), selectedPatientMap, selectedPatientCountMap, false, false, doctorId);
        }
    }

    @Override
    public void handle(View v, Object sender) {
        if (v == null) {
            return;
        }
        new TopbarFragment.TopbarParam().setRightTextEnabled(false);
        // Ignores a null view. The left button handles back and the right text handles save.
        int id = v.getId();
        if (id == R.id.left) {
            recyclerView.clearFocus();
            //判断当前所有plan是否与初始快照的字符串一致
            String currentPlansJson = JsonParse.getInstance().getJsonFromObject(plans);
            // Equal JSON means nothing changed, so the screen closes at once. Otherwise a dialog's
            // cancel button does nothing and its exit button finishes.
            if (currentPlansJson.equals(initialPlansJson)) {
                finish();
            } else {
                CustomDialog.showConfirmDialog(getActivity(), getString(R.string.ngr_back_shouldback), "取消", "退出", new ConfirmListener() {
                    @Override
                    public void confirminterface() {

                    }
                }, new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        finish();
                    }
                });
            }
        } else if (id == R.id.righttext) {
            recyclerView.clearFocus();
            // Checks run in order: patients, end dates, then reminder text. The first failure
            // stops the save. With a single patient, selectedNum may be 0 and still pass.
            if (patient == null && selectedNum == 0) {
                ToastUtil.show(R.string.ngr_patient_followup_huanzheweikong, Config.shortDelay);
                return;
            }
            // createNewPlan leaves endDate null, so each plan must have had its end date set
            // before it can be saved.
            for (int i = 0; i < plans.size(); i++) {
                if (plans.get(i).getEndDate() == null) {
                    ToastUtil.show("请完善随访时间", Config.shortDelay);
                    return;
                }
            }
            int plansize = plans.size();
            final Calendar c = Calendar.getInstance();
            // Only the first incomplete plan is reported. Its dialog scrolls to row index + 1
            // because of the header, so the plan at index 1 is shown at row 2.
            for (int index = 0; index < plansize; index++) {
                FollowPlan plan = plans.get(index);
                // Patient reminder only: patient text is required.
                if ((plans.get(index).getRemindPatient() == 1) && (plans.get(index).getRemindSelf() == 0) && (StringUtils.isEmpty(plans.get(index).getRemindContent()))) {
                    final int position = index;
                    CustomDialog.showConfirm(this, getString(R.string.ngr_patient_followup_tixingkong), new ConfirmListener() {
                        @Override
                        public void confirminterface() {
                            recyclerView.scrollToPosition(position + 1);
                        }
                    });
                    return;
                } else if ((plans.get(index).getRemindPatient() == 0) && (plans.get(index).getRemindSelf() == 1) && (StringUtils.isEmpty(plans.get(index).doctorRemindContent))) {
                    final int position = index;
                    CustomDialog.showConfirm(this, getString(R.string.ngr_patient_followup_tixingkong), new ConfirmListener() {
                        @Override
                        public void confirminterface() {
                            recyclerView.scrollToPosition(position + 1);
                        }
                    });
                    return;
                } else if ((plans.get(index).getRemindPatient() == 1) && (plans.get(index).getRemindSelf() == 1) && ((StringUtils.isEmpty(plans.get(index).doctorRemindContent)) || (StringUtils.isEmpty(plans.get(index).getRemindContent())))) {
                    final int position = index;
                    CustomDialog.showConfirm(this, getString(R.string.ngr_patient_followup_tixingkong), new ConfirmListener() {
                        @Override
                        public void confirminterface() {
                            recyclerView.scrollToPosition(position + 1);
                        }
                    });
                    return;
                }
            }

            // Disabled to block a second submit; a failed save turns it back on.
            rightTextView.setEnabled(false);
            submitFollowup();
        }
    }

    /**
     * The doctor id is the team id if it is non-zero, otherwise AppSession.doctorId. It is parsed
     * with Integer.parseInt, so the chosen text must be a plain integer or a NumberFormatException
     * is thrown.
     */
    private void submitFollowup() {
        if (doctorId != 0) {
            doctorIdText = String.valueOf(doctorId);
        } else {
            doctorIdText = AppSession.doctorId;
        }
        LoadingDialog.show(getActivity());
        List<Integer> patients = new ArrayList<>();
        ArrayList<AllSelectNeedUpBean> ids = new ArrayList<>();
        // One AllSelectNeedUpBean per label entry, sent in the map's iteration order.
        ArrayList<AllSelectBean> mAllSelectList = toAllSelectList(selectedPatientMap);
        List<AllSelectNeedUpBean> bean = new ArrayList<>();
        for (AllSelectBean labelSelection : mAllSelectList) {
            ArrayList<Patient> sentPatients = null;
            // For a whole-label choice, the server gets allFlag true and the excluded patients.
            // For a partial choice, it gets allFlag false and the included ones. For example, "all
            // of label A except P" sends allFlag true with [P's mpiId].
            if (labelSelection.isAll) {
                sentPatients = labelSelection.unselectedList;
            } else {
                sentPatients = labelSelection.selectedList;
            }
            ArrayList<String> mpiIds = new ArrayList<>();
            // An empty list still produces a bean, with an empty mpiId list.
            if (sentPatients.size() > 0) {

                for (Patient sentPatient : sentPatients) {
                    mpiIds.add(sentPatient.getMpiId());
                }
            }

            AllSelectNeedUpBean allSelectNeedUpBean = new AllSelectNeedUpBean();
            allSelectNeedUpBean.allFlag = labelSelection.isAll;
            allSelectNeedUpBean.labelName = labelSelection.labelName;
            allSelectNeedUpBean.type = labelSelection.type;
            allSelectNeedUpBean.selectedList = mpiIds;
            ids.add(allSelectNeedUpBean);
        }
        AddFollowupRequest request = new AddFollowupRequest();
        request.doctorId = Integer.parseInt(doctorIdText);
        request.followCheckAllVOS = ids;
        // fillPlanExtras changes each plan in place and returns the same list, so plans keep the
        // converted fields after this call.
        request.followPlanList = fillPlanExtras(plans);
        // bindUntilEvent(ActivityEvent.DESTROY) ends the subscription when the activity is
        // destroyed.
        HttpClient.getInstance().create(PatientHttpApi.class).addAllFollowPlanExt(request).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(@NonNull Object value) {
                // The response value is cast to Boolean: true means saved, false means the server
                // refused.
                handleResult((Boolean) value);
            }

            public void handleResult(@NonNull Boolean value) {
                LoadingDialog.dismiss();
                // On success, both refresh events are posted before finish. On false, the save
                // button is turned back on so the doctor can retry.
                if (value) {
                    // 上传随访计划成功
                    ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_baocunchenggong), Config.shortDelay);
                    EventBus.getDefault().post(new InformRefreshEvent());
                    EventBus.getDefault().post(new PatientListRefresh());
                    Analytics.onEvent(AddFollowUpActivity.this, "NRD_FollowUP_Success");
                    finish();
                } else {
                    // 上传随访计划失败
                    rightTextView.setEnabled(true);
                    ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortDelay);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Every error path dismisses the loading dialog and turns save back on. Response
                // code 609 gets its own message, and any other code or throwable gets the general
                // error.
                LoadingDialog.dismiss();
                rightTextView.setEnabled(true);
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    if (((ExceptionHandle.ResponeThrowable) e).code == 609) {
                        ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_savefailure), Config.shortDelay);
                    } else {
                        ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortDelay);
                    }
                } else {
                    ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortDelay);
                }
            }
        });

    }


    /**
     * 随访计划保存请求返回
     */
    private ActionCallbacks.RequestSuccessListener saveSuccessCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> resp) {

            ObjectMapper mapper = Config.jsonMapper;
            rightTextView.setEnabled(true);
            if (resp.result.indexOf("\"code\":200") != -1) {
                // 上传随访计划成功
                ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_baocunchenggong), Config.shortDelay);
                EventBus.getDefault().post(new InformRefreshEvent());
                Analytics.onEvent(AddFollowUpActivity.this, "NRD_FollowUP_Success");
                finish();
            } else if (resp.result.indexOf("\"code\":609") != -1) {
                ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_savefailure), Config.shortDelay);

            } else {
                ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortDelay);

            }
        }
    };
    /**
     * 随访计划保存失败
     */
    private ActionCallbacks.FailCallback saveFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorCode, String msg) {
            rightTextView.setEnabled(true);
            ToastUtil.show(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortDelay);
        }
    };

    /**
     * 加载最近随访计划失败
     */
    private ActionCallbacks.FailCallback loadFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorCode, String msg) {

            ToastUtil.show(R.string.ngr_patient_general_error, Config.shortDelay);
        }
    };
    /**
     * 加载最近随访计划成功
     */
    private ActionCallbacks.RequestSuccessListener loadSuccessCallback = new
            ActionCallbacks.RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> resp) {

                    ObjectMapper mapper = Config.jsonMapper;
                    try {
                        if (resp.result.indexOf("\"code\":200") != -1) {
                            mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                            FollowQueryServiceFindByPlanCreatorNearlyResponse response =
                                    mapper.readValue(resp.result, FollowQueryServiceFindByPlanCreatorNearlyResponse.class);
                            if (response.getBody() != null && response.getBody().followPlanList != null && response.getBody().followPlanList.size() > 0) {
                                plans.addAll(response.getBody().followPlanList);

                            }
                            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, !response.getBody().flag);
                        }
                        adapter.notifyDataSetChanged();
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
    public Object getInstanceParam(Object classType) {
        TopbarFragment.TopbarParam param = null;
        if (classType.getClass() == TopbarFragment.class) {

            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
        }
        return param;
    }

    /**
     * Each new plan starts where the last plan ends, so plans form a chain of dates. The first
     * plan starts at 00:00 UTC+8 of the current day. endDate is left null for the doctor to set.
     */
    private FollowPlan createNewPlan() {

        if (doctorId != 0) {
            doctorIdText = String.valueOf(doctorId);
        } else {
            doctorIdText = AppSession.doctorId;
        }
        final FollowPlan plan = new FollowPlan();
        // If the last plan has no end date yet, the new plan's start date is null too.
        if (plans.size() > 0) {
            plan.setStartDate(plans.get(plans.size() - 1).getEndDate());
        } else {
            final Date date = new Date();
            // Today's start at UTC+8: the time eight hours on, less the remainder of that day.
            // Example: at 10:00 UTC it is 18:00 at UTC+8, so 64,800,000 ms are taken off, giving
            // 16:00 UTC of the day before, which is 00:00 at UTC+8 of that day; at 17:45 UTC it is
            // 01:45 at UTC+8 of the next day, so 6,300,000 ms are taken off, giving 16:00 UTC of
            // the same day, which is 00:00 at UTC+8 of that next day.
            final long start = date.getTime() - ((date.getTime() + (1000 * 60 * 60 * 8)) % (1000 * 60 * 60 * 24));
            plan.setStartDate(new Date(start));
        }
        // doctorIdText must be a plain integer here, or Integer.valueOf throws.
        plan.setPlanCreator(Integer.valueOf(doctorIdText));
        plan.setEndDate(null);
        // Defaults are patient reminder on and doctor reminder off. So, by the save checks, a
        // fresh plan needs remindContent before it can be saved.
        plan.setRemindSign(0);
        plan.setRemindSelf(0);
        plan.setAheadNum(0);
        plan.setAheadUnit(2);
        plan.setRemindPatient(1);
        plan.setPlanType(1);
        plan.fromType = "1";
        plan.sendNow = 0;
        plan.articleId = null;
        plan.formId = null;
        plan.planEditable = true;
        return plan;
    }

    /**
     * Unlike addNewPlanAndSnapshot, the snapshot is not moved, so a plan added here counts as a
     * change when back is pressed.
     */
    public void addNewPlan() {

        plans.add(createNewPlan());
        adapter.notifyDataSetChanged();

    }

    /**
     * Returns the team id or 0. It does not return the AppSession fallback.
     */
    public int getDoctorId() {

        return doctorId;
    }

    /**
     * 将表单、文章转换成JSON字段，并按起止日期计算间隔天数
     */
    public ArrayList<FollowPlan> fillPlanExtras(ArrayList<FollowPlan> plans) {

        // Each plan's form and article choices become JSON strings, for the patient lists
        // (extraEntity) and the doctor lists (extraEntity2). A null or empty list gives empty
        // strings.
        for (FollowPlan plan : plans) {
            int Intervaltime = 0;
            int num = plan.getIntervalNum();
            int IntervalUnit = plan.getIntervalUnit();
            ArrayList<FormAndArticleEntity> formInfo = new ArrayList<FormAndArticleEntity>();
            ArrayList<FormAndArticleEntity> ArticleInfo = new ArrayList<FormAndArticleEntity>();
            if (plan.extraEntity != null && plan.extraEntity.size() > 0) {
                int formIndex = 0;
                int articleIndex = 0;
                // Example: [Form f1, Article a1, Form f2] gives formInfo [f1, f2] and articleInfo
                // [a1].
                for (int i = 0; i < plan.extraEntity.size(); i++) {
                    // Both counters always equal the last index of their own list, so each new entry is
                    // filled right after it is added. Types other than Form or Article are
                    // dropped.
                    if (plan.extraEntity.get(i).mType == FollowModulePlan.ExtraType.Form) {
                        formInfo.add(new FormAndArticleEntity());
                        formInfo.get(formIndex).id = plan.extraEntity.get(i).id;
                        formInfo.get(formIndex).title = plan.extraEntity.get(i).title;
                        formIndex++;
                    } else if (plan.extraEntity.get(i).mType == FollowModulePlan.ExtraType.Article) {
                        ArticleInfo.add(new FormAndArticleEntity());
                        ArticleInfo.get(articleIndex).id = plan.extraEntity.get(i).id;
                        ArticleInfo.get(articleIndex).title = plan.extraEntity.get(i).title;
                        articleIndex++;
                    }
                }
                plan.formInfo = new GsonBuilder().create().toJson(formInfo);
                plan.articleInfo = new GsonBuilder().create().toJson(ArticleInfo);
            } else {
                plan.formInfo = "";
                plan.articleInfo = "";
            }

            //医生端随访
            ArrayList<FormAndArticleEntity> doctorformInfo = new ArrayList<FormAndArticleEntity>();
            ArrayList<FormAndArticleEntity> doctorArticleInfo = new ArrayList<FormAndArticleEntity>();
            if (plan.extraEntity2 != null && plan.extraEntity2.size() > 0) {
                int formIndex = 0;
                int articleIndex = 0;
                // Same split as above for the doctor's lists, with the same index rule.
                for (int i = 0; i < plan.extraEntity2.size(); i++) {
                    if (plan.extraEntity2.get(i).mType == FollowModulePlan.ExtraType.Form) {
                        doctorformInfo.add(new FormAndArticleEntity());
                        doctorformInfo.get(formIndex).id = plan.extraEntity2.get(i).id;
                        doctorformInfo.get(formIndex).title = plan.extraEntity2.get(i).title;
                        formIndex++;
                    } else if (plan.extraEntity2.get(i).mType == FollowModulePlan.ExtraType.Article) {
                        doctorArticleInfo.add(new FormAndArticleEntity());
                        doctorArticleInfo.get(articleIndex).id = plan.extraEntity2.get(i).id;
                        doctorArticleInfo.get(articleIndex).title = plan.extraEntity2.get(i).title;
                        articleIndex++;
                    }
                }
                plan.doctorFormInfo = new GsonBuilder().create().toJson(doctorformInfo);
                plan.doctorArticleInfo = new GsonBuilder().create().toJson(doctorArticleInfo);
            } else {
                plan.doctorFormInfo = "";
                plan.doctorArticleInfo = "";
            }

            // Converts the stored interval to days: unit 1 is days, 2 is weeks (×7), 3 is months
            // (×30), 4 is years (×365). Any other unit leaves 0.
            switch (IntervalUnit) {
                case 1:
                    Intervaltime = num;
                    break;
                case 2:
                    Intervaltime = num * 7;
                    break;
                case 3:
                    Intervaltime = num * 30;
                    break;
                case 4:
                    Intervaltime = num * 365;
                    break;
                default:
            }

            // If daysBetween throws a ParseException, the span stays 0.
            int Inttime = 0;
            try {
                Inttime = DateUtils.daysBetween(plan.getStartDate(), plan.getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The dates win over the stored interval. Example: 2 weeks gives 14, but dates 15 days
            // apart set intervalNum 15 and unit 1. With 1 week and dates 7 days apart, the unit
            // stays 2.
            if (Intervaltime != Inttime) {
                plan.setIntervalNum(Inttime);
                plan.setIntervalUnit(1);
            }
            // A plan with all three reminder flags at 0 is reset to remind the patient only.
            if (plan.getRemindPatient() == 0 && plan.getRemindSelf() == 0 && plan.getRemindSign() == 0) {
                plan.setRemindPatient(1);
                plan.setRemindSelf(0);
                plan.setRemindSign(0);
            }
            // When the unit ends as 1 to 4, intervalDay is set to the day count between the two
            // dates, either through the rewrite above or because the stored interval already
            // matched. With any other unit and a span of 0, intervalDay is not set.
            int time = 0;
            int time1 = plan.getIntervalNum();
            switch (plan.getIntervalUnit()) {
                case 1:
                    time = time1;
                    plan.setIntervalDay(time);
                    break;
                case 2:
                    time = time1 * 7;
                    plan.setIntervalDay(time);
                    break;
                case 3:
                    time = time1 * 30;
                    plan.setIntervalDay(time);
                    break;
                case 4:
                    time = time1 * 365;
                    plan.setIntervalDay(time);
                    break;
                default:
            }
        }
        return plans;
    }

    /**
     * Needs at least one plan. On an empty list, remove(-1) throws. The snapshot is not updated.
     */
    public void removeLastPlan() {

        this.plans.remove(plans.size() - 1);
        adapter.notifyDataSetChanged();
        ToastUtil.show(R.string.ngr_patient_followup_yishanchu, Config.shortDelay);
    }


    /**
     * 保存选择患者页面返回的选择结果
     */
    public void onEventMainThread(SelectPatientAllEvent event) {
        if (this.patient != null) {
            return;
        }
        selectedPatientMap = event.mAllSelectList;
        selectedPatientCountMap = event.allNumMap;
    }

    public void onEventMainThread(SelectNum event) {
        // A count of 0 only clears the count; the header keeps the last text. selectCountView only exists
        // when no single patient was passed.
        selectedNum = event.num;
        if (event.num > 0) {
            String text = "已选择" + event.num + "位患者";
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)), 3, String.valueOf(event.num).length() + 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectCountView.setText(spannableString);
            selectCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将HashMap中的数据转换成List
     *
     * @param map
     * @return
     */
    ArrayList<AllSelectBean> toAllSelectList(Map<String, AllSelectBean> map) {
        if (map == null || map.isEmpty()) {
            return new ArrayList<AllSelectBean>();
        }
        ArrayList<AllSelectBean> list = new ArrayList<AllSelectBean>();
        Iterator<Entry<String, AllSelectBean>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, AllSelectBean> entry = entries.next();
            list.add(entry.getValue());
        }
        return list;
    }

}
