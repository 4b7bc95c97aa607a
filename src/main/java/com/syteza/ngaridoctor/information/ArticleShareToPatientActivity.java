/*
 * Lets a doctor pick the patients an article will be shared with, browsing them in one of several
 * views: all patients, signed patients, unlabeled patients, a custom label, or service-package
 * patients. Each view is loaded page by page by a request that loadPage chooses from patientType.
 * Its success listener appends AdapterParam rows, and syncSelectionState then marks each row's
 * checkbox from the current picks. The current view's picks live in selectedPatients, or while
 * selectAll is on, in the exclusion map unselectedPatients; on each view switch they are saved as
 * an AllSelectBean in allSelectMap with a count in allNumMap, and the new view's saved bean is
 * restored. totalSelectCount holds the other views' selections, and updateSelectionUi adds the
 * current view's live picks for the bottom bar. Save snapshots the current view, posts
 * SelectPatientAllEvent and SelectNum on EventBus, opens ArticleShareSettingActivity and finishes.
 */
package com.syteza.ngaridoctor.information;

import com.syteza.ngaridoctor.res.AppResources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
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
import com.syteza.ngaridoctor.action.DoctorPatientListRequest;
import com.syteza.ngaridoctor.action.FindAllPatientsAction;
import com.syteza.ngaridoctor.action.FindScancodePatientsAction;
import com.syteza.ngaridoctor.action.FindSignedPatientsAction;
import com.syteza.ngaridoctor.action.FindPatientsByLabelAction;
import com.syteza.ngaridoctor.action.FindSignPatientsAction;
import com.syteza.ngaridoctor.action.PatientNumLoader;
import com.syteza.ngaridoctor.action.PatientNumByLabelLoader;
import com.syteza.ngaridoctor.action.SignPatientNumLoader;
import com.syteza.ngaridoctor.action.RelationLabelLoader;
import com.syteza.ngaridoctor.event.SelectNum;
import com.syteza.ngaridoctor.event.SelectPatientAllEvent;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.FindAllConcernedPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindNotAddLabelPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindSignPatientByDoctorIdWithPageResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleShareToPatientAdapter;
import com.syteza.ngaridoctor.information.adapter.ArticleShareToPatientAdapter.AdapterParam;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.popup.LabelPopupWindow;
import com.syteza.ngaridoctor.popup.LabelPopupWindow.OnLabelSelectedListener;
import com.syteza.ngaridoctor.res.AppResources.ColorRes;
import com.syteza.ngaridoctor.res.AppResources.DrawableRes;
import com.syteza.ngaridoctor.res.AppResources.IdRes;
import com.syteza.ngaridoctor.res.AppResources.LayoutRes;
import com.syteza.ngaridoctor.res.AppResources.StringRes;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.prefs.DoctorTagStore;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.Labels;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章分享到具体患者
 */
public class ArticleShareToPatientActivity extends SysFragmentActivity {

    /**
     * Switched between the checked and unchecked drawables by updateSelectionUi and by the
     * select-all click, so it always mirrors selectAll.
     */
    private ImageView selectAllIcon;// 全选图标
    /**
     * Arrow beside the title: the up indicator while popupShowing is true, the down indicator
     * otherwise; the popup's dismiss listener resets it to down.
     */
    private ImageView titleSpinner;
    /**
     * Shows the running total computed in updateSelectionUi; a click on it is handled exactly like
     * a click on the select-all icon.
     */
    private TextView selectCountView;
    /**
     * Greyed and made unclickable by updateSelectionUi when no view has any selection, and blue
     * and clickable otherwise.
     */
    private TextView saveButton;

    /**
     * Wrapped by refreshHandler in initRefreshList; the list view itself is taken from the handler
     * rather than from the layout.
     */
    private PtrClassicFrameLayout refreshLayout;
    private PinnedSectionListView listView;
    /**
     * Hidden by onLoadFinished and failListener whenever adapterParams is empty, so the select-all
     * and save controls are only visible when there are rows.
     */
    private LinearLayout bottomLayout;

    private TextView titleView;// 标题
    /**
     * Drives load-more (pull-to-refresh is turned off at setup) and owns the hint view that shows
     * the loading and empty states.
     */
    private RefreshHandler refreshHandler;
    /**
     * Built over the adapterParams list itself, so every change to that list must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private ArticleShareToPatientAdapter adapter;
    /**
     * When true, every patient of the current view counts as selected except those in
     * unselectedPatients; when false, only the patients in selectedPatients count.
     */
    private boolean selectAll = false;
    private boolean selectAllFlag;
    /**
     * Filled by labelListListener with one entry per custom label, holding its name and patient
     * count.
     */
    private ArrayList<Labels> labels = new ArrayList<Labels>();
    /**
     * Entries of the label popup in position order: all patients at 0, unlabeled patients at 1,
     * then the service-package entry if the server reported one, then the custom label names from
     * labelListListener. onLabelSelected maps positions to types through this order.
     */
    private ArrayList<String> labelNames = new ArrayList<String>();
    /**
     * A new popup is created on each showLabelPopup call; this field only keeps the latest one.
     */
    private LabelPopupWindow labelPopup;

    /**
     * Chooses the request used by loadPage and by loadPatientsByType. The popup maps position 1 to
     * type 2; it never sets type 1, which can only come from a restored AllSelectBean.
     */
    private int patientType = 0;// 查看类型：0-全部;1-签约/关爱患者；2-未标签患者；3-自定义标签；4-服务包患者

    /**
     * 分享内容
     */
    private String articleContent = "";
    /**
     * 患者总人数
     */
    private int totalNum = 0;

    /**
     * Rows of the list. Rows with a null patient are section headers tagged "scancode" or "other",
     * and every selection loop skips them.
     */
    private ArrayList<AdapterParam> adapterParams = new ArrayList<AdapterParam>();

    /**
     * Explicit picks for the current view while selectAll is false, keyed by mpiId. The
     * LinkedHashMap keeps pick order, which patientMapToList carries into the saved bean.
     */
    public LinkedHashMap<String/* mpiId */, Patient> selectedPatients = new LinkedHashMap<String, eh.entity.mpi.Patient>();

    /**
     * Exclusions for the current view while selectAll is true, keyed by mpiId; refreshSelection
     * rebuilds it from the unchecked loaded rows.
     */
    public HashMap<String/* mpiId */, Patient> unselectedPatients = new HashMap<String, eh.entity.mpi.Patient>();

    /**
     * Read from the intent and handed on unchanged to ArticleShareSettingActivity on save.
     */
    private GetArticleDetailResponse article;
    /**
     * Team id from the intent, 0 when absent. Zero means the logged-in doctor's own id is used for
     * the requests.
     */
    private int teamId;
    /**
     * 请求时实际使用的团队或医生ID
     */
    private int resolvedTeamId;
    /**
     * 已选择的所有列表
     */
    public HashMap<String/* 标签名或全部 */, AllSelectBean> allSelectMap = new HashMap<String, AllSelectBean>();
    /**
     * 已选择列表对应的数量
     */
    public HashMap<String, Integer> allNumMap = new HashMap<String, Integer>();
    /**
     * 已选择的总数
     */
    private int totalSelectCount;
    /**
     * 当前标签名
     */
    private String currentLabel;

