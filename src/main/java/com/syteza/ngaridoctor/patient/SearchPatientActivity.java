/*
 * Searches a doctor's patients by keyword and keeps a saved list of recent keys, which shows under
 * a header while the search field is empty. Launch extras choose one of seven request paths
 * (searchType 0–6) and which id is sent, either the team or the logged-in doctor. doSearch records
 * the key, then searchPatients resets patientList and fires the request. Success callbacks fill
 * patientList and refreshPatientList swaps the list from history to results; failures show an
 * empty view. Tapping a patient either posts it on the EventBus and finishes, or opens its info
 * screen, and history is written back to preferences in onDestroy.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.DoctorPatientListRequest;
import com.syteza.ngaridoctor.action.FollowPatientSearch;
import com.syteza.ngaridoctor.action.MultiFieldPatientSearch;
import com.syteza.ngaridoctor.action.PatientKeywordSearch;
import com.syteza.ngaridoctor.action.PatientPageSearch;
import com.syteza.ngaridoctor.action.RelationDoctorPageSearch;
import com.syteza.ngaridoctor.event.PatientEvent;
import com.syteza.ngaridoctor.http.request.FindLabelPatient;
import com.syteza.ngaridoctor.http.response.PatientListResponse;
import com.syteza.ngaridoctor.patient.data.PatientListAdapter;
import com.syteza.ngaridoctor.patient.data.TextDeleteAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under this ARouter path so other modules can open it by path. The screen reacts to
 * cleared text through TextWatcher and to the keyboard's search key through
 * OnEditorActionListener.
 */
@Route(path = "/patient/searchpatient")
public class SearchPatientActivity extends SysFragmentActivity implements TextWatcher, TextView.OnEditorActionListener {

    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyLabel;
    private ListView listView;
    private View headerView;
    private PatientListAdapter patientAdapter;
    private SysEditText searchEdit;
    private List<Patient> patientList;
    /**
     * Sent as the page index with every request; nothing in this class changes it from 0.
     */
    private int pageIndex = 0;
    private InputMethodManager inputMethodManager;
    private PrefsWriter sharedPrefs;
    private TextDeleteAdapter historyAdapter;
    private ArrayList<String> searchHistory;
    /**
     * Chooses the request path in searchPatients; values outside 0–6 match no case there.
     */
    private int searchType;
    boolean enabled = true;
    private Button cancelButton;
    /**
     * Sent only by the label search, case 3.
     */
    private String labelName;
    /**
     * String form of teamId, or AppSession.doctorId when no team id was passed. Most requests and
     * the patient info screen parse it back with Integer.parseInt, so it has to hold digits.
     */
    private String teamIdText;
    private boolean goPatientInfo;
    /**
     * Read only when goPatientInfo is false; it decides whether the chosen patient is wrapped in a
     * PatientEvent before being posted.
     */
    private boolean chooseForConfirmPatient;
    /**
     * Last trimmed key from doSearch; case 6 reads this field instead of the content argument.
     */
    private String searchKey = "";
    private boolean needFollow = false;
    /**
     * Used only by the case 6 request.
     */
    private int doctorId;
    private int teamId;

    /**
     * Puts no labelName or teamId extra, so teamId reads as 0 and the logged-in doctor's id is
     * used.
     */
    public static void start(Context context, int searchType, boolean goPatientInfo, boolean needFollow) {
        Intent intent = new Intent(context, SearchPatientActivity.class);
        intent.putExtra("type", searchType);
        intent.putExtra("isGoPatientInfo", goPatientInfo);
        intent.putExtra("needFollow", needFollow);
        context.startActivity(intent);
    }

    /**
     * A teamId of 0 passed here still falls back to the logged-in doctor's id in onCreate.
     */
    public static void startWithLabel(Context context, int searchType, boolean goPatientInfo, boolean needFollow, String labelName, int teamId) {
        Intent intent = new Intent(context, SearchPatientActivity.class);
        intent.putExtra("labelName", labelName);
        intent.putExtra("type", searchType);
        intent.putExtra("isGoPatientInfo", goPatientInfo);
        intent.putExtra("needFollow", needFollow);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_search);
        // On a failed login check every view and prefs field stays null, which is why saveHistory
        // and hideKeyboard check for null.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        // Defaults to true when the extra is missing, so a tapped patient opens the info screen.
        goPatientInfo = intent.getBooleanExtra("isGoPatientInfo", true);
        needFollow = intent.getBooleanExtra("needFollow", false);
        labelName = intent.getStringExtra("labelName");
        searchType = intent.getIntExtra("type", 0);
        // No start method here sets this key; callers must put it on their own intent, spelled
        // with exactly this casing.
        chooseForConfirmPatient = intent.getBooleanExtra("chooseForConfirmpatient", false);
        doctorId = intent.getIntExtra("doctorId", 0);
        teamId = intent.getIntExtra("teamId", 0);
        // Example: teamId 15 gives "15"; teamId 0 gives AppSession.doctorId.
        if (teamId != 0) {
            teamIdText = String.valueOf(teamId);
        } else {
            teamIdText = AppSession.doctorId;
        }

