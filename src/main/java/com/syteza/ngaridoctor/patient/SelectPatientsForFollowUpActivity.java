/*
 * A patient picker screen that lets the user tick patients across several list tabs: all patients,
 * unlabeled, an optional service-package tab, and one tab per label. Each tab pages in rows from a
 * server request. A load callback appends AdapterParam rows to adapterParams, re-applies the tab's
 * selection through syncSelectionState and markSameLabelPatients, then refreshes the shared
 * adapter. The current tab's picks live in selectedPatients, or in unselectedPatients as
 * exclusions when select-all is on. Other tabs are saved in allSelectMap and allNumMap, keyed by
 * tab name, and totalFollowNum carries their counts. Saving posts the totals over EventBus and, in
 * add-to-label mode, sends one batch label request before finishing.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FindAllPatientsAction;
import com.syteza.ngaridoctor.action.FindScancodePatientsAction;
import com.syteza.ngaridoctor.action.FindSignedPatientsAction;
import com.syteza.ngaridoctor.action.DoctorPatientListRequest;
import com.syteza.ngaridoctor.action.FindPatientsByLabelAction;
import com.syteza.ngaridoctor.action.FindSignPatientsAction;
import com.syteza.ngaridoctor.action.PatientNumLoader;
import com.syteza.ngaridoctor.action.PatientNumByLabelLoader;
import com.syteza.ngaridoctor.action.SignPatientNumLoader;
import com.syteza.ngaridoctor.action.RelationLabelLoader;
import com.syteza.ngaridoctor.event.SelectNum;
import com.syteza.ngaridoctor.event.SelectPatientAllEvent;
import com.syteza.ngaridoctor.http.response_legency.FindAllConcernedPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindNotAddLabelPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindSignPatientByDoctorIdWithPageResponse;
import com.syteza.ngaridoctor.popup.LabelPopupWindow;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.patient.data.SelectPatientsForFollowUpAdapter;
import com.syteza.ngaridoctor.patient.data.SelectPatientsForFollowUpAdapter.AdapterParam;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patientnew.PatientListNewActivity;
import com.syteza.ngaridoctor.prefs.DoctorTagStore;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.AllSelectNeedUpBean;
import eh.entity.mpi.Labels;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPatientsForFollowUpActivity extends SysFragmentActivity {

    /**
     * Starts the picker in label mode with no carried selection, so initIntent reads null maps and
     * falls back to the all-patients tab. The extra keys must match the spellings read in
     * initIntent.
     */
    public static void startWithLabel(Context context, boolean isAddPatientForLabel, boolean selectPatientForLabel, String labelName, int team) {

        Intent intent = new Intent(context,SelectPatientsForFollowUpActivity.class);
        intent.putExtra("isAddPatientForlable", isAddPatientForLabel);
        intent.putExtra("selectPatientForLable", selectPatientForLabel);
        intent.putExtra("lableName", labelName);
        intent.putExtra("teamId", team);
        context.startActivity(intent);
    }

    /**
     * Starts the picker carrying earlier per-tab picks and counts as Serializable HashMaps.
     * initIntent makes the last key in the map's iteration order the current tab and restores that
     * tab's state.
     */
    public static void startWithSelection(Context context, HashMap<String, AllSelectBean> mAllSelectList, HashMap<String, Integer> allNumMap, boolean isAddPatientForLabel, boolean selectPatientForLabel, int team) {

        Intent intent = new Intent(context,SelectPatientsForFollowUpActivity.class);
        intent.putExtra("mAllSelectList", mAllSelectList);
        intent.putExtra("allNumMap", allNumMap);
        intent.putExtra("isAddPatientForlable", isAddPatientForLabel);
        intent.putExtra("selectPatientForLable", selectPatientForLabel);
        intent.putExtra("teamId", team);
        context.startActivity(intent);
    }

    /**
     * 安卓主界面的list控件
     */
    private PinnedSectionListView patientListView;
    /**
     * 安卓主界面list控件的检索控制器
     */
    private RefreshHandler refreshHandler;
    /**
     * 安卓主界面list控件的下拉刷新布局
     */
    private PtrClassicFrameLayout ptrFrameLayout;
    /**
     * 主界面list控件的adapter
     */
    private SelectPatientsForFollowUpAdapter patientAdapter;
    /**
     * 加载到的数据源
     */
    private FindAllConcernedPatientResponse.FindAllConcernedPatientBody followUpBody;
    /**
     * 标签弹出框
     */
    private LabelPopupWindow labelPopup;
    /**
     * 判断是否正在拉取数据
     */
    private boolean isLoadingMore;
    /**
     * 弹出框的状态（向上或者向下）
     */
    private boolean isSpinnerUp;
    /**
     * 是否设置过全选
     */
    boolean isAllSelected;
    /**
     * 区分从标签添加患者还是标签归类
     */

    private boolean isAddPatientForLabel = false;

    /**
     * Shows the current tab name and, with title_spinner, opens the tab popup.
     */
    private TextView titleView;
    private ArrayList<Labels> labelList = new ArrayList<Labels>();

    /**
     * Popup entries in display order: all, unlabeled, the service-package name when that check
     * returns true, then one entry per label. showLabelPopup maps positions to list types by this
     * order.
     */
    private ArrayList<String> tabNames = new ArrayList<String>();
    // 全部病人 0 标签分类 3 签约患者1全科未归类 2 服务包患者 4
    private int listType = 0;
    /**
     * Selected-patient count from tabs other than the current one, plus totalSelectableNum while
     * the current tab is in select-all mode. updateSelectCount adds or subtracts the current tab's
     * explicit picks or exclusions on top of it.
     */
    private int totalFollowNum;
    /**
     * Set from the count request in loadFirstPage or from a restored AllSelectBean. Select-all
     * adds this number to totalFollowNum.
     */
    int totalSelectableNum;// 可选中人数,与list tab数量相关
    /**
     * Counts patient rows appended so far, not header rows. loadData case 0 uses it as the next
     * scancode offset and treats zero as "no page loaded yet".
     */
    private int followUpCount = 0;
    /**
     * Counts rows appended to the "other" section. It is the offset for the second phase of the
     * all-patients paging.
     */
    private int otherPatientCount = 0;

    /**
     * The adapter holds this same list, so rows appended by callbacks appear after
     * notifyDataSetChanged. Rows with a null patient are section headers, and every patient loop
     * skips them.
     */
    private ArrayList<SelectPatientsForFollowUpAdapter.AdapterParam> adapterParams = new ArrayList<SelectPatientsForFollowUpAdapter.AdapterParam>();
    /**
     * Explicit picks for the current tab, keyed by mpiId. Insertion order is kept so toPatientList
     * returns patients in the order they were picked.
     */
    public LinkedHashMap<String, Patient> selectedPatients = new LinkedHashMap<String, Patient>();
    /**
     * Exclusions while isAllSelected is true, keyed by mpiId. Rows found here stay unticked in
     * syncSelectionState.
     */
    public HashMap<String, Patient> unselectedPatients = new HashMap<String, Patient>();
    /**
     * From the intent. When true, markSameLabelPatients flags rows that already carry labelName.
     */
    private boolean selectForLabel = false;
    private boolean hasServicePackage;
    /**
     * Saved selection per tab name. A tab's entry is kept on save or tab switch only when it holds
     * real picks.
     */
    public HashMap<String, AllSelectBean> allSelectMap = new HashMap<String, AllSelectBean>(); // key为标签名字
    /**
     * Number of picked patients per tab name. sumOtherNums and sumAllNums total these values.
     */
    public HashMap<String, Integer> allNumMap = new HashMap<String, Integer>();

    /**
     * Shared by every list loader. It stops the refresh spinners and then hides the bottom bar
     * even when rows are already shown; updateBottomState alone hides the bar only when the list
     * is empty.
     */
    private FailCallback failCallback = new FailCallback() {
        @Override
        public void processFail(int Status, String strErr) {
            updateBottomState();
            mBottomLayout.setVisibility(View.GONE);
        }

    };

    /**
     * 获取扫码患者
     */
    private RequestSuccessListener scancodeCallback = new RequestSuccessListener() {
        // Handles one page of the all-patients list (listType 0). The response has two sections,
        // scancode and other, and each patient becomes a row tagged with its section.
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            // Captured before any rows are added, so it is true only for pages after the first.
            // syncSelectionState then restores the tab's stored bean only for those later pages.
            Boolean hasAllSelect = (adapterParams.size() != 0);
            try {
                // Success is detected by searching the raw text for the code 200 marker, not by
                // parsing. Any other reply skips parsing but still reaches updateBottomState
                // below.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // The date format is set on the shared Config.jsonMapper, so it applies to
                    // every later use of that mapper.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

                    FindAllConcernedPatientResponse findAllConcernedPatientResponse = objectMapper.readValue(responseInfo.result, FindAllConcernedPatientResponse.class);
                    // Kept as the latest page, because loadData reads its two lists to pick the
                    // next request's section and offset.
                    followUpBody = findAllConcernedPatientResponse.getBody();
                    if (followUpBody.scancode != null) {
                        int patientSize = followUpBody.scancode.size();
                        // A scancode header row is inserted only on the first page of the
                        // all-patients list. Rows on later pages join the section that is already
                        // there.
                        if (listType == 0 && patientSize > 0 && adapterParams.size() == 0) {
                            adapterParams.add(new AdapterParam(null, "scancode", false, false));
                        }

                        for (int i = 0; i < patientSize; i++) {
                            adapterParams.add(new AdapterParam(followUpBody.scancode.get(i), "scancode", false, false));
                            followUpCount++;
                        }
                    }

                    if (followUpBody.other != null) {
                        int patientSize = followUpBody.other.size();
                        if (listType == 0) {
                            // The "other" header goes in once: either when the list is still
                            // empty, or when the last row belongs to the scancode section.
                            // Example: a first page with 3 scancode and 2 other patients yields
                            // header, 3 rows, header, 2 rows, which is 7 entries, with
                            // followUpCount 5 and otherPatientCount 2.
                            if (patientSize > 0 && adapterParams.size() == 0) {
                                adapterParams.add(new AdapterParam(null, "other", false, false));
                            } else if (patientSize > 0 && adapterParams.get(adapterParams.size() - 1).status.equals("scancode")) {
                                adapterParams.add(new AdapterParam(null, "other", false, false));
                            }
                        }

                        for (int i = 0; i < patientSize; i++) {
                            adapterParams.add(new AdapterParam(followUpBody.other.get(i), "other", false, false));
                            followUpCount++;
                            otherPatientCount++;
                        }
                    }

                    // Paging ends when each list is either absent or empty.
                    if (followUpBody.other == null && followUpBody.scancode == null) {
                        refreshHandler.setHasMore(false);
                    } else {
                        if ((followUpBody.other == null || followUpBody.other.size() == 0) && (followUpBody.scancode == null || followUpBody.scancode.size() == 0)) {
                            refreshHandler.setHasMore(false);
                        }
                    }
                }
                // Runs for non-200 replies too, so the spinners stop and isLoadingMore is cleared
                // whatever the outcome.
                updateBottomState();
                syncSelectionState(hasAllSelect);
                markSameLabelPatients();
                patientAdapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Labels are requested from onNext, after the service-package tab is appended, or from
     * onError without that tab. Tab order
     * is therefore all, unlabeled, service package (if any), then the labels, and showLabelPopup
     * relies on these positions.
     */
    private void checkServicePackage(int teamId)
    {
        // Asks whether the team has service packages. The result only decides whether a fourth
        // fixed tab is added before loadLabels appends the label tabs.
        HttpClient.getInstance().create(LoginService.class).showServicePack(teamId)
                .compose(RxTransformers.<Boolean>applySchedulers())
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the label tabs are still loaded, and hasServicePackage stays
                        // false, so popup position 2 falls through to the first label.
                        loadLabels();
                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        // Read in showLabelPopup to decide whether position 2 is the
                        // service-package tab or the first label.
                        hasServicePackage = aBoolean;
                        if (aBoolean)
                            tabNames.add("服务包患者");
                        loadLabels();
                    }
                })
        ;
    }
    /*This handler handles signed patient*/
    private RequestSuccessListener signedPatientCallback = new RequestSuccessListener() {
        // Pages the signed-patient list (listType 1). All rows go in as "other" with no header
        // rows, and they count toward followUpCount and otherPatientCount.
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            Boolean hasSignAllSelect = (adapterParams.size() != 0);
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindSignPatientByDoctorIdWithPageResponse findSignPatientByDoctorIdWithPageResponse = objectMapper.readValue(responseInfo.result, FindSignPatientByDoctorIdWithPageResponse.class);
                    if (findSignPatientByDoctorIdWithPageResponse.getBody() != null && findSignPatientByDoctorIdWithPageResponse.getBody().size() > 0) {
                        int patientSize = findSignPatientByDoctorIdWithPageResponse.getBody().size();
                        for (int i = 0; i < patientSize; i++) {
                            adapterParams.add(new AdapterParam(findSignPatientByDoctorIdWithPageResponse.getBody().get(i), "other", false, false));
                            followUpCount++;
                            otherPatientCount++;
                        }
                    }

                    // Paging stops only on a non-null empty body. A missing body leaves hasMore
                    // unchanged.
                    if (findSignPatientByDoctorIdWithPageResponse.getBody() != null && findSignPatientByDoctorIdWithPageResponse.getBody().size() == 0) {
                        refreshHandler.setHasMore(false);
                    }

                }
                updateBottomState();
                syncSelectionState(hasSignAllSelect);
                markSameLabelPatients();
                patientAdapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private RequestSuccessListener notAddLabelCallback = new RequestSuccessListener() {
        // Pages the unlabeled list (listType 2) in the same way as the signed list: flat "other"
        // rows with no headers, and paging ends on an empty body.
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            // True only when rows already exist, so the stored tab bean is re-applied only on
            // later pages.
            Boolean hasSignAllSelect = (adapterParams.size() != 0);
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindNotAddLabelPatientResponse findNotAddLabelPatientResponse = objectMapper.readValue(responseInfo.result, FindNotAddLabelPatientResponse.class);
                    if (findNotAddLabelPatientResponse.getBody() != null && findNotAddLabelPatientResponse.getBody().size() > 0) {
                        int patientSize = findNotAddLabelPatientResponse.getBody().size();
                        for (int i = 0; i < patientSize; i++) {
                            adapterParams.add(new AdapterParam(findNotAddLabelPatientResponse.getBody().get(i), "other", false, false));
                            followUpCount++;
                            otherPatientCount++;
                        }
                    }

                    if (findNotAddLabelPatientResponse.getBody() != null && findNotAddLabelPatientResponse.getBody().size() == 0) {
                        refreshHandler.setHasMore(false);
                    }

                }
                updateBottomState();
                syncSelectionState(hasSignAllSelect);
                markSameLabelPatients();
                patientAdapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    private LinearLayout mBottomLayout;
    private TextView mSelectCount;
    private TextView mSave;
    private String teamIdText;
    /**
     * Reads the label tabs. Each body element is a JSON array whose index 0 is the label name and
     * index 1 its patient count.
     */
    private RequestSuccessListener labelsCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {

            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("body");
                    DoctorTagStore tagStore = new DoctorTagStore(getApplicationContext());
                    // Caches the raw label array through DoctorTagStore before parsing it.
                    tagStore.saveDoctorTag(jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Labels mLabels = new Labels();
                        JSONArray mLabelList = jsonArray.getJSONArray(i);
                        // If an element does not match the name-and-count shape, the JSONException
                        // ends the loop. Labels parsed before that point stay in labelList and
                        // tabNames.
                        mLabels.setLabelsName(mLabelList.getString(0));
                        mLabels.setLabelsCount(mLabelList.getInt(1));
                        labelList.add(mLabels);
                        // Label names are appended after the fixed tabs. The popup's default case
                        // reads them back by position through tabNames.get.
                        tabNames.add(mLabelList.getString(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Used for the count requests in loadFirstPage. A failed count leaves totalSelectableNum at
     * its previous value.
     */
    private FailCallback emptyFailCallback = new FailCallback() {
        @Override
        public void processFail(int Status, String strErr) {
        }
    };

    private String labelName;
    /**
     * Stores the integer body as totalSelectableNum, the number that select-all adds. It does not
     * refresh the count text itself; the next updateSelectCount call picks it up.
     */
    private RequestSuccessListener countCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Logs the whole raw response at error level.
                    LogUtils.e(responseInfo.result);
                    totalSelectableNum = jsonObject.getInt("body");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    private int teamId;
    CheckBox selectAllCheckBox;
    private ImageView title_spinner;
    /**
     * Pages a single label's patients (listType 3). The body is parsed with the same response type
     * as the unlabeled list, and rows are added as flat "other" entries.
     */
    private RequestSuccessListener labelPatientsCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            Boolean hasSignAllSelect = (adapterParams.size() != 0);
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindNotAddLabelPatientResponse findNotAddLabelPatientResponse = objectMapper.readValue(responseInfo.result, FindNotAddLabelPatientResponse.class);
                    if (findNotAddLabelPatientResponse.getBody() != null && findNotAddLabelPatientResponse.getBody().size() > 0) {
                        int patientSize = findNotAddLabelPatientResponse.getBody().size();
                        for (int i = 0; i < patientSize; i++) {
                            adapterParams.add(new AdapterParam(findNotAddLabelPatientResponse.getBody().get(i), "other", false, false));
                            followUpCount++;
                            otherPatientCount++;
                        }
                    }

                    // Paging ends on a non-null empty body, as in the other flat lists.
                    if (findNotAddLabelPatientResponse.getBody() != null && findNotAddLabelPatientResponse.getBody().size() == 0) {
                        refreshHandler.setHasMore(false);
                    }

                }
                updateBottomState();
                syncSelectionState(hasSignAllSelect);
                markSameLabelPatients();
                patientAdapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    private String labelNameValue;
    private String currentTabName;

    /**
     * Setup order matters. initIntent must run first, because initTitleViews parses teamIdText.
     * initRefresh creates refreshHandler and the adapter, and initBottomViews finds mBottomLayout,
     * before loadData uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(PatientResources.LayoutRes.ngr_patient_activity_select_patients_for_followup);
        initIntent();
        initTitleViews();
        initRefresh();
        // In add-to-label mode the title always shows the all-patients text. Otherwise it shows
        // currentTabName, which initIntent restored or initTitleViews defaulted.
        if (isAddPatientForLabel) {
            titleView.setText("全部患者");
        } else {
            titleView.setText(currentTabName);
        }
        initBottomViews();
        // Offset 0 with isResetList true shows the loading hint until the first page arrives.
        loadData(0, true);
        updateSelectCount();
        // Registration lets onEventMainThread(Patient) receive Patient events. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Requests the selectable total for the current listType, which select-all relies on.
        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Restores the caller's flags and any carried selection. It then seeds totalFollowNum so the
     * count already reflects earlier tabs.
     */
    private void initIntent() {
        Intent intent = this.getIntent();
        isAddPatientForLabel = intent.getBooleanExtra("isAddPatientForlable", false);
        selectForLabel = intent.getBooleanExtra("selectPatientForLable", false);
        labelName = intent.getStringExtra("lableName");
        teamId = intent.getIntExtra("teamId", 0);
        // Both maps are null when the screen was opened through startWithLabel. getKeyList returns
        // an empty list for null, so no tab is restored.
        allSelectMap = (HashMap<String, AllSelectBean>) intent.getSerializableExtra("mAllSelectList");
        allNumMap = (HashMap<String, Integer>) intent.getSerializableExtra("allNumMap");
        // The last key of a HashMap follows its hash order, not the order tabs were saved in.
        if (getKeyList(allSelectMap).size() > 0)
            currentTabName = getKeyList(allSelectMap).get(getKeyList(allSelectMap).size() - 1);
        if (!StringUtils.isEmpty(currentTabName)) {
            selectedPatients = toLinkedPatientMap(allSelectMap.get(currentTabName).selectedList);
            unselectedPatients = toPatientMap(allSelectMap.get(currentTabName).unselectedList);
            isAllSelected = allSelectMap.get(currentTabName).isAll;
            listType = allSelectMap.get(currentTabName).type;
            totalSelectableNum = allSelectMap.get(currentTabName).num;
            labelNameValue = allSelectMap.get(currentTabName).labelName;
        }


        // teamIdText is later passed to Integer.parseInt in every request, so the doctorId
        // fallback must be a numeric string.
        if (teamId != 0) {
            teamIdText = String.valueOf(teamId);
        } else {
            teamIdText = AppSession.doctorId;
        }
        if (allNumMap == null) {
            allNumMap = new HashMap<>();
        }
        // With no carried counts, the restored tab is recorded and totalFollowNum sums everything.
        // Example: the tab is all-selected with num 30, so allNumMap becomes {tab:30} and the
        // total is 30. Otherwise the restored tab's own entry is left out and its full num is
        // added back while select-all is on. Example: {A:5, B:12}, current B, all-selected, num 20
        // gives 5 + 20 = 25.
        if (allNumMap.size() == 0 && !StringUtils.isEmpty(currentTabName)) {
            if (isAllSelected)
                allNumMap.put(currentTabName, totalSelectableNum);
            else
                allNumMap.put(currentTabName, 0);
            totalFollowNum = sumAllNums(allNumMap);
        } else {
            totalFollowNum = sumOtherNums(allNumMap);
            if (isAllSelected)
                totalFollowNum += totalSelectableNum;
        }

        // Replaces a null map only after the steps above, which never read allSelectMap when no
        // tab name was restored.
        if (allSelectMap == null) {
            allSelectMap = new HashMap<>();
        }
    }

    /**
     * Keys patients by mpiId, so a duplicate mpiId keeps only the last patient. A null or empty
     * list gives a new empty map.
     */
    HashMap<String, Patient> toPatientMap(ArrayList<Patient> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            HashMap<String, Patient> hashMap = new HashMap<>();
            for (Patient patient : list) {
                hashMap.put(patient.getMpiId(), patient);
            }
            return hashMap;
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Collects the stored beans in the map's iteration order. A null or empty map gives an empty
     * list.
     */
    ArrayList<AllSelectBean> toAllSelectList(Map<String, AllSelectBean> map) {
        if (map != null && !map.isEmpty()) {
            ArrayList<AllSelectBean> hashMap = new ArrayList<>();
            for (Map.Entry<String, AllSelectBean> allSelectBeanEntry : map.entrySet()) {
                hashMap.add(allSelectBeanEntry.getValue());
            }
            return hashMap;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Same as toPatientMap, but keeps the list's order so the picks stay in their original
     * sequence.
     */
    LinkedHashMap<String, Patient> toLinkedPatientMap(ArrayList<Patient> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            LinkedHashMap<String, Patient> hashMap = new LinkedHashMap<>();
            for (Patient patient : list) {
                hashMap.put(patient.getMpiId(), patient);
            }
            return hashMap;
        } else {
            return new LinkedHashMap<>();
        }
    }

    /**
     * Flattens a patient map into a list in the map's iteration order. Null gives an empty list.
     */
    ArrayList<Patient> toPatientList(Map<String, Patient> map) {
        if (map != null && !map.isEmpty()) {
            ArrayList<Patient> hashMap = new ArrayList<>();
            for (Map.Entry<String, Patient> allSelectBeanEntry : map.entrySet()) {
                hashMap.add(allSelectBeanEntry.getValue());
            }
            return hashMap;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the tab names stored in the map. A null or empty map gives an empty list.
     */
    ArrayList<String> getKeyList(Map<String, AllSelectBean> map) {
        if (map != null && !map.isEmpty()) {
            ArrayList<String> stringList = new ArrayList<>();
            for (Map.Entry<String, AllSelectBean> allSelectBeanEntry : map.entrySet()) {
                stringList.add(allSelectBeanEntry.getKey());
            }
            return stringList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Passed back into the popup so it can mark the tab chosen last time.
     */
    private int popupSelectedIndex;

    /**
     * Sends the next page request for the current listType. Only the matching callback appends
     * rows, so a stale listType would append rows from the wrong list.
     */
    private void loadData(int offset, boolean isResetList) {

            // Shown again on every load because a failure or an empty result hides it.
            mBottomLayout.setVisibility(View.VISIBLE);
            switch (listType) {
                // 0全部病人列表需要取两次原有的数据,followupcount记在全局，取过一次才有值
                case 0:
                    // The all-patients list pages in two phases. Flag 1 requests scancode
                    // patients; once the last page had "other" patients, flag 2 requests the
                    // "other" section from otherPatientCount. The caller's offset is used only on
                    // the first page. When the last page had neither list, no request is sent.
                    if (followUpCount != 0) {
                        if (followUpBody.other != null && followUpBody.other.size() > 0) {
                            loadScancodePatients(2, otherPatientCount, isResetList);
                        } else if (followUpBody.scancode != null && followUpBody.scancode.size() > 0) {
                            // Flag 1 continues the scancode section, using the number of patient
                            // rows already shown as the offset.
                            loadScancodePatients(1, followUpCount, isResetList);
                        }
                    } else {
                        loadScancodePatients(1, offset, isResetList);
                    }
                    break;
                case 1:
                    loadSignedPatients(offset, isResetList);
                    break;
                case 2:
                    loadNotAddLabelPatients(offset, isResetList);
                    break;
                case 3:
                    loadPatientsByLabel(offset, isResetList);
                    break;
                case 4:
                    // The service-package loader takes no isResetList, so no loading hint is shown
                    // for that tab.
                    loadByTeam(offset);
                    break;
            }
    }

    /**
     * Pages service-package patients in tens for the team or doctor id in teamIdText.
     */
    private void loadByTeam(int offset) {
        DoctorPatientListRequest request = new DoctorPatientListRequest(this, Integer.parseInt(teamIdText), offset, 10, "");
        request.setFailCallback(failCallback);
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // True only when rows already exist, so the stored bean is re-applied only to
                // later pages.
                Boolean hasSignAllSelect = (adapterParams.size() != 0);
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    JSONArray jsonArray = null;
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                         jsonArray = jsonObject.getJSONArray("body");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateBottomState();
                        return;
                    }
                    // The body array is converted to Patient objects with Gson through a TypeToken
                    // for List<Patient>.
                    List<Patient> list = (List<Patient>) JsonUtils.fromJson(jsonArray.toString(), new TypeToken<List<Patient>>() {
                    }.getType());
                    int patientSize = 0;
                    if (list != null && list.size() > 0) {
                        patientSize = list.size();
                        for (int i = 0; i < patientSize; i++) {
                            adapterParams.add(new AdapterParam(list.get(i), "other", false, false));
                            followUpCount++;
                            otherPatientCount++;
                        }
                    }

                    // Paging stops on a non-null empty list. A null result leaves hasMore
                    // unchanged.
                    if (list != null && list.size() == 0) {
                        refreshHandler.setHasMore(false);
                    }

                    syncSelectionState(hasSignAllSelect);
                    markSameLabelPatients();
                    updateBottomState();
                    patientAdapter.notifyDataSetChanged();
                } else {
                    updateBottomState();
                }
            }
        });
        request.execute();
    }

    /**
     * The first two tab entries are added here, synchronously. checkServicePackage later appends
     * the optional service-package entry and the labels when its requests return.
     */
    private void initTitleViews() {
        titleView = (TextView) findViewById(PatientResources.IdRes2.title);
        title_spinner = (ImageView) findViewById(PatientResources.IdRes2.title_spinner);
        // With no restored tab, the current tab is the all-patients tab, matching listType 0.
        if (StringUtils.isEmpty(currentTabName))
            currentTabName = getString(PatientResources.StringRes2.ngr_patient_allpatient);
        String firstTab = getText(PatientResources.StringRes2.ngr_patient_allpatient).toString();


        tabNames.add(firstTab);
        String weiBiaoQian = getText(PatientResources.StringRes2.ngr_patient_followup_weibiaoqianhuanzhe).toString();
        tabNames.add(weiBiaoQian);
        checkServicePackage(Integer.parseInt(teamIdText));
        setClickableItems(new int[]{PatientResources.IdRes2.left, PatientResources.IdRes2.title, PatientResources.IdRes2.title_spinner, PatientResources.IdRes2.llsearch, PatientResources.IdRes2.ll_sellect});
    }

    /**
     * Finds the bottom bar views. The select-all checkbox shows the restored isAllSelected state.
     */
    private void initBottomViews() {
        mBottomLayout = (LinearLayout) findViewById(PatientResources.IdRes2.bottom_layout);
        mSelectCount = (TextView) findViewById(PatientResources.IdRes2.select_count);
        mSave = (TextView) findViewById(PatientResources.IdRes2.save);

        setClickableItems(new int[]{PatientResources.IdRes2.save});

        selectAllCheckBox = (CheckBox) findView(PatientResources.IdRes2.cb_chooseall);
        selectAllCheckBox.setChecked(isAllSelected);
    }

    /**
     * An empty list shows the hint view's empty state and hides the bottom bar. Either way, both
     * spinners stop and isLoadingMore is cleared so the next load-more request is allowed.
     */
    private void updateBottomState() {
        if (adapterParams.size() == 0) {
            refreshHandler.getHintView().showHint(0, null, null, null);
            mBottomLayout.setVisibility(View.GONE);
        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        isLoadingMore = false;
    }

    /**
     * Wires pull-to-refresh and load-more to loadData, then creates the adapter on the list view
     * the handler provides.
     */
    private void initRefresh() {
        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(PatientResources.IdRes2.rotate_header_list_view_frame);
        this.refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.PinnedSectionListView);
        this.refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the current tab's stored picks and select-all flag but keeps
                // its entry.
                AllSelectBean allSelectBean = allSelectMap.get(currentTabName);
                if (allSelectBean != null) {
                    allSelectBean.selectedList.clear();
                    allSelectBean.unselectedList.clear();
                    allSelectBean.isAll = false;
                    allSelectBean.labelName = currentTabName;
                    allSelectBean.type = listType;
                }
                // When no bean was stored, this maps the tab name to null. Later get checks treat
                // that the same as no entry.
                allSelectMap.put(currentTabName, allSelectBean);
                // Clearing followUpBody and both counters makes loadData case 0 start again from
                // the first scancode page.
                followUpBody = null;
                adapterParams.clear();
                followUpCount = 0;
                otherPatientCount = 0;
                patientAdapter.notifyDataSetChanged();
                refreshHandler.setHasMore(true);
                // isResetList is false because the pull header already shows progress.
                loadData(0, false);
            }
        });
        this.refreshHandler.setAutoRefresh(false);
        this.refreshHandler.setHasMore(true);
        this.refreshHandler.setLoadMoreEnabled(true);
        this.patientListView = this.refreshHandler.getListView();

        this.refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Guards against overlapping page requests. updateBottomState clears the flag when
                // a page finishes.
                if (isLoadingMore) {
                    return;
                }
                isLoadingMore = true;
                // Copies the live selection into the stored bean when one exists. The page
                // callback then sees hasAllSelect as true and restores from that bean, so the
                // current picks survive the reload.
                AllSelectBean storedBean = allSelectMap.get(currentTabName);
                if (storedBean != null) {
                    storedBean.selectedList = toPatientList(selectedPatients);
                    storedBean.unselectedList = toPatientList(unselectedPatients);
                    storedBean.isAll = isAllSelected;
                }
                // The row count includes header rows, but for the all-patients list loadData
                // ignores this offset once followUpCount is non-zero.
                loadData(adapterParams.size(), false);
            }
        });
        initAdapter();
    }

    /**
     * Index 0 is the section-header layout and index 1 the patient row layout. The adapter keeps
     * the adapterParams reference.
     */
    private void initAdapter() {
        int[] layouts = new int[]{
                PatientResources.LayoutRes.ngr_patient_item_pinner_title,
                PatientResources.LayoutRes.ngr_patient_item_select_patient_for_followup

        };
        markSameLabelPatients();
        patientAdapter = new SelectPatientsForFollowUpAdapter(adapterParams, layouts, this);
        patientListView.setAdapter(patientAdapter);
    }

    /**
     * Only in selectForLabel mode, it flags rows whose patient already carries labelName, in
     * either the name list or the RelationLabel list. Flags are only ever set here, never cleared.
     */
    private void markSameLabelPatients() {
        if (selectForLabel) {// 标记已带有该标签的患者
            for (int i = 0; i < adapterParams.size(); i++) {
                if (adapterParams.get(i).patient != null) {
                    List<String> labelNames = adapterParams.get(i).patient.getLabelNames();
                    List<RelationLabel> labels = adapterParams.get(i).patient.getLabels();
                    if (CollectionUtils.isNotEmpty(labelNames) || CollectionUtils.isNotEmpty(labels)) {
                        if (CollectionUtils.isNotEmpty(labelNames)) {
                            for (int j = 0; j < labelNames.size(); j++) {
                                // labelName comes from the intent and is null when started through
                                // startWithSelection. equals(null) is then false, so no row is
                                // flagged.
                                if (labelNames.get(j).equals(labelName)) {
                                    adapterParams.get(i).sameLable = true;
                                    break;
                                }
                            }
                        }
                        if (CollectionUtils.isNotEmpty(labels)) {
                            for (int j = 0; j < labels.size(); j++) {
                                if (labels.get(j).labelName.equals(labelName)) {
                                    adapterParams.get(i).sameLable = true;
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Handles back, search, tab title, save and select-all clicks.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.left) {
            // Leaves at once only when the current tab has no explicit picks. Otherwise a confirm
            // dialog must be accepted first.
            if (selectedPatients.size() == 0)
                super.finish();
            else {
                CustomDialog.showConfirm(this, getString(PatientResources.StringRes2.ngr_patient_followup_tuichuttishi), new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        finish();
                    }
                });
            }

        } else if (id == PatientResources.IdRes2.llsearch) {
            // The search screen gets the current list type. For label lists it also gets the label
            // name, with type fixed at 3.
            if (listType != 3) {
                Intent intent = new Intent(this, SearchPatientActivity.class);
                intent.putExtra("isGoPatientInfo", false);
                intent.putExtra("type", listType);
                intent.putExtra("needFollow", true);
                this.startActivity(intent);
            } else {
                Intent intent = new Intent(this, SearchPatientActivity.class);
                intent.putExtra("isGoPatientInfo", false);
                intent.putExtra("labelName", currentTabName);
                intent.putExtra("type", 3);
                intent.putExtra("needFollow", true);
                this.startActivity(intent);
            }
        } else if (id == PatientResources.IdRes2.title || id == PatientResources.IdRes2.title_spinner) {
            // Flips the arrow icon before the popup opens. The dismiss listener resets it to the
            // down arrow.
            isSpinnerUp = !isSpinnerUp;
            title_spinner.setImageResource(isSpinnerUp ? PatientResources.DrawableRes2.ngr_patient_shangsanjiao : PatientResources.DrawableRes2.ngr_patient_xiasanjiao);
            showLabelPopup();
        } else if (id == PatientResources.IdRes2.save) {
            // Nothing is picked in any tab, so save does nothing; updateSelectCount shows the save
            // text in the primary color in this state.
            if (totalFollowNum == 0 && selectedPatients.size() == 0 && unselectedPatients.size() == 0)
                return;
            AllSelectBean selected = new AllSelectBean();
            selected.isAll = isAllSelected;
            selected.labelName = currentTabName;
            selected.type = listType;
            selected.num = totalSelectableNum;
            selected.selectedList = toPatientList(selectedPatients);
            selected.unselectedList = toPatientList(unselectedPatients);
            // The tab's bean is kept only when it holds real picks. Example: select-all with
            // totalSelectableNum 20 and 20 exclusions, or no select-all and no picks, removes the
            // entry.
            if ((isAllSelected && unselectedPatients.size() != totalSelectableNum) || (!isAllSelected && selectedPatients.size() > 0)) {
                allSelectMap.put(currentTabName, selected);
            } else {
                allSelectMap.put(currentTabName, selected);
                allSelectMap.remove(currentTabName); //没有实际选中的患者时直接移除
            }
            // Records this tab's final count and posts the grand total. Example: totalFollowNum 25
            // with 3 exclusions stores 20 - 3 = 17 when num is 20, and posts SelectNum(22).
            if (isAllSelected) {
                allNumMap.put(currentTabName, totalSelectableNum - unselectedPatients.size());
                EventBus.getDefault().post(new SelectNum(totalFollowNum - unselectedPatients.size()));
            } else {
                allNumMap.put(currentTabName, selectedPatients.size());
                EventBus.getDefault().post(new SelectNum(totalFollowNum + selectedPatients.size()));
            }
            EventBus.getDefault().post(new SelectPatientAllEvent(allSelectMap, allNumMap));
            // Builds one request bean per stored tab, carrying its select-all flag, tab name, list
            // type and the mpiIds of explicit picks. Exclusion lists are not sent.
            if (isAddPatientForLabel) {
                //可能有多个标签带过来，循环出LableList,调接口给标签全选 -未选set状态
                List<String> labelNames = new ArrayList<>();
                List<AllSelectNeedUpBean> allSelectNeedUpBeanList = new ArrayList<>();
                for (AllSelectBean selectBean : toAllSelectList(allSelectMap)) {
                    ArrayList<Patient> selectedArray = selectBean.selectedList;
                    ArrayList<String> mpiIdList = new ArrayList<>();
                    if (selectedArray.size() > 0) {
                        for (Patient patient : selectedArray) {
                            mpiIdList.add(patient.getMpiId());
                        }
                    }
                    AllSelectNeedUpBean allSelectNeedUpBean = new AllSelectNeedUpBean();
                    allSelectNeedUpBean.allFlag = selectBean.isAll;
                    allSelectNeedUpBean.labelName = selectBean.labelName;
                    allSelectNeedUpBean.type = selectBean.type;
                    allSelectNeedUpBean.selectedList = mpiIdList;
                    allSelectNeedUpBeanList.add(allSelectNeedUpBean);
                }
                List<String> labels = new ArrayList<>();
                // Every tab's selection is applied to the single label passed in the intent.
                labels.add(labelName);
                // The call is bound to the DESTROY lifecycle event, so its callbacks stop once the
                // activity is destroyed.
                HttpClient.getInstance().create(PatientHttpApi.class).batchSaveLabelFullSupportMoreAll(teamIdText, labels, allSelectNeedUpBeanList).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new ResponseObserver<String>() {
                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                                ToastUtil.show("保存失败", Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                LoadingDialog.dismiss();
                                EventBus.getDefault().post(new PatientListNewActivity.TagNameEvent());
                                if (isAllSelected) {
                                    EventBus.getDefault().post(new SelectNum(totalFollowNum - unselectedPatients.size()));
                                } else {
                                    EventBus.getDefault().post(new SelectNum(totalFollowNum + selectedPatients.size()));
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // The screen closes only when the reply's code field is
                                    // "success". Otherwise the reply's msg is shown and the user
                                    // stays on the screen.
                                    if (jsonObject.getString("code").equals("success")) {
                                        finish();
                                    } else {

                                        ToastUtil.show(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            } else {
                // Outside add-to-label mode the posted events are the only output, and the screen
                // closes at once.
                finish();
            }

        } else if (id == PatientResources.IdRes2.ll_sellect) {
            // Select-all is refused on the service-package tab, which also has no count request in
            // loadFirstPage.
            if(listType == 4){
                ToastUtil.show("服务包患者暂不支持全选", Toast.LENGTH_SHORT);
                return;
            }
            // With no rows loaded, select-all cannot be turned on and the checkbox is forced off.
            if (!CollectionUtils.isNotEmpty(adapterParams)) {
                selectAllCheckBox.setChecked(false);
                return;
            }
            // Toggling drops every explicit pick and exclusion in both directions. totalFollowNum
            // gains or loses the whole selectable total, not just the loaded rows.
            isAllSelected = !isAllSelected;
            selectAllCheckBox.setChecked(isAllSelected);
            int patientCountNum = adapterParams.size();
            selectedPatients.clear();
            if (isAllSelected) {
                totalFollowNum += totalSelectableNum;
                for (int i = 0; i < patientCountNum; i++) {
                    SelectPatientsForFollowUpAdapter.AdapterParam item = adapterParams.get(i);
                    Patient patient = item.patient;
                    // Patients with an unfinished follow-up are left unticked on screen, but they
                    // are still inside totalSelectableNum.
                    if (patient != null && !patient.haveUnfinishedFollow)
                        item.selected = true;
                }
                unselectedPatients.clear();
                selectedPatients.clear();
            } else {
                totalFollowNum -= totalSelectableNum;
                for (int i = 0; i < adapterParams.size(); i++) {
                    SelectPatientsForFollowUpAdapter.AdapterParam item = adapterParams.get(i);
                    if (item.patient != null)
                        item.selected = false;
                }
                unselectedPatients.clear();
                selectedPatients.clear();
            }
            updateSelectCount();
            if (patientAdapter != null) {
                markSameLabelPatients();
                patientAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示标签选择的popup
     */
    private void showLabelPopup() {
        // A new popup is built on each open, so it always lists the current tabNames, including
        // labels that arrived late.
        labelPopup = new LabelPopupWindow(this);

        labelPopup.show(titleView, tabNames, new LabelPopupWindow.OnLabelSelectedListener() {
            @Override
            public void onLabelSelected(int position, String label) {
                //准备切换popup。存上前一个的已选和未选list

                if (isAllSelected)
                    allNumMap.put(currentTabName, totalSelectableNum - unselectedPatients.size());
                else
                    allNumMap.put(currentTabName, selectedPatients.size());
                AllSelectBean selected = new AllSelectBean();
                selected.isAll = isAllSelected;
                selected.labelName = currentTabName;
                selected.type = listType;
                selected.num = totalSelectableNum;
                selected.selectedList = toPatientList(selectedPatients);
                selected.unselectedList = toPatientList(unselectedPatients);
                if ((isAllSelected && unselectedPatients.size() != totalSelectableNum) || (!isAllSelected && selectedPatients.size() > 0)) {
                    allSelectMap.put(currentTabName, selected);
                } else {
                    allSelectMap.put(currentTabName, selected);
                    allSelectMap.remove(currentTabName); //没有实际选中的患者时直接移除
                }
                popupSelectedIndex = position;
                title_spinner.setImageResource(isSpinnerUp ? PatientResources.DrawableRes2.ngr_patient_shangsanjiao : PatientResources.DrawableRes2.ngr_patient_xiasanjiao);
                // Maps popup positions to list types: 0 is all (type 0), 1 is unlabeled (type 2),
                // 2 is service package (type 4) when present, and every other position is a label
                // (type 3) named by tabNames.get(position).
                switch (position) {
                    case 0:
                        listType = 0;
                        // currentTabName must be set before sumOtherNums and switchList run,
                        // because both look up the tab by that name.
                        currentTabName = getString(PatientResources.StringRes2.ngr_patient_allpatient);
                        titleView.setText(currentTabName);
                        // Sums the counts of every tab except the new one. switchList then adds
                        // the new tab's stored num back when it was all-selected.
                        totalFollowNum = sumOtherNums(allNumMap);
                        switchList();
                        loadData(0, true);
                        break;
                    case 1:
                        listType = 2;
                        currentTabName = getString(PatientResources.StringRes2.ngr_patient_followup_weibiaoqianhuanzhe);
                        titleView.setText(currentTabName);
                        totalFollowNum = sumOtherNums(allNumMap);
                        switchList();
                        loadData(0, true);
                        break;
                    // Without a service package, position 2 falls through to the default case, so
                    // it becomes the first label tab.
                    case 2:
                        if (hasServicePackage) {
                            listType = 4;
                            currentTabName = "服务包患者";
                            titleView.setText(currentTabName);
                            totalFollowNum = sumOtherNums(allNumMap);
                            switchList();
                            loadData(0, true);
                            break;
                        }
                    default:
                        listType = 3;
                        currentTabName = tabNames.get(position);
                        totalFollowNum = sumOtherNums(allNumMap);
                        titleView.setText(currentTabName);
                        switchList();
                        loadData(0, true);
                        break;
                }

            }
        }
                , popupSelectedIndex);

        // Closing the popup in any way resets the arrow and the open flag.
        labelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                title_spinner.setImageResource(PatientResources.DrawableRes2.ngr_patient_xiasanjiao);
                isSpinnerUp = false;

            }
        });
    }


    /**
     * Adds up per-tab counts, skipping currentTabName. Example: {A:5, B:12} with current tab B
     * returns 5. A null or empty map returns 0.
     */
    private int sumOtherNums(HashMap<String, Integer> allNumMap) {
        if (allNumMap == null || allNumMap.isEmpty())
            return 0;
        else {
            int i = 0;
            for (Map.Entry<String, Integer> stringIntegerEntry : allNumMap.entrySet()) {
                if (!stringIntegerEntry.getKey().equals(currentTabName))
                    i = i + stringIntegerEntry.getValue();
            }
            return i;
        }
    }

    /**
     * Adds up every per-tab count. A null or empty map returns 0.
     */
    private int sumAllNums(HashMap<String, Integer> allNumMap) {
        if (allNumMap == null || allNumMap.isEmpty())
            return 0;
        else {
            int i = 0;
            for (Map.Entry<String, Integer> stringIntegerEntry : allNumMap.entrySet()) {
                i = i + stringIntegerEntry.getValue();
            }
            return i;
        }
    }

    /**
     * 切换list
     */
    private void switchList() {
        // Clears the rows, then requests the selectable total using the listType the popup has
        // just set.
        adapterParams.clear();
        loadFirstPage();
        selectedPatients.clear();
        if (patientAdapter != null) {
            markSameLabelPatients();
            patientAdapter.notifyDataSetChanged();
        }
        followUpCount = 0;
        otherPatientCount = 0;
        selectedPatients.clear();
        unselectedPatients.clear();
        isAllSelected = false;
        // Restores the new tab's saved state when it exists. The full stored num is added back for
        // select-all, and updateSelectCount then subtracts the exclusions.
        if (allSelectMap.get(currentTabName) != null) {
            selectedPatients = toLinkedPatientMap(allSelectMap.get(currentTabName).selectedList);
            unselectedPatients = toPatientMap(allSelectMap.get(currentTabName).unselectedList);
            isAllSelected = allSelectMap.get(currentTabName).isAll;
            if (isAllSelected)
                totalFollowNum += allSelectMap.get(currentTabName).num;
            // The stored type replaces the one the popup chose, so a saved tab keeps the list type
            // it was saved with.
            listType = allSelectMap.get(currentTabName).type;
            labelNameValue = allSelectMap.get(currentTabName).labelName;
        }
        // Keeps the checkbox and count text in step with the restored or cleared state before the
        // first page arrives.
        selectAllCheckBox.setChecked(isAllSelected);
        updateSelectCount();
    }

    /**
     * 通过选择条目回调选择状态以及更新选择数目
     */
    public void onEventMainThread(Patient patient) {
        // Receives a Patient posted on EventBus, called on the main thread. A patient with an
        // unfinished follow-up is rejected with a toast.
        if (patient.haveUnfinishedFollow) {
            ToastUtil.show(PatientResources.StringRes2.ngr_patient_followup_yijingtianjiasuifang, Config.shortDelay);
            return;
        }
        int size = selectedPatients.size();
        // A patient already picked, matched by mpiId, is rejected with a toast, so no pick is
        // counted twice.
        if (!selectedPatients.isEmpty() && selectedPatients.get(patient.getMpiId()) != null) {
            ToastUtil.show(PatientResources.StringRes2.ngr_patient_followup_yijingtianjiahuanzhe, Config.shortDelay);
            return;
        }
        selectedPatients.put(patient.getMpiId(), patient);
        updateSelectCount();
        // Passing false skips the stored-bean restore, so the pick just added is kept and
        // re-applied to the loaded rows.
        syncSelectionState(false);
        markSameLabelPatients();
        patientAdapter.notifyDataSetChanged();
    }

    /**
     * 请求扫码患者
     *
     * @param firstPageFlag
     * @param offset
     * @param isResetList
     */
    private void loadScancodePatients(int firstPageFlag, int offset, boolean isResetList) {
        // Requests a page of ten from the all-patients list. The flag chooses the scancode or the
        // "other" section as loadData decides, and offset counts rows already received in that
        // phase.
        FindAllPatientsAction myAction = new FindAllPatientsAction(this, Integer.parseInt(teamIdText), firstPageFlag, offset, 10);
        myAction.setFailCallback(failCallback);
        myAction.setSuccessListener(scancodeCallback);
        myAction.execute();
        // The loading hint covers the list only for a fresh list, not for load-more or
        // pull-to-refresh.
        if (isResetList) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 获取签约患者
     *
     * @param offset
     * @param isResetList
     */
    private void loadSignedPatients(int offset, boolean isResetList) {
        // Requests the signed-patient page at the given offset. Results arrive in
        // signedPatientCallback.
        FindSignPatientsAction action = new FindSignPatientsAction(this, Integer.parseInt(teamIdText), offset);
        action.setFailCallback(failCallback);
        action.setSuccessListener(signedPatientCallback);
        action.load();
        if (isResetList) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 获取未添加标签患者
     *
     * @param offset
     * @param isResetList
     */
    private void loadNotAddLabelPatients(int offset, boolean isResetList) {
        // Requests a page of ten for the unlabeled tab. Results arrive in notAddLabelCallback.
        FindScancodePatientsAction action = new FindScancodePatientsAction(this, Integer.parseInt(teamIdText), offset, 10);
        action.setFailCallback(failCallback);
        action.setSuccessListener(notAddLabelCallback);
        action.load();
        if (isResetList) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 只负责更新已选数目
     */
    public void updateSelectCount() {
        // The shown total is totalFollowNum minus exclusions in select-all mode, otherwise plus
        // picks. Example: totalFollowNum 25 with 3 exclusions shows 22; 25 with 4 picks shows 29.
        String countViewText;
        if(isAllSelected)
            countViewText = getString(PatientResources.StringRes2.ngr_patient_followup_gongjiren, totalFollowNum - unselectedPatients.size());
        else
            countViewText = getString(PatientResources.StringRes2.ngr_patient_followup_gongjiren, totalFollowNum + selectedPatients.size());
        // The save text uses the primary color when nothing is picked anywhere and blue otherwise,
        // matching the early return in the save branch.
        if (totalFollowNum == 0 && selectedPatients.size() == 0 && unselectedPatients.size() == 0) {
            mSave.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorPrimary));
        } else {
            mSave.setTextColor(getResources().getColor(PatientResources.Color2.textColorBlue));
        }
        mSelectCount.setText(countViewText);
    }

    /**
     * 加载标签列表
     */
    private void loadLabels() {
        // Requests the label list for the team or doctor. labelsCallback appends the labels to
        // tabNames.
        RelationLabelLoader action = new RelationLabelLoader(this, teamIdText);
        action.setFailCallback(failCallback);
        action.setSuccessListener(labelsCallback);
        action.load();
    }

    // 查询当前列表可选患者总数
    private void loadFirstPage() {
        // Requests the number of selectable patients for the current list type, with failures
        // ignored. listType 4 sends no request, so totalSelectableNum keeps its previous value.
        boolean isTeam = teamId != 0;
        if (listType == 0) {
            // For all patients, the loader is also told whether the id is a team id (teamId
            // non-zero) or the doctor's own id.
            PatientNumLoader numAction = new PatientNumLoader(this, Integer.parseInt(teamIdText), 0, isTeam);
            numAction.setFailCallback(emptyFailCallback);
            numAction.setSuccessListener(countCallback);
            numAction.load();
        } else if (listType == 1) {
            SignPatientNumLoader signNumAction = new SignPatientNumLoader(this, Integer.parseInt(teamIdText), 0);
            signNumAction.setFailCallback(emptyFailCallback);
            signNumAction.setSuccessListener(countCallback);
            signNumAction.load();
        } else if (listType == 2) {
            FindSignedPatientsAction notAddLabelAction = new FindSignedPatientsAction(this, Integer.parseInt(teamIdText), 0);
            notAddLabelAction.setFailCallback(emptyFailCallback);
            notAddLabelAction.setSuccessListener(countCallback);
            notAddLabelAction.execute();
        } else if (listType == 3) {
            PatientNumByLabelLoader byLabelAction = new PatientNumByLabelLoader(this, Integer.parseInt(teamIdText), 0, currentTabName);
            byLabelAction.setFailCallback(emptyFailCallback);
            byLabelAction.setSuccessListener(countCallback);
            byLabelAction.load();
        }
    }

    /**
     * 获取当前标签下的患者
     *
     * @param offset
     * @param isResetList
     */
    private void loadPatientsByLabel(int offset, boolean isResetList) {
        // The label is read from currentTabName, so it must be set before loadData runs.
        FindPatientsByLabelAction action = new FindPatientsByLabelAction(this, Integer.parseInt(teamIdText), currentTabName, offset);
        // Results arrive in labelPatientsCallback, which adds flat rows and stops paging on an
        // empty page.
        action.setFailCallback(failCallback);
        action.setSuccessListener(labelPatientsCallback);
        action.load();
        if (isResetList) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * When hasAllSelect is true and the tab has a stored bean, it first reloads picks, exclusions,
     * mode, type and label name from that bean. It then ticks every patient row: in select-all
     * mode, every row except exclusions; otherwise, only the explicit picks. Example: select-all
     * with exclusion X ticks every loaded row except X.
     */
    private void syncSelectionState(boolean hasAllSelect) {
        if (allSelectMap.get(currentTabName) != null && hasAllSelect) {
            selectedPatients = toLinkedPatientMap(allSelectMap.get(currentTabName).selectedList);
            unselectedPatients = toPatientMap(allSelectMap.get(currentTabName).unselectedList);
            isAllSelected = allSelectMap.get(currentTabName).isAll;
            // listType is taken from the stored bean, so the next loadData follows the saved tab's
            // list type.
            listType = allSelectMap.get(currentTabName).type;
            labelNameValue = allSelectMap.get(currentTabName).labelName;
            updateSelectCount();
        }
        if (isAllSelected) {
            int patientCountNum = adapterParams.size();
            for (int i = 0; i < patientCountNum; i++) {
                SelectPatientsForFollowUpAdapter.AdapterParam item = adapterParams.get(i);
                if (item.patient != null) {
                    String mpiId = item.patient.getMpiId();
                    Patient unSelectedItem = unselectedPatients.get(mpiId);
                    if (unSelectedItem != null) {
                        item.selected = false;
                    } else {
                        item.selected = true;
                    }
                }
            }
        } else {
            int patientCountNum = adapterParams.size();
            for (int i = 0; i < patientCountNum; i++) {
                SelectPatientsForFollowUpAdapter.AdapterParam item = adapterParams.get(i);
                if (item.patient != null) {
                    String mpiId = item.patient.getMpiId();
                    Patient selectedItem = selectedPatients.get(mpiId);
                    if (selectedItem != null) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                }
            }
        }

    }

}