    /**
     * Puts the saved selections, counts, article, content and team id into the intent under the
     * keys that readIntentExtras reads back. Both maps travel as Serializable extras.
     */
    public static void startWithSelection(Context context, HashMap<String, AllSelectBean> listMap, HashMap<String, Integer> numMap, GetArticleDetailResponse article, String content, int teamId) {
        Intent intent = new Intent(context, ArticleShareToPatientActivity.class);
        intent.putExtra("mAllSelectList", listMap);
        intent.putExtra("allNumMap", numMap);
        intent.putExtra("article", article);
        intent.putExtra("content", content);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    /**
     * Passes only the saved selections and the article. readIntentExtras then creates an empty
     * count map, teamId reads as 0 so the doctor's own id is used, and articleContent ends up null
     * because getStringExtra returns null for a missing key.
     */
    public static void launchWithoutCounts(Context context, HashMap<String, AllSelectBean> listMap, GetArticleDetailResponse article) {
        Intent intent = new Intent(context, ArticleShareToPatientActivity.class);
        intent.putExtra("mAllSelectList", listMap);
        intent.putExtra("article", article);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: readIntentExtras sets patientType and currentLabel, which initTitle
        // reads; initRefreshList creates refreshHandler and the adapter, which loadPage and its
        // listeners use; initBottomBar finds the bottom views that updateSelectionUi and
        // onLoadFinished touch.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.ngr_article_activity_articleshare_topatient);
        readIntentExtras();
        initTitle();
        initRefreshList();
        // First page with structUpdate true, so the loading hint is shown for the list-based
        // views.
        loadPage(0, true);
        initBottomBar();
        // Registers the activity so that Patient events reach onEventMainThread; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    
        // Without this unregister, EventBus would keep a reference to the destroyed activity and
        // still deliver Patient events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set by resetPaging. The next response that appends rows clears adapterParams first and then
     * resets this flag, so a reload replaces the list instead of appending to it.
     */
    boolean reloadPending;
    /**
     * Paging cursor. loadPage adds 10 after each request for types 0 to 3, and failListener
     * subtracts 10 again. For type 0 the first response with "other" rows overwrites it with that
     * row count.
     */
    public int pageOffset;

    /**
     * 重置分页状态
     */
    private void resetPaging() {
        // Returns paging to its start: offset 0 and pageState 1. Load-more stays off until a
        // response with rows turns it back on.
        reloadPending = true;
        pageOffset = 0;
        pageState = 1;
        refreshHandler.setLoadMoreEnabled(false);
    }

    /**
     * 读取传进来的数据
     */
    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing or empty list extra yields an empty map, because both helpers return a new
        // empty map in that case.
        selectedPatients = patientListToLinkedMap((ArrayList<Patient>) intent.getSerializableExtra("existPatients"));
        unselectedPatients = patientListToHashMap((ArrayList<Patient>) intent.getSerializableExtra("unSelectedPatients"));
        // Can be null when the caller passed no map. allSelectKeys tolerates null, and the field
        // is replaced with an empty map only further down.
        allSelectMap = (HashMap<String, AllSelectBean>) intent.getSerializableExtra("mAllSelectList");
        allNumMap = (HashMap<String, Integer>) intent.getSerializableExtra("allNumMap");
        teamId = intent.getIntExtra("teamId", 0);
        if (teamId != 0) {
            resolvedTeamId = teamId;
        } else {
            // Falls back to the logged-in doctor's id; Integer.parseInt throws
            // NumberFormatException if that string is not numeric.
            resolvedTeamId = Integer.parseInt(AppSession.doctorId);
        }
        if (allNumMap == null) {
            allNumMap = new HashMap<>();
        }
        // Uses the last key in HashMap iteration order, which is not the order in which the views
        // were saved.
        if (allSelectKeys(allSelectMap).size() > 0) {
            currentLabel = allSelectKeys(allSelectMap).get(allSelectKeys(allSelectMap).size() - 1);
        }
        // When a view was restored, its saved bean replaces the picks, the select-all state, the
        // view type and the total count.
        if (!StringUtils.isEmpty(currentLabel)) {
            selectedPatients = patientListToLinkedMap(allSelectMap.get(currentLabel).selectedList);
            unselectedPatients = patientListToHashMap(allSelectMap.get(currentLabel).unselectedList);
            selectAll = allSelectMap.get(currentLabel).isAll;
            patientType = allSelectMap.get(currentLabel).type;
            totalNum = allSelectMap.get(currentLabel).num;
            // The bean's labelName becomes currentLabel, so later lookups use the bean's own name
            // even if it differs from the map key it was stored under.
            currentLabel = allSelectMap.get(currentLabel).labelName;
        }
        // No counts were passed, so the restored view is counted alone. A bean with num 40 and
        // isAll true gives allNumMap {label: 40} and totalSelectCount 40; with isAll false, the
        // count is 0.
        if (allNumMap.size() == 0 && !StringUtils.isEmpty(currentLabel)) {
            if (selectAll) {
                allNumMap.put(currentLabel, totalNum);
            } else {
                allNumMap.put(currentLabel, 0);
            }
            totalSelectCount = sumNums(allNumMap);
        } else {
            // Counts were passed, so the restored view's own entry is left out, because
            // updateSelectionUi adds the live picks for it. With {A: 5, B: 3}, current label B and
            // no select-all, the base is 5; with select-all and totalNum 30, it is 35.
            totalSelectCount = sumNumsExceptCurrent(allNumMap);
            if (selectAll)
                totalSelectCount = totalSelectCount + totalNum;

        }
        // Replaced only after the keys were read above; every later method calls get and put on
        // this map without a null check.
        if (allSelectMap == null) {
            allSelectMap = new HashMap<>();
        }
        // Stays null when the activity was started by launchWithoutCounts, which passes no
        // content.
        articleContent = intent.getStringExtra("content");
        article = (GetArticleDetailResponse) intent.getSerializableExtra("article");
        Log.i("mSelectedPatients1", selectedPatients.size() + "");
    }

    /**
     * Keys each patient by mpiId; for two patients with the same mpiId the later one wins. A null
     * or empty list returns a new empty map.
     */
    HashMap<String, Patient> patientListToHashMap(ArrayList<Patient> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            HashMap<String, Patient> map = new HashMap<>();
            for (Patient p : list) {
                map.put(p.getMpiId(), p);
            }
            return map;
        }
        return new HashMap<>();
    }