        initViews();
    }

    private void initViews() {
        emptyLayout = findViewById(R.id.ll_quesheng);
        emptyImage = findViewById(R.id.imgempty);
        emptyLabel = findViewById(R.id.lblempty);
        listView = findViewById(R.id.lvsearchpatient);
        listView.setOnItemClickListener(mNoDoubleItemClickListener);
        cancelButton = findViewById(R.id.btncancel);
        cancelButton.setOnClickListener(mNoDoubleClickListener);
        searchEdit = findViewById(R.id.edtsearchcontent);
        searchEdit.setDelIconShow(true);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        initHeader();
    }

    private void initHeader() {
        // History must be loaded first so historyAdapter exists when showHistory attaches it.
        initHistory();
        // Inflated with listView as the layout parent but not attached, so addHeaderView can add
        // it later.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_item_header_search, listView, false);
        headerView.findViewById(R.id.tv_clear).setOnClickListener(mNoDoubleClickListener);
        showHistory(true);
    }

    private void initHistory() {
        sharedPrefs = new PrefsWriter(getActivity(), PrefKeys.SEARCH_PREFS_NAME);
        String searchData = sharedPrefs.getString(PrefKeys.SEARCH_HISTORY_KEY, "");
        if (TextUtils.isEmpty(searchData)) {
            searchHistory = new ArrayList<>();
        } else {
            // The cast needs parseList to return an ArrayList, since later code edits this list in
            // place.
            searchHistory = (ArrayList<String>) JsonParse.getInstance().parseList(searchData, String.class);
        }
        // The adapter is given the same list object, so edits to searchHistory are what it shows
        // after a notify or a fresh setAdapter.
        historyAdapter = new TextDeleteAdapter(getActivity(), searchHistory);
    }

    // Newest key first; at most 20 entries are kept.
    private void addHistory(String key) {
        // Example: history [b, a] and key a gives [a, b]. With 20 entries and a new key c, the
        // last entry is dropped and c is put first, so the size stays 20.
        if (searchHistory.contains(key)) {
            searchHistory.remove(key);
            searchHistory.add(0, key);
        } else {
            if (searchHistory.size() >= 20) {
                searchHistory.remove(searchHistory.size() - 1);
            }
            searchHistory.add(0, key);
        }
    }

    public void showHistory(boolean showHisTory) {
        if (showHisTory) {
            // Guard so repeated calls don't add the header a second time.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
            // The history adapter is attached only when there is at least one entry.
            if (CollectionUtils.isNotEmpty(searchHistory))
                listView.setAdapter(historyAdapter);
        } else {
            // Hiding takes away both the header and whatever adapter is set, including patient
            // results.
            listView.removeHeaderView(headerView);
            listView.setAdapter(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btncancel) {
            closeActivity();
        } else if (id == R.id.tv_clear) {
            // Clears only the in-memory list; the empty list reaches preferences when onDestroy
            // calls saveHistory.
            searchHistory.clear();
            showHistory(false);
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and super still gets the key event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Branches on the id of the view passed in, telling history delete icons, history rows and
        // patient rows apart.
        int id = view.getId();
        // History rows sit below the header view, hence the offset of one.
        if (id == R.id.iv_del) {
            // Example: position 3 removes searchHistory index 2.
            searchHistory.remove(position - 1);
            historyAdapter.notifyDataSetChanged();
        } else if (id == R.id.list_item) {
            // Detaches the history adapter before the new search fills the list.
            listView.setAdapter(null);
            // Setting the text of a non-empty key does not trigger a search by itself, so doSearch
            // is called explicitly below.
            searchEdit.setText(searchHistory.get(position - 1));
            searchEdit.setSelection(searchHistory.get(position - 1).length());
            doSearch();
        } else if (id == R.id.list_item_patient) {
            // When false, the selected patient is posted on the EventBus and the screen closes
            // without opening the info screen.
            if (!goPatientInfo) {
                if (chooseForConfirmPatient) {
                    de.greenrobot.event.EventBus.getDefault().post(new PatientEvent(patientList.get(position)));
                } else {
                    de.greenrobot.event.EventBus.getDefault().post(patientList.get(position));
                }


                finish();
                return;
            }
            // Opens the info screen for the tapped patient's mpiId with the flag false and the
            // numeric team or doctor id.
            PatientAvatarLoader.startPatientInfoWithFlag(this, patientList.get(position).getMpiId(), false, Integer.parseInt(teamIdText));
        }
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public void handle(View view, Object object) {

    }

    @Override
    public Object getInstanceParam(Object inObject) {
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only an emptied field reacts here: history comes back and the empty view hides. Typing
        // alone never searches; that waits for the search key or a history tap.
        if (TextUtils.isEmpty(charSequence)) {
            showHistory(true);
            showEmptyView(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void searchPatients(String content) {
        // Reset on every call so results never mix between searches; the rx callbacks append to
        // this fresh list.
        patientList = new ArrayList<>();
        // An empty key sends no request and shows the empty view straight away.
        if (!StringUtils.isEmpty(content)) {
            LoadingDialog.show(this);
            switch (searchType) {
                case 0:
                    // Case 0 sends one of two requests depending on needFollow; the relation
                    // search starts with load() while the others use execute().
                    if (!needFollow) {
                        RelationDoctorPageSearch relationDoctorPageSearch =
                                new RelationDoctorPageSearch(this, Integer.parseInt(teamIdText), pageIndex, searchType, content);
                        relationDoctorPageSearch.setFailCallback(requestFailListener);
                        relationDoctorPageSearch.setSuccessListener(requestSuccessListener);
                        relationDoctorPageSearch.load();
                    } else {
                        FollowPatientSearch followPatientSearch = new FollowPatientSearch(this, Integer.parseInt(teamIdText), searchType, pageIndex, content);
                        followPatientSearch.setFailCallback(requestFailListener);
                        followPatientSearch.setSuccessListener(requestSuccessListener);
                        followPatientSearch.execute();
                    }
                    break;
                case 1:
                    PatientPageSearch patientPageSearch = new PatientPageSearch(this, Integer.parseInt(teamIdText), pageIndex, content);
                    patientPageSearch.setFailCallback(requestFailListener);
                    patientPageSearch.setSuccessListener(requestSuccessListener);
                    patientPageSearch.execute();
                    break;
                case 2:
                    PatientKeywordSearch patientKeywordSearch = new PatientKeywordSearch(this, Integer.parseInt(teamIdText), pageIndex, content);
                    patientKeywordSearch.setFailCallback(requestFailListener);
                    patientKeywordSearch.setSuccessListener(requestSuccessListener);
                    patientKeywordSearch.execute();
                    break;
                case 3:
                    FindLabelPatient findLabelPatient = new FindLabelPatient();
                    // The label search sends the id as a string and reports through the
                    // RequestHelper callbacks, not the ActionCallbacks ones.
                    findLabelPatient.doctorId = teamIdText;
                    findLabelPatient.index = pageIndex;
                    findLabelPatient.key = content;
                    findLabelPatient.labelName = labelName;
                    RequestHelper.request(findLabelPatient, rxSuccessListener, rxFailListener);
                    break;
                case 4:
                    // Asks for a page of 10 patients.
                    DoctorPatientListRequest doctorPatientListRequest = new DoctorPatientListRequest(this, Integer.parseInt(teamIdText), pageIndex, 10, content);
                    doctorPatientListRequest.setFailCallback(requestFailListener);
                    doctorPatientListRequest.setSuccessListener(requestSuccessListener);
                    doctorPatientListRequest.execute();
                    break;
                case 5:
                    // The same key is passed in all three search fields.
                    MultiFieldPatientSearch multiFieldPatientSearch = new MultiFieldPatientSearch(this, Integer.parseInt(teamIdText), content, content, content);
                    multiFieldPatientSearch.setFailCallback(requestFailListener);
                    multiFieldPatientSearch.setSuccessListener(requestSuccessListener);
                    multiFieldPatientSearch.execute();
                    break;
                case 6:
                    // Case 6 uses the searchKey and doctorId fields rather than content and
                    // teamIdText.
                    searchPatientsRx();
                    break;
            }
        } else {
            showEmptyView(true);

        }
    }

    private void refreshPatientList() {
        // A new adapter is built each time over the current patientList, then history is hidden
        // before it is attached.
        patientAdapter = new PatientListAdapter(this, patientList);
        showHistory(false);
        listView.setAdapter(patientAdapter);
    }

    private ActionCallbacks.RequestSuccessListener requestSuccessListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseContent) {
            LoadingDialog.dismiss();
            // Success is judged by finding the raw substring "\"code\":200" in the response text;
            // any other reply shows the empty view.
            if (responseContent.result.indexOf("\"code\":200") != -1) {
                hideKeyboard();
                // Replaces the list reset in searchPatients with the parsed "body" array.
                patientList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(responseContent.result);
                    JSONArray body = object.getJSONArray("body");
                    LogUtils.e(body.toString() + "tostring");
                    List<Patient> patients = (List<Patient>) JsonUtils.fromJson(body.toString(), new TypeToken<List<Patient>>() {
                    }.getType());
                    patientList.addAll(patients);
                    // Example: an empty body array gives an empty list and shows the empty view,
                    // though the list is still refreshed below.
                    if (body.length() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for every code-200 reply, swapping the history view for the result list.
                refreshPatientList();
            } else {
                showEmptyView(true);
            }

        }
    };

    private void showEmptyView(boolean showEmpty) {
        if (showEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            // Sets the shared empty-result text and image each time it is shown.
            emptyLabel.setText(R.string.ngr_patient_zhuanzhen_cannotsearchpatient);
            emptyImage.setBackgroundResource(R.drawable.ngr_patient_nowomen);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int action_id, KeyEvent keyEvent) {
        // Only the keyboard's search action is handled; returning false lets other actions behave
        // as usual.
        if (action_id == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

    /**
     * A non-empty trimmed key is recorded in history before the request is sent.
     */
    private void doSearch() {
        // Trimmed, so a key of only spaces counts as empty and shows the empty view.
        searchKey = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(searchKey)) {
            addHistory(searchKey);
        }
        searchPatients(searchKey);
    }

    private void saveHistory() {
        // Nothing was loaded when onCreate returned before initViews().
        if (sharedPrefs == null) {
            return;
        }
        // Serialized to JSON under the same key that initHistory reads.
        String searchData = JsonParse.getInstance().getJsonFromObject(searchHistory);
        sharedPrefs.putString(PrefKeys.SEARCH_HISTORY_KEY, searchData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // History is written on every destroy, which includes clears and deletions made while the
        // screen was open.
        saveHistory();
    }

    private void hideKeyboard() {
        // The manager is null when onCreate returned before reading it.
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private ActionCallbacks.FailCallback requestFailListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int code, String msg) {
            // Any failure shows the same empty view as a search with no results.
            showEmptyView(true);
            LoadingDialog.dismiss();
        }
    };

    private RequestHelper.ObjectSuccessCallback rxSuccessListener = new RequestHelper.ObjectSuccessCallback() {
        @Override
        public void onSuccess(Serializable serializable) {
            LoadingDialog.dismiss();
            hideKeyboard();
            // The result is cast to a patient list and appended to the list searchPatients reset.
            ArrayList<Patient> patientList = (ArrayList<Patient>) serializable;
            if (CollectionUtils.isNotEmpty(patientList)) {
                SearchPatientActivity.this.patientList.addAll(patientList);
                // The adapter is rebuilt only when there are results; an empty result leaves the
                // list view hidden behind the empty view.
                refreshPatientList();
                showEmptyView(false);
            } else {
                showEmptyView(true);
            }
        }
    };

    private RequestHelper.ObjectFailCallback rxFailListener = new RequestHelper.ObjectFailCallback() {
        @Override
        public void onFail(int code, String msg) {
            LoadingDialog.dismiss();
            showEmptyView(true);
        }
    };


    private void searchPatientsRx() {
        // Bound until the DESTROY event, so a response that arrives after the screen closes is not
        // delivered.
        HttpClient.getInstance().create(PatientHttpApi.class).getPatientList(searchKey,doctorId,pageIndex,10)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver(){
                    @Override
                    public void onNext(Object o) {
                        handleResponse((PatientListResponse) o);
                    }

                    public void handleResponse(PatientListResponse response) {
                        LoadingDialog.dismiss();
                        hideKeyboard();
                        // The response is treated as a collection of patients and appended
                        // directly.
                        if (CollectionUtils.isNotEmpty(response)) {
                            SearchPatientActivity.this.patientList.addAll(response);
                            showEmptyPatientView(false);
                        } else {
                            showEmptyPatientView(true);
                        }
                        // Refreshes even with no results, so history is hidden either way.
                        refreshPatientList();
                    }

                    @Override
                    public void onError(Throwable t) {
                        LoadingDialog.dismiss();
                        // Shows the error's message as a toast before switching to the empty view.
                        ToastUtil.show(t.getMessage());
                        showEmptyPatientView(true);
                    }
                });
    }

    /**
     * Same layout handling as showEmptyView but with its own text and image; only the case 6
     * request uses it.
     */
    private void showEmptyPatientView(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyLabel.setText("未找到该患者的可开发票预约记录");
            emptyImage.setBackgroundResource(R.drawable.ngr_patient_no_select_patient);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


}