    /**
     * Same as patientListToHashMap, but the map keeps the list order.
     */
    LinkedHashMap<String, Patient> patientListToLinkedMap(ArrayList<Patient> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            LinkedHashMap<String, Patient> map = new LinkedHashMap<>();
            for (Patient p : list) {
                map.put(p.getMpiId(), p);
            }
            return map;
        }
        return new LinkedHashMap<>();
    }

    /**
     * Set from the server flag in subscribeServicePackageFlag. It decides whether popup position 2
     * is the service-package view or the first custom label.
     */
    private boolean hasServicePackagePatients;

    /**
     * 订阅是否有服务包患者，若有该条目将会新增
     */
    private void subscribeServicePackageFlag(int doctorId) {
        // Asks the server whether this doctor or team has service-package patients; the custom
        // label list is loaded only after this request ends, on success or on error.
        HttpClient.getInstance().create(LoginService.class).showServicePack(doctorId).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {

            @Override
            public void onNext(@NonNull Object t) {
                // The value is cast straight to Boolean; any other type would throw
                // ClassCastException inside onNext.
                handleResult((Boolean) t);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure the custom labels are still loaded, so the popup lists them, but
                // without a service-package entry.
                loadLabelList();
            }

            public void handleResult(@NonNull Boolean flag) {
                hasServicePackagePatients = flag;
                if (hasServicePackagePatients) {
                    // Added before loadLabelList is called, so this entry always takes position 2,
                    // right after the two fixed entries and before any custom label.
                    labelNames.add("服务包患者");
                }
                // The label list is requested after the service-package check. onError requests it
                // too, without the service-package entry.
                loadLabelList();
            }
        });
    }

    /**
     * Copies the map values in its iteration order, so a LinkedHashMap keeps the pick order; null
     * or empty yields a new empty list.
     */
    ArrayList<Patient> patientMapToList(Map<String, Patient> map) {
        if (map == null || map.isEmpty()) {
            return new ArrayList<Patient>();
        }
        ArrayList<Patient> list = new ArrayList<Patient>();
        Set<Map.Entry<String, Patient>> set = map.entrySet();
        for (Map.Entry<String, Patient> entry : set) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Returns the keys in the map's iteration order; null or empty yields an empty list.
     */
    ArrayList<String> allSelectKeys(Map<String, AllSelectBean> map) {
        if (map == null || map.isEmpty()) {
            return new ArrayList<String>();
        }
        ArrayList<String> list = new ArrayList<String>();
        Set<Map.Entry<String, AllSelectBean>> set = map.entrySet();
        for (Map.Entry<String, AllSelectBean> entry : set) {
            list.add(entry.getKey());
        }
        return list;
    }

    /**
     * 累加除currentlabel的数据
     * @param map
     * @return
     */
    private int sumNumsExceptCurrent(HashMap<String, Integer> map) {
        // Used after a view switch: the new view's own count is left out because its live picks
        // are added separately. With {全部: 10, X: 4} and currentLabel X, the result is 10. A null
        // currentLabel matches no key, so every value is summed.
        if (map == null || map.isEmpty()) {
            return 0;
        }
        int sum = 0;
        Set<Map.Entry<String, Integer>> set = map.entrySet();
        for (Map.Entry<String, Integer> entry : set) {
            if (!entry.getKey().equals(currentLabel))
                sum = sum + entry.getValue();
        }
        return sum;
    }

    /**
     * 累加map中的数据
     * @param map
     * @return
     */
    private int sumNums(HashMap<String, Integer> map) {
        // Sums every stored count; used only when readIntentExtras builds the first total.
        if (map == null || map.isEmpty()) {
            return 0;
        }
        int sum = 0;
        Set<Map.Entry<String, Integer>> set = map.entrySet();
        for (Map.Entry<String, Integer> entry : set) {
            sum = sum + entry.getValue();
        }
        return sum;
    }

    /**
     * Requests the total patient count of the current view; countListener stores it in totalNum.
     * Type 4 sends no request, so totalNum keeps the previous view's value.
     */
    private void loadPatientsByType() {
        // Same fallback as resolvedTeamId: the intent's team id, or the doctor's own id when it is
        // 0.
        int tempTeamId;
        if (teamId != 0)
            tempTeamId = teamId;
        else
            tempTeamId = Integer.parseInt(AppSession.doctorId);
        if (patientType == 0) {
            PatientNumLoader loader = new PatientNumLoader(this, tempTeamId, 0);
            loader.setFailCallback(silentFailListener);
            loader.setSuccessListener(countListener);
            loader.load();
        } else if (patientType == 1) {
            SignPatientNumLoader loader = new SignPatientNumLoader(this, tempTeamId, 0);
            loader.setFailCallback(silentFailListener);
            loader.setSuccessListener(countListener);
            loader.load();
        } else if (patientType == 2) {
            FindSignedPatientsAction loader = new FindSignedPatientsAction(this, tempTeamId, 0);
            loader.setFailCallback(silentFailListener);
            loader.setSuccessListener(countListener);
            loader.load();
        } else if (patientType == 3) {
            // Passes pageOffset, which is 0 here when the caller is switchLabel, because
            // resetPaging runs first there.
            PatientNumByLabelLoader loader = new PatientNumByLabelLoader(this, tempTeamId, pageOffset, currentLabel);
            loader.setFailCallback(silentFailListener);
            loader.setSuccessListener(countListener);
            loader.load();
        }
    }

    /**
     * 我的患者数量
     */
    private com.android.sys.action.ActionCallbacks.RequestSuccessListener countListener = new com.android.sys.action.ActionCallbacks.RequestSuccessListener() {
                                                                                          @Override
                                                                                          public void processSuccess(ResponseInfo<String> response) {
                                                                                              // A raw substring check on the response text decides
                                                                                              // success before any parsing; other responses leave
                                                                                              // totalNum unchanged.
                                                                                              if (response.result.indexOf("\"code\":200") != -1) {
                                                                                                  JSONObject object;
                                                                                                  try {
                                                                                                      object = new JSONObject(response.result);
                                                                                                      LogUtils.e(response.result);
                                                                                                      // The body must be a bare integer; otherwise a
                                                                                                      // JSONException is printed and totalNum keeps its
                                                                                                      // old value.
                                                                                                      totalNum = object.getInt("body");
                                                                                                      // totalNum is what select-all adds to the total, so
                                                                                                      // the bottom bar is refreshed as soon as it changes.
                                                                                                      updateSelectionUi();
                                                                                                  } catch (JSONException e) {
                                                                                                      e.printStackTrace();
                                                                                                  }
                                                                                              }
                                                                                          }
                                                                                      };

    /***
     * 底部计算显示选择总量
     */
    private void updateSelectionUi() {
        // Shown total = selections of the other views plus the current view's live picks. Under
        // select-all with base 12 (5 from other views + 7 here) and 2 exclusions it shows 10;
        // without select-all, base 5 with 3 picks shows 8.
        String selectAllText;
        if (selectAll) {
            selectAllIcon.setImageResource(DrawableRes.ngr_article_xuanzhong);
            selectAllText = getString(StringRes.ngr_article_information_selectall, "" + (totalSelectCount - unselectedPatients.size()));
        } else {
            selectAllIcon.setImageResource(DrawableRes.ngr_article_weixuan2);
            selectAllText = getString(StringRes.ngr_article_information_selectall, "" + (totalSelectCount + selectedPatients.size()));
        }
        // Save is enabled as soon as any view has a count or the current view has picks or
        // exclusions.
        if (totalSelectCount == 0 && selectedPatients.size() == 0 && unselectedPatients.size() == 0) {
            saveButton.setTextColor(getResources().getColor(ColorRes.ngr_textColorPrimary));
            saveButton.setClickable(false);
        } else {
            saveButton.setTextColor(getResources().getColor(ColorRes.textColorBlue));
            saveButton.setClickable(true);
        }
        selectCountView.setText(selectAllText);
    }

    /**
     * 按当前类型加载患者列表
     * @param mark 分页参数
     * @param structUpdate 是否显示加载状态
     */
    private void loadPage(final int mark, boolean structUpdate) {
        // Must come before the switch: loadLabelPatients reads the label name back from this text
        // view.
        titleView.setText(currentLabel);
        switch (patientType) {
        case 0:
            // The "all" view pages with the pageState and pageOffset fields and ignores mark.
            loadConcernedPatients(pageState, pageOffset, structUpdate);
            break;
        case 1:
            loadSignPatients(mark, structUpdate);
            break;
        case 2:
            loadUnlabeledPatients(mark, structUpdate);
            break;
        case 3:
            loadLabelPatients(mark, structUpdate);
            break;
        case 4:
            loadServicePackagePatients(mark);
            // Returns before the offset update; this view pages by the row count passed in as
            // mark.
            return;
        default:
            break;
        }
        // Advanced right after the request goes out; failListener subtracts it again so a retry
        // asks for the same page.
        pageOffset += 10;
    }

    /**
     * 单独加载服务包患者
     * @param mark
     */
    private void loadServicePackagePatients(final int mark) {
        // Uses the numeric doctor id from the session object rather than parsing
        // AppSession.doctorId.
        int doctorId = teamId != 0 ? teamId : AppSession.doctor.doctorId;
        // mark is the start row, which load-more sets to the current row count, with a page size
        // of 10.
        DoctorPatientListRequest request = new DoctorPatientListRequest(this, doctorId, mark, 10, "");
        request.setFailCallback(failListener);
        request.setSuccessListener(new com.android.sys.action.ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> response) {
                // true when no rows existed before this page. It is passed to
                // syncSelectionState as needReload.
                Boolean isFirst = adapterParams.size() == 0;
                if (response.result.indexOf("\"code\":200") != -1) {
                    JSONArray body = null;
                    try {
                        JSONObject object = new JSONObject(response.result);
                        body = object.getJSONArray("body");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Gson converts the body array into Patient objects through the TypeToken's
                    // generic type.
                    List<Patient> patients = (List<Patient>) JsonUtils.fromJson(body.toString(), new TypeToken<List<Patient>>() {
                    }.getType());
                    if (patients != null && patients.size() > 0) {
                        int size = patients.size();
                        for (int i = 0; i < size; i++) {
                            // Every row is tagged "other" and no header row is added for this
                            // view.
                            adapterParams.add(new AdapterParam(patients.get(i), "other", false, false));
                        }
                    }
                    // Only an empty page turns load-more off; a non-empty page leaves its state
                    // unchanged.
                    if (patients != null && patients.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    // isFirst makes a first page reload this view's saved bean before the rows are
                    // marked.
                    syncSelectionState(isFirst);
                    onLoadFinished();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.load();
    }

    private void initTitle() {
        titleView = (TextView) findViewById(IdRes.title);
        titleSpinner = (ImageView) findViewById(IdRes.title_spinner);
        // Gives currentLabel the localized name of a fixed view. For types 0 to 2 this overwrites
        // any restored labelName; types 3 and 4 keep the restored name.
        if (patientType == 0) {
            currentLabel = getString(StringRes.ngr_article_allpatient);
        } else if (patientType == 1) {
            currentLabel = getString(StringRes.ngr_article_signpatient);
        } else if (patientType == 2) {
            currentLabel = getString(StringRes.ngr_article_followup_weibiaoqianhuanzhe);
        } else if (patientType == 3) {
            currentLabel = currentLabel;
        }
        // The two fixed popup entries. onLabelSelected relies on "all patients" being at position
        // 0 and "unlabeled" at 1.
        String allpatients = getText(StringRes.ngr_article_allpatient).toString();
        labelNames.add(allpatients);
        String unlabelName = getText(StringRes.ngr_article_followup_weibiaoqianhuanzhe).toString();
        labelNames.add(unlabelName);

        // Starts the service-package check; its callback appends the optional entry and then the
        // custom labels after these two entries.
        subscribeServicePackageFlag(resolvedTeamId);

        setClickableItems(new int[] { IdRes.left, IdRes.action_createPop, IdRes.title_spinner, IdRes.llsearch, IdRes.select_count });
    }

    /**
     * 初始化底部栏
     */
    private void initBottomBar() {

        // Counts the current view's patients; countListener then refreshes the bottom bar.
        loadPatientsByType();

        bottomLayout = (LinearLayout) findViewById(IdRes.bottom_layout);
        selectCountView = (TextView) findViewById(IdRes.select_count);
        saveButton = (TextView) findViewById(IdRes.save);
        selectAllIcon = (ImageView) findViewById(IdRes.selectall);
        // First render of the bottom bar from the totals restored in readIntentExtras.
        updateSelectionUi();
        setClickableItems(new int[] { IdRes.save, IdRes.selectall, IdRes.select_count });
    }

    /**
     * 加载结束，列表为空时隐藏底部栏并显示空提示
     */
    private void onLoadFinished() {
        // An empty list hides the select-all and save bar and shows the empty hint; otherwise the
        // hint is hidden.
        if (adapterParams.size() == 0) {
            bottomLayout.setVisibility(View.GONE);
            refreshHandler.getHintView().showHint(0, null, null, null);
        } else {
            refreshHandler.getHintView().hide();
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Ends both refresh and load-more indicators and clears loadingMore so the next load-more
        // is accepted.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }

    /**
     * 初始化下拉刷新和加载更多
     */
    private void initRefreshList() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(IdRes.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh drops the saved picks of the current view and turns select-all off in
                // its saved bean before reloading.
                AllSelectBean bean = allSelectMap.get(currentLabel);
                if (bean != null) {
                    bean.selectedList.clear();
                    bean.unselectedList.clear();
                    bean.isAll = false;
                    bean.labelName = currentLabel;
                    bean.type = patientType;
                }
                // When no bean exists, this stores null under the label; allSelectMap.get then
                // still returns null for it.
                allSelectMap.put(currentLabel, bean);
                // The rows are cleared and paging is reset, so loadPage starts again from the
                // first page.
                adapterParams.clear();
                resetPaging();
                adapter.notifyDataSetChanged();

                refreshHandler.setLoadMoreEnabled(true);
                loadPage(0, false);
            }
        });
        // Pull-to-refresh is off, so onRefresh does not run from a pull gesture; load-more fires
        // automatically at the end of the list.
        refreshHandler.setPullRefreshEnable(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadMoreEnable(true);
        listView = refreshHandler.getListView();
        // 加载更多
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Blocks a second page request while one is in flight; onLoadFinished clears the
                // flag on success and on failure.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // Uses the row count as the next start; types 1 to 4 use it, and type 0 ignores
                // it.
                loadPage(adapterParams.size(), false);
            }
        });
        initAdapter();
    }

    private void initAdapter() {
        // Two row layouts: the section header and the patient row.
        int tempResourceIds[] = { LayoutRes.ngr_article_item_pinner_title, LayoutRes.ngr_article_item_article_shareto_patient };
        // The adapter receives this activity as its third argument.
        adapter = new ArticleShareToPatientAdapter(adapterParams, tempResourceIds, this);
        listView.setAdapter(adapter);
    }

    private boolean loadingMore;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.left) {
            // Leaves directly when there are no explicit picks; otherwise a confirmation dialog
            // must be accepted first. Under select-all selectedPatients is empty, so that case
            // also leaves without asking.
            if (selectedPatients.size() == 0) {
                super.finish();
            } else {
                CustomDialog.show(ArticleShareToPatientActivity.this, getString(StringRes.ngr_article_followup_tuichuttishi), new ConfirmListener() {

                    @Override
                    public void confirminterface() {
                        ArticleShareToPatientActivity.this.finish();
                    }
                });
            }
        } else if (viewId == IdRes.llsearch) {
            // Opens patient search with the current view type. Custom labels also pass the label
            // name so the search can be limited to it.
            if (patientType != 3) {
                ARouter.getInstance().build("/patient/searchpatient").withSerializable("type", Integer.valueOf(patientType)).withSerializable("isGoPatientInfo", Boolean.valueOf(false)).withSerializable("needFollow", Boolean.valueOf(true)).navigation(getActivity());
            } else {
                ARouter.getInstance().build("/patient/searchpatient").withSerializable("type", Integer.valueOf(3)).withSerializable("isGoPatientInfo", Boolean.valueOf(false)).withSerializable("labelName", currentLabel).withSerializable("needFollow", Boolean.valueOf(true)).navigation(getActivity());
            }
        } else if (viewId == IdRes.action_createPop) {
            // Toggles the popup state. Opening also swaps the title's arrow to up; showLabelPopup
            // runs on every click and builds a new popup each time.
            popupShowing = !popupShowing;
            if (popupShowing) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.ngr_article_arrow_up_white, 0);
            }
            titleSpinner.setImageResource(popupShowing ? DrawableRes.popup_indicator_up : DrawableRes.popup_indicator);
            showLabelPopup();
        } else if (viewId == IdRes.title_spinner) {
            popupShowing = !popupShowing;
            titleSpinner.setImageResource(popupShowing ? DrawableRes.popup_indicator_up : DrawableRes.popup_indicator);
            showLabelPopup();
        } else if (viewId == IdRes.save) {
            /**
             * 保存操作
             */
            Log.i("mSelectedPatients3", selectedPatients.size() + "");
            // Same empty check as updateSelectionUi: nothing is selected in any view.
            if (totalSelectCount == 0 && selectedPatients.size() == 0 && unselectedPatients.size() == 0) {
                ToastUtil.show("请先选择分享对象", 1000);
                return;
            }

            // Same total as the bottom bar; it is handed to ArticleShareSettingActivity as the
            // last argument.
            int totalSelect;
            if (selectAll) {
                totalSelect = totalSelectCount - unselectedPatients.size();
            } else {
                totalSelect = totalSelectCount + selectedPatients.size();
            }
            // Snapshot of the current view, so that it is included in allSelectMap on save.
            AllSelectBean bean = new AllSelectBean();
            bean.isAll = selectAll;
            bean.labelName = currentLabel;
            bean.type = patientType;
            bean.num = totalNum;
            bean.selectedList = patientMapToList(selectedPatients);
            bean.unselectedList = patientMapToList(unselectedPatients);

            // && binds tighter than ||: the bean is kept when select-all leaves someone included,
            // or when there are explicit picks. With select-all, totalNum 20 and 20 exclusions,
            // the label's entry is removed instead.
            if (selectAll && unselectedPatients.size() != totalNum || !selectAll && selectedPatients.size() > 0) {
                allSelectMap.put(currentLabel, bean);
            } else {
                allSelectMap.put(currentLabel, bean);
                allSelectMap.remove(currentLabel);
            }
            // Count stored for the current view: with select-all, totalNum 25 and 3 exclusions it
            // is 22; without select-all it is the number of picks. It is stored even when the bean
            // was removed above.
            if (selectAll) {
                allNumMap.put(currentLabel, totalNum - unselectedPatients.size());
            } else {
                allNumMap.put(currentLabel, selectedPatients.size());
            }
            ArticleShareSettingActivity.startWithSelection(getActivity(), allSelectMap, allNumMap, article, articleContent, totalSelect);
            // Sends the full selection and its total to EventBus subscribers; the SelectNum value
            // equals totalSelect.
            EventBus.getDefault().post(new SelectPatientAllEvent(allSelectMap, allNumMap));
            if (selectAll) {
                EventBus.getDefault().post(new SelectNum(totalSelectCount - unselectedPatients.size()));
            } else {
                EventBus.getDefault().post(new SelectNum(totalSelectCount + selectedPatients.size()));
            }
            finish();

        } else if (viewId == IdRes.selectall || viewId == IdRes.select_count) {
            // Select-all is refused for the service-package view.
            if (patientType == 4) {
                ToastUtil.show("服务包患者暂不支持全选", Toast.LENGTH_SHORT);
                return;
            }
            // With no loaded rows there is nothing to toggle.
            if (adapter == null || !CollectionUtils.isNotEmpty(adapterParams)) {
                return;
            }
            selectAll = !selectAll;
            selectAllIcon.setImageResource(selectAll ? DrawableRes.ngr_article_xuanzhong : DrawableRes.ngr_article_weixuan2);
            int size = adapterParams.size();

            // Explicit picks are dropped in both directions; the view switches between "picks"
            // mode and "exclusions" mode.
            selectedPatients.clear();
            if (selectAll) {
                // Select-all adds the whole view to the base, and turning it off removes it again:
                // base 5 with totalNum 30 becomes 35, and back to 5. This works because the base
                // leaves out the current view while select-all is off.
                totalSelectCount = totalSelectCount + totalNum;
                selectAllFlag = true;
                // Checks only the loaded rows; rows loaded later are checked by
                // syncSelectionState.
                for (int i = 0; i < size; i++) {
                    Patient patient = adapterParams.get(i).patient;
                    if (patient != null)
                        patient.isSelectedByUser = true;
                }
                unselectedPatients.clear();
                selectedPatients.clear();
            } else {
                totalSelectCount = totalSelectCount - totalNum;
                for (int i = 0; i < adapterParams.size(); i++) {
                    Patient patient = adapterParams.get(i).patient;
                    if (patient != null)
                        patient.isSelectedByUser = false;
                }
                unselectedPatients.clear();
                selectedPatients.clear();
            }
            updateSelectionUi();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True while the label popup is meant to be open; the popup's dismiss listener resets it to
     * false.
     */
    private boolean popupShowing;

    /**
     * 标签选择弹窗
     */
    private void showLabelPopup() {
        labelPopup = new LabelPopupWindow(this);
        labelPopup.show(titleView, labelNames, new OnLabelSelectedListener() {

            @Override
            public void onLabelSelected(int position, String labelName) {
                // Before switching, the current view's count and picks are saved so that returning
                // to it restores them.
                if (selectAll) {
                    allNumMap.put(currentLabel, totalNum - unselectedPatients.size());
                } else {
                    allNumMap.put(currentLabel, selectedPatients.size());
                }

                AllSelectBean bean = new AllSelectBean();
                bean.isAll = selectAll;
                bean.labelName = currentLabel;
                bean.type = patientType;
                bean.num = totalNum;
                bean.selectedList = patientMapToList(selectedPatients);
                bean.unselectedList = patientMapToList(unselectedPatients);
                allSelectMap.put(currentLabel, bean);
                // Remembered popup position, passed back to the popup the next time it is shown.
                selectedLabelIndex = position;
                titleSpinner.setImageResource(popupShowing ? DrawableRes.popup_indicator_up : DrawableRes.popup_indicator);
                // Maps popup positions to view types: 0 is all patients (type 0), 1 is unlabeled
                // (type 2), 2 is the service-package view when one exists (type 4), and any other
                // position is a custom label (type 3).
                switch (position) {
                    case 0:// 全部
                        patientType = 0;
                        currentLabel = getString(StringRes.ngr_article_allpatient);
                        // currentLabel has already changed, so the new view's own count is left
                        // out; switchLabel adds it back if that view was saved under select-all.
                        // With {全部: 30, X: 4}, switching to X gives a base of 30.
                        totalSelectCount = sumNumsExceptCurrent(allNumMap);
                        switchLabel();
                        loadPage(0, true);
                        break;
                    case 1:// 未标签患者
                        patientType = 2;
                        currentLabel = getString(StringRes.ngr_article_followup_weibiaoqianhuanzhe);
                        totalSelectCount = sumNumsExceptCurrent(allNumMap);
                        switchLabel();
                        loadPage(0, true);
                        break;
                    case 2:// 服务包患者
                        // Without the service-package entry, position 2 falls through to default
                        // and is treated as the first custom label.
                        if (hasServicePackagePatients) {
                            patientType = 4;
                            currentLabel = "服务包患者";
                            titleView.setText(currentLabel);
                            totalSelectCount = sumNumsExceptCurrent(allNumMap);
                            switchLabel();
                            loadPage(0, true);
                            break;
                        }
                    default:
                        patientType = 3;
                        // The custom label's name is read from the popup entry at the same
                        // position.
                        currentLabel = labelNames.get(position);
                        totalSelectCount = sumNumsExceptCurrent(allNumMap);
                        switchLabel();
                        loadPage(0, true);
                        break;
                }
            }
        }, selectedLabelIndex);

        // Dismissing the popup resets both arrows and the open state, whatever closed it.
        labelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleSpinner.setImageResource(DrawableRes.popup_indicator);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.ngr_article_arrow_down_white, 0);
                popupShowing = false;
            }
        });
    }

    /**
     * Popup position of the current view. labelListListener fills it from a restored view while it
     * is still 0.
     */
    private int selectedLabelIndex;

    private void switchLabel() {
        // Paging is reset before the count request so that a custom-label count is sent with
        // offset 0.
        resetPaging();
        loadPatientsByType();
        adapterParams.clear();
        selectedPatients.clear();
        unselectedPatients.clear();
        // Starts the new view from an empty selection, then overlays that view's saved bean if it
        // has one.
        selectAll = false;
        if (allSelectMap.get(currentLabel) != null) {
            selectedPatients = patientListToLinkedMap(allSelectMap.get(currentLabel).selectedList);
            unselectedPatients = patientListToHashMap(allSelectMap.get(currentLabel).unselectedList);
            selectAll = allSelectMap.get(currentLabel).isAll;
            if (selectAll) {
                // A view saved under select-all brings its whole saved count back into the base.
                // With a base of 30 and a saved num of 10, the base becomes 40.
                totalSelectCount = totalSelectCount + allSelectMap.get(currentLabel).num;
            }
            patientType = allSelectMap.get(currentLabel).type;
            currentLabel = allSelectMap.get(currentLabel).labelName;
        }
        // Shows the cleared list and the restored totals before the caller's loadPage fetches the
        // new rows.
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    /**
     * EventBus calls this method on the main thread for each posted Patient. Under select-all the
     * patient already counts, so it is ignored.
     */
    public void onEventMainThread(Patient patient) {
        if (selectAll) {
            return;
        }
        // A patient already picked is not added again; a toast tells the user instead.
        if (!(selectedPatients.isEmpty()) && selectedPatients.get(patient.getMpiId()) != null) {
            ToastUtil.show(StringRes.ngr_article_followup_yijingtianjiahuanzhe, Config.shortDelay);
            return;
        }
        selectedPatients.put(patient.getMpiId(), patient);
        refreshSelection();
        // false keeps the in-memory picks, so the patient just added is not replaced by the saved
        // bean.
        syncSelectionState(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Paging phase of the "all" view: 1 until the first response with "other" rows, then 2.
     * FindAllPatientsAction receives it with pageOffset, and resetPaging sets it back to 1.
     */
    int pageState = 1;
    /**
     * Used for the count and label requests; on failure, totalNum and the label list keep their
     * current values.
     */
    private com.android.sys.action.ActionCallbacks.FailCallback silentFailListener = new com.android.sys.action.ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int mark, String evt) {

        }
    };

    /**
     * 所有关注患者
     * @param mark
     * @param fro
     * @param structUpdate
     */
    private void loadConcernedPatients(final int mark, final int fro, boolean structUpdate) {
        // Sends the pageState and pageOffset fields rather than the parameters, with a page size
        // of 10.
        FindAllPatientsAction loadpatient = new FindAllPatientsAction(this, resolvedTeamId, pageState, pageOffset, 10);
        loadpatient.setFailCallback(failListener);
        loadpatient.setSuccessListener(concernedPatientListener);
        loadpatient.load();
        if (structUpdate) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 加载失败处理
     */
    private com.android.sys.action.ActionCallbacks.FailCallback failListener = new com.android.sys.action.ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int mark, String evt) {
            // Ends the loading state so load-more can fire again, and reverses the offset step
            // that loadPage took.
            onLoadFinished();
            if (adapterParams.size() == 0)
                bottomLayout.setVisibility(View.GONE);
            pageOffset -= 10;
        }
    };

    /**
     * 获取关爱患者
     */
    private com.android.sys.action.ActionCallbacks.RequestSuccessListener concernedPatientListener = new com.android.sys.action.ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            ObjectMapper objectMapper = Config.jsonMapper;
            // Decided before any row is appended, so it is true only for a view's first page.
            Boolean isFirst = false;
            if (adapterParams.size() == 0) {
                isFirst = true;
            }
            FindAllConcernedPatientResponse.FindAllConcernedPatientBody body;
            try {
                if (response.result.indexOf("\"code\":200") != -1) {
                    // Config.jsonMapper is shared, so this date format stays set on it for every
                    // later use.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    body = objectMapper.readValue(response.result, FindAllConcernedPatientResponse.class).getBody();
                    // For any type but 0 the response belongs to a label no longer shown, so no
                    // rows are added and only the loading state is finished.
                    if (patientType != 0) {
                        onLoadFinished();
                        return;
                    }
                    // Clears the old rows on the first response after a reset, even when that
                    // response brings no rows.
                    if (reloadPending) {
                        adapterParams.clear();
                        reloadPending = false;
                    }

                    int size = 0;
                    // 扫码患者
                    if (body.scancode != null) {
                        size = body.scancode.size();
                        // The "scancode" header is added only while the list is empty, so it
                        // appears once at the top.
                        if (patientType == 0 && size > 0 && adapterParams.size() == 0) {
                            adapterParams.add(new AdapterParam(null, "scancode", false, false));
                        }
                        for (int i = 0; i < size; i++) {
                            adapterParams.add(new AdapterParam(body.scancode.get(i), "scancode", false, false));
                        }
                    }
                    // 其它患者
                    if (CollectionUtils.isNotEmpty(body.other)) {
                        // The first page with "other" rows ends phase 1, and the offset becomes
                        // that row count. With 8 rows the next request starts at 8, and loadPage
                        // then moves the offset to 18.
                        if (pageState == 1) {
                            pageState = 2;
                            pageOffset = body.other.size();
                        }
                        size = body.other.size();
                        // An "other" header is added only when the same page also had scan-code
                        // rows, separating the two groups.
                        if (patientType == 0 && size > 0 && body.scancode != null && body.scancode.size() > 0) {
                            adapterParams.add(new AdapterParam(null, "other", false, false));
                        }
                        for (int i = 0; i < size; i++) {
                            adapterParams.add(new AdapterParam(body.other.get(i), "other", false, false));
                        }
                    }
                    // 有数据时允许继续加载
                    if (CollectionUtils.isNotEmpty(body.other) || CollectionUtils.isNotEmpty(body.scancode)) {
                        refreshHandler.setLoadMoreEnabled(true);
                    } else {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                // Runs for non-200 responses too, so the loading state ends either way.
                onLoadFinished();
                syncSelectionState(isFirst);
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e1) {
                e1.printStackTrace();
            } catch (JsonMappingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
    };

    /**
     * 获取签约患者
     * @param mark
     * @param structUpdate
     */
    private void loadSignPatients(final int mark, boolean structUpdate) {
        FindSignPatientsAction loadpatient = new FindSignPatientsAction(this, resolvedTeamId, mark);

        loadpatient.setFailCallback(failListener);
        loadpatient.setSuccessListener(signPatientListener);
        loadpatient.load();
        if (structUpdate) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 获取签约患者事件监听
     */
    private com.android.sys.action.ActionCallbacks.RequestSuccessListener signPatientListener = new com.android.sys.action.ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            Boolean isFirst = false;
            if (adapterParams.size() == 0) {
                isFirst = true;
            }
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindSignPatientByDoctorIdWithPageResponse response = objectMapper.readValue(responseInfo.result, FindSignPatientByDoctorIdWithPageResponse.class);
                    int size = 0;
                    // Rows from this view carry no section tag. The old rows are cleared only when
                    // the page actually has rows.
                    if (response.getBody() != null) {
                        size = response.getBody().size();
                        if (size > 0) {
                            if (reloadPending) {
                                adapterParams.clear();
                                reloadPending = false;
                            }
                            for (int i = 0; i < size; i++) {
                                adapterParams.add(new AdapterParam(response.getBody().get(i), null, false, false));
                            }
                        }
                    }
                    if (response.getBody() != null && response.getBody().size() != 0) {
                        refreshHandler.setLoadMoreEnabled(true);
                    } else {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                // No notifyDataSetChanged is needed here because syncSelectionState ends with one.
                onLoadFinished();
                syncSelectionState(isFirst);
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
     * 获取未标签患者
     * @param mark
     * @param structUpdate
     */
    private void loadUnlabeledPatients(final int mark, boolean structUpdate) {
        // The unlabeled view pages by the row count passed in as mark, 10 at a time.
        FindScancodePatientsAction loadpatient = new FindScancodePatientsAction(this, resolvedTeamId, mark, 10);
        loadpatient.setFailCallback(failListener);
        loadpatient.setSuccessListener(unlabeledPatientListener);
        loadpatient.load();
        if (structUpdate) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 全选状态下根据勾选情况更新未选患者，并刷新底部数量
     */
    public void refreshSelection() {

        // Under select-all the exclusions are rebuilt from the unchecked loaded rows, so only
        // loaded rows can be excluded. Without select-all, selectedPatients is left unchanged.
        if (selectAll) {
            unselectedPatients.clear();
            for (AdapterParam ap : adapterParams) {
                if (ap.patient != null && !ap.patient.isSelectedByUser) {
                    unselectedPatients.put(ap.patient.getMpiId(), ap.patient);
                }
            }
        }
        // Recomputes the bottom bar from the updated maps in both modes.
        updateSelectionUi();
    }

    /**
     * 获取未标签患者事件监听
     */
    private com.android.sys.action.ActionCallbacks.RequestSuccessListener unlabeledPatientListener = new com.android.sys.action.ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            Boolean isFirst = false;
            if (adapterParams.size() == 0) {
                isFirst = true;
            }
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindNotAddLabelPatientResponse response;
                    response = objectMapper.readValue(responseInfo.result, FindNotAddLabelPatientResponse.class);
                    // Rows are appended only for a non-empty body; the old rows are cleared just
                    // before the first rows that arrive after a reset.
                    if (response.getBody() != null) {
                        if (response.getBody().size() > 0)
                            if (response.getBody() != null && response.getBody().size() > 0) {
                                int size = 0;
                                if (reloadPending) {
                                    adapterParams.clear();
                                    reloadPending = false;
                                }
                                size = response.getBody().size();
                                for (int i = 0; i < size; i++) {
                                    adapterParams.add(new AdapterParam(response.getBody().get(i), null, false, false));
                                }
                            }
                    }
                    // A null or empty body turns load-more off.
                    if (CollectionUtils.isNotEmpty(response.getBody())) {
                        refreshHandler.setLoadMoreEnabled(true);
                    } else {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                onLoadFinished();
                syncSelectionState(isFirst);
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
     * 标签列表
     */
    private void loadLabelList() {
        // The doctor or team id is sent as a string.
        RelationLabelLoader loader = new RelationLabelLoader(this, String.valueOf(resolvedTeamId));
        loader.setFailCallback(silentFailListener);
        loader.setSuccessListener(labelListListener);
        loader.load();
    }

    /**
     * 获取标签列表事件监听
     */
    private com.android.sys.action.ActionCallbacks.RequestSuccessListener labelListListener = new com.android.sys.action.ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            if (response.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject object = new JSONObject(response.result);
                    JSONArray body = object.getJSONArray("body");
                    // The raw label array is saved through DoctorTagStore before it is parsed.
                    DoctorTagStore store = new DoctorTagStore(getApplicationContext());
                    store.saveDoctorTag(body.toString());
                    final int count = body.length();
                    for (int i = 0; i < count; i++) {
                        Labels labelBean = new Labels();
                        // Each label is a two-element array: the name at index 0 and the patient
                        // count at index 1.
                        JSONArray labelArray = body.getJSONArray(i);
                        labelBean.setLabelsName(labelArray.getString(0));
                        labelBean.setLabelsCount(labelArray.getInt(1));
                        labels.add(labelBean);
                        // Appended after the fixed entries and the optional service-package entry,
                        // so popup positions from 2 or 3 onward are custom labels.
                        labelNames.add(labelArray.getString(0));
                    }

                    // For a restored custom view, finds its popup position; indexOf returns the
                    // first entry with that name.
                    if (patientType == 3 && !StringUtils.isEmpty(currentLabel) && selectedLabelIndex == 0) {
                        for (String s : labelNames) {
                            if (s.equals(currentLabel)) {
                                selectedLabelIndex = labelNames.indexOf(s);
                                break;
                            }
                        }
                    }

                    // For the fixed views the position follows the popup order: type 0 gives 0,
                    // type 2 gives 1, and type 1 also gives 1.
                    if (patientType < 3 && selectedLabelIndex == 0)
                        selectedLabelIndex = patientType == 2 ? 1 : patientType;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 根据标签获取分组患者
     * @param mark
     * @param structUpdate
     */
    private void loadLabelPatients(final int mark, boolean structUpdate) {
        // The label name is read from the title, which loadPage has just set to currentLabel.
        FindPatientsByLabelAction loadpatient = new FindPatientsByLabelAction(this, resolvedTeamId, titleView.getText().toString(), mark);
        loadpatient.setFailCallback(failListener);
        // Parses the same response type as unlabeledPatientListener and appends the rows the same
        // way.
        loadpatient.setSuccessListener(unlabeledPatientPageListener);
        loadpatient.load();
        if (structUpdate) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * 获取根据标签分组患者
     */
    private com.android.sys.action.ActionCallbacks.RequestSuccessListener unlabeledPatientPageListener = new com.android.sys.action.ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            Boolean isFirst = false;
            if (adapterParams.size() == 0) {
                isFirst = true;
            }
            FindNotAddLabelPatientResponse response;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    response = objectMapper.readValue(responseInfo.result, FindNotAddLabelPatientResponse.class);
                    // Rows are appended only when the body has entries; a reset's old rows are
                    // cleared just before them.
                    if (response.getBody() != null) {
                        if (response.getBody().size() > 0)
                            if (response.getBody() != null && response.getBody().size() > 0) {
                                int size = 0;
                                if (reloadPending) {
                                    adapterParams.clear();
                                    reloadPending = false;
                                }
                                size = response.getBody().size();
                                for (int i = 0; i < size; i++) {
                                    adapterParams.add(new AdapterParam(response.getBody().get(i), null, false, false));
                                }
                            }
                    }
                    // Load-more stays on only while pages return rows.
                    if (CollectionUtils.isNotEmpty(response.getBody())) {
                        refreshHandler.setLoadMoreEnabled(true);
                    } else {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                onLoadFinished();
                // Marks the new rows' checkboxes; on a first page it also restores the label's
                // saved bean.
                syncSelectionState(isFirst);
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
     * 根据已选/未选集合同步列表中的勾选状态
     */
    private void syncSelectionState(boolean needReload) {
        // needReload is true for a label's first page. It reloads the saved bean for this label
        // over the in-memory picks before the checkboxes are marked.
        if (allSelectMap.get(currentLabel) != null && needReload) {
            selectedPatients = patientListToLinkedMap(allSelectMap.get(currentLabel).selectedList);
            unselectedPatients = patientListToHashMap(allSelectMap.get(currentLabel).unselectedList);
            selectAll = allSelectMap.get(currentLabel).isAll;
            patientType = allSelectMap.get(currentLabel).type;
            currentLabel = allSelectMap.get(currentLabel).labelName;
            // The restored bean can change select-all and the picks, so the bottom bar is redrawn.
            updateSelectionUi();
        }
        String mpiId;
        Patient patient = null;
        // Under select-all a row is checked unless it is excluded; otherwise it is checked only if
        // picked. Header rows with no patient are skipped in both modes.
        if (selectAll) {
            int size = adapterParams.size();
            for (int i = 0; i < size; i++) {
                patient = adapterParams.get(i).patient;
                if (patient != null) {
                    mpiId = adapterParams.get(i).patient.getMpiId();
                    if (unselectedPatients.get(mpiId) != null) {
                        patient.isSelectedByUser = false;
                    } else {
                        patient.isSelectedByUser = true;
                    }
                }
            }

        } else {
            int size = adapterParams.size();
            for (int i = 0; i < size; i++) {
                patient = adapterParams.get(i).patient;
                if (patient != null) {
                    mpiId = adapterParams.get(i).patient.getMpiId();

                    if (selectedPatients.get(mpiId) != null) {
                        patient.isSelectedByUser = true;
                    } else {
                        patient.isSelectedByUser = false;
                    }
                }
            }
        }
        // Redraws every row so the new checkbox states show.
        adapter.notifyDataSetChanged();
    }

}
