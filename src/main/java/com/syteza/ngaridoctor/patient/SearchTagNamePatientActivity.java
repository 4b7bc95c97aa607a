/*
 * Runs a search screen that looks up a doctor's patients and relation labels (groups) for one
 * keyword and shows the matches. A search starts from the keyboard's search action or a tap on a
 * history entry: doSearch resets paging, records the keyword in history and calls searchPatients,
 * which picks a layout from the first page of results. That layout sets searchMode, which the
 * load-more listener then uses to fetch further pages of 15. The keyword history is read from
 * preferences as JSON when the views are built and written back in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.patient.data.PatientAdapter;
import com.syteza.ngaridoctor.patient.data.RelationLabelAdapter;
import com.syteza.ngaridoctor.patient.data.TextDeleteAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.response.SearchPatientTagnameResponse;
import com.syteza.ngaridoctor.patientnew.PatientListNewActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reachable by route path or by the static starters; it implements the search box's TextWatcher
 * and editor-action callbacks itself.
 */
@Route(path = "/patient/searchtagnamepatientactivity")
public class SearchTagNamePatientActivity extends SysFragmentActivity implements TextWatcher, TextView.OnEditorActionListener {

    private SysEditText searchEdit;
    private Button cancelButton;
    private LinearLayout emptyLayout;
    /**
     * Patients shown in the result list; searchPatients replaces this reference with the response
     * list, and load-more appends to it.
     */
    private List<Patient> patients = new ArrayList<>();
    private SysListView patientListView;
    private SysListView labelListView;
    private ListView historyListView;
    private ListView resultListView;
    private InputMethodManager inputMethodManager;
    private RelationLabelAdapter labelAdapter;
    /**
     * Labels shown in the result list, replaced and appended the same way as patients.
     */
    private List<RelationLabel> labels = new ArrayList<>();
    private PatientAdapter patientAdapter;
    /**
     * Team id from the launching intent; 0 means none was given.
     */
    private int teamId;
    private View labelHeaderView;
    private View patientHeaderView;
    private View patientFooterView;
    private View labelFooterView;
    private View historyHeaderView;
    /**
     * Id sent with every search request and parsed back to an int when a patient row is opened:
     * the team id when one was given, otherwise the logged-in doctor's id.
     */
    private String teamIdText;

    /**
     * Opens the search without a team, so requests are scoped to the current doctor.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchTagNamePatientActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the search scoped to a team; a teamId of 0 behaves like start.
     */
    public static void startWithTeamId(Context context, int teamId) {
        Intent intent = new Intent(context, SearchTagNamePatientActivity.class);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_searchtagnamepatient);
        // Registered before the login check, so a CloseEvent can finish this screen even when
        // onCreate returns early; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        teamId = getIntent().getIntExtra("teamId", 0);
        patientHeaderView = LayoutInflater.from(this).inflate(
                PatientResources.LayoutRes.ngr_patient_item_headerview_patient, null);
        labelHeaderView = LayoutInflater.from(this).inflate(PatientResources.LayoutRes.ngr_patient_item_headerview_lable,
                null);
        labelFooterView = LayoutInflater.from(this).inflate(
                PatientResources.LayoutRes.ngr_patient_item_bootomview_patient, null);
        // The "more groups" footer opens the single-kind search in mode 2 with the current text;
        // it is only added when the label list was cut to four.
        labelFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchOnlyPatientOrLableActivity.start(SearchTagNamePatientActivity.this, 2, searchEdit.getText()
                        .toString());
            }
        });
        TextView labelMoreTitle = (TextView) labelFooterView.findViewById(PatientResources.IdRes2.tv_title);
        labelMoreTitle.setText("更多分组");
        patientFooterView = LayoutInflater.from(this).inflate(
                PatientResources.LayoutRes.ngr_patient_item_bootomview_patient, null);
        // The patient "more" footer opens the same screen in mode 1.
        patientFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchOnlyPatientOrLableActivity.start(SearchTagNamePatientActivity.this, 1, searchEdit.getText()
                        .toString());

            }
        });
        // Without a login the method stops here, so no views, history or input manager are set up;
        // saveHistory and hideKeyboard check for this.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }

        // Example: startWithTeamId(ctx, 12) sends "12"; start(ctx) sends AppSession.doctorId.
        if (teamId != 0) {
            teamIdText = String.valueOf(teamId);
        } else {
            teamIdText = AppSession.doctorId;
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();

    }

    /**
     * Binds the pull-to-refresh container, the history list, the two short lists of the combined
     * layout, the cancel button and the search box, then builds the history header.
     */
    private void initViews() {
        ptrFrame = (PtrFrameLayout) this.findViewById(PatientResources.IdRes2.material_style_ptr_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        // Pull-down refresh is off; the container only pages forward through load-more.
        refreshHandler.setPullRefreshEnable(false);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Offsets advance by the page size of 15: the first page uses offset 0, the first
                // load-more 15, the next 30.
                pageOffset += 15;
                LoadingDialog.show(SearchTagNamePatientActivity.this);
                // continue paging in whichever list is currently shown
                if (CollectionUtils.isNotEmpty(patients)) {
                    // Labels take precedence: if both lists hold items the mode ends as 2; if both
                    // are empty the mode from the last search stays.
                    searchMode = 1;
                }
                if (CollectionUtils.isNotEmpty(labels)) {
                    searchMode = 2;
                }
                // Requests the next page for the keyword stored by doSearch, not the box's current
                // text; the subscription is dropped when the activity is destroyed.
                HttpClient.getInstance().create(PatientHttpApi.class)
                        .getPatientAndLabel(teamIdText, keyword, searchMode, pageOffset, 15)
                        .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new ResponseObserver() {

                               @Override
                               public void onError(Throwable e) {
                                   // Undoes the advance so the next load-more asks for the same
                                   // offset again.
                                   pageOffset -= 15;
                                   LoadingDialog.dismiss();
                                   refreshHandler.refreshComplete();
                                   refreshHandler.loadMoreComplete();
                               }

                               @Override
                               public void onNext(Object value) {
                                   handleResponse((SearchPatientTagnameResponse) value);
                               }


                               @Override
                               public void onComplete() {
                                   LoadingDialog.dismiss();
                                   refreshHandler.refreshComplete();
                                   refreshHandler.loadMoreComplete();
                               }

                               @Override
                               public void onSubscribe(@NonNull Disposable d) {
                               }

                               // Appends the page to the list matching searchMode and refreshes
                               // its adapter. In mode 1 it is skipped while no patient adapter
                               // exists.
                               public void handleResponse(SearchPatientTagnameResponse body) {

                                   LoadingDialog.dismiss();
                                   refreshHandler.refreshComplete();
                                   refreshHandler.loadMoreComplete();
                                   if (searchMode == 1 && patientAdapter != null) {
                                       // A short page means the end was reached: 9 items back from
                                       // a request of 15 turns load-more off until doSearch turns
                                       // it on again.
                                       if (body.patientList.size() < 15) {
                                           refreshHandler.setLoadMoreEnabled(false);
                                       }
                                       patients.addAll(body.patientList);
                                       patientAdapter.notifyDataSetChanged();
                                   }
                                   if (searchMode == 2) {
                                       if (body.labelList.size() < 15) {
                                           refreshHandler.setLoadMoreEnabled(false);
                                       }
                                       labels.addAll(body.labelList);
                                       labelAdapter.notifyDataSetChanged();
                                   }
                               }
                           }

                        );
            }
        });
        // The list inside the pull-to-refresh container; it shows one kind of result at a time.
        resultListView = refreshHandler.getListView();

        historyListView = (ListView) findViewById(PatientResources.IdRes2.lvhistorycontent);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's own view id decides whether the tap deletes the entry or searches with
                // it.
                int viewID = view.getId();
                if (viewID == PatientResources.IdRes2.iv_del) {
                    // Position 0 is the history header, so row n maps to historyKeywords index n -
                    // 1.
                    historyKeywords.remove(position - 1);
                    historyAdapter.notifyDataSetChanged();
                } else if (viewID == PatientResources.IdRes2.list_item) {
                    searchEdit.setText(historyKeywords.get(position - 1));
                    searchEdit.setSelection(historyKeywords.get(position - 1).length());
                    // Putting the keyword in the box first lets doSearch read it back as the
                    // search term.
                    doSearch();
                }
            }
        });
        patientListView = (SysListView) findViewById(PatientResources.IdRes2.lvsearchpatient);
        labelListView = (SysListView) findViewById(PatientResources.IdRes2.lvsearchtag);
        emptyLayout = (LinearLayout) findViewById(PatientResources.IdRes2.ll_quesheng);
        cancelButton = (Button) findViewById(PatientResources.IdRes2.btncancel);
        // Cancel and the history clear view share this listener, and both end in onClick.
        cancelButton.setOnClickListener(mNoDoubleClickListener);
        searchEdit = (SysEditText) findViewById(PatientResources.IdRes2.edtsearchcontent);
        searchEdit.setDelIconShow(true);
        // Typing alone does not search; the watcher only reacts when the box becomes empty, and
        // the editor action starts searches.
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        initHeaderViews();
    }

    /**
     * Loads the history before building the header so setHistoryVisible can decide whether to
     * attach the adapter.
     */
    private void initHeaderViews() {
        initHistory();
        historyHeaderView = LayoutInflater.from(getActivity()).inflate(
                PatientResources.LayoutRes.ngr_patient_item_header_search, historyListView, false);
        historyHeaderView.findViewById(PatientResources.IdRes2.tv_clear).setOnClickListener(
                mNoDoubleClickListener);

        setHistoryVisible(true);
    }

    private PrefsWriter prefs;
    private ArrayList<String> historyKeywords;
    private TextDeleteAdapter historyAdapter;

    /**
     * An empty stored string gives a new empty list; otherwise the JSON is parsed into the list
     * the adapter displays, so edits to historyKeywords show after notifyDataSetChanged.
     */
    private void initHistory() {
        prefs = new PrefsWriter(getActivity(), PrefKeys.PREFS_NAME);
        String historyJsonString = prefs.getString(PrefKeys.KEY_SEARCH_HISTORY, "");
        if (TextUtils.isEmpty(historyJsonString)) {
            historyKeywords = new ArrayList<String>();
        } else {
            historyKeywords = (ArrayList<String>) JsonParse.getInstance().parseList(historyJsonString, String.class);
        }
        historyAdapter = new TextDeleteAdapter(getActivity(), historyKeywords);
    }

    /**
     * Keeps at most 20 distinct keywords, newest first. A repeated keyword moves to the front
     * without changing the size; with 20 entries, a new one drops the last and goes in at index 0,
     * so the size stays 20.
     */
    private void addToHistory(String keyword) {
        if (historyKeywords.contains(keyword)) {
            historyKeywords.remove(keyword);

            historyKeywords.add(0, keyword);
        } else {
            if (historyKeywords.size() >= 20) {
                historyKeywords.remove(historyKeywords.size() - 1);
            }
            historyKeywords.add(0, keyword);
        }
    }

    /**
     * 设置显示/隐藏历史搜索layout
     */
    public void setHistoryVisible(boolean visible) {
        // Showing attaches the header and adapter; hiding detaches both so the list is blank.
        if (visible) {
            // The header count check keeps repeated calls from adding the header twice.
            if (historyListView.getHeaderViewsCount() == 0) {
                historyListView.addHeaderView(historyHeaderView);
            }
            // With an empty history no adapter is set, and the header stays attached without rows.
            if (CollectionUtils.isNotEmpty(historyKeywords)) {
                historyListView.setAdapter(historyAdapter);
            }

        } else {
            historyListView.removeHeaderView(historyHeaderView);
            historyListView.setAdapter(null);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    public void handle(View view, Object tag) {

    }

    /**
     * Handles the ids of the two views wired to mNoDoubleClickListener.
     */
    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == PatientResources.IdRes2.btncancel) {
            closeActivity();
        } else if (viewID == PatientResources.IdRes2.tv_clear) {
            // Only the in-memory list is cleared here; the empty list reaches preferences in
            // onDestroy.
            historyKeywords.clear();
            setHistoryVisible(false);
        }

    }

    private void closeActivity() {
        finish();
    }

    /**
     * Back finishes the screen, and the key still goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 0 on a new search; searchPatients sets 1 when only patients matched and 2 when only labels
     * matched, and load-more reads it.
     */
    private int searchMode = 0;

    /**
     * Offset of the last requested page, reset to 0 by doSearch.
     */
    private int pageOffset = 0;

    boolean firstLoad = true;
    /**
     * Keyword of the current search, kept so load-more pages stay on it even if the box is edited.
     */
    private String keyword = "";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private boolean loading = false;
    private PtrFrameLayout ptrFrame;
    private RefreshHandler refreshHandler;


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the box goes back to the history view and hides the result list, the combined
        // layout and the empty state; non-empty text changes nothing here.
        if (TextUtils.isEmpty(s)) {
            setHistoryVisible(true);
            setEmptyLayoutVisible(false);
            ptrFrame.setVisibility(View.GONE);
            findViewById(PatientResources.IdRes2.sc_scrollview).setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
            historyHeaderView.setVisibility(View.VISIBLE);

        }

    }

    private List<Patient> searchResults;

    /**
     * Fetches the first page for the keyword and picks one of four layouts: patients only, labels
     * only, both, or none.
     */
    private void searchPatients(final String keyword) {
        historyHeaderView.setVisibility(View.GONE);
        searchResults = new ArrayList<Patient>();
        // An empty keyword shows the empty state without a request.
        if (StringUtils.isEmpty(keyword)) {
            setEmptyLayoutVisible(true);
            return;
        }
        LoadingDialog.show(this);
        // Offset 0 with searchMode 0, as set by doSearch, asks for both patients and labels.
        HttpClient.getInstance().create(PatientHttpApi.class)
                .getPatientAndLabel(teamIdText, keyword, searchMode, 0, 15)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {

                       @Override
                       public void onError(Throwable e) {
                           // A failed search hides the result container and shows the empty state
                           // before default error handling.
                           LoadingDialog.dismiss();
                           ptrFrame.setVisibility(View.GONE);
                           setEmptyLayoutVisible(true);
                           super.onError(e);
                       }

                       @Override
                       public void onNext(Object value) {
                           handleResponse((SearchPatientTagnameResponse) value);
                       }


                       public void handleResponse(SearchPatientTagnameResponse body) {
                           LoadingDialog.dismiss();
                           hideKeyboard();
                           // Clears the shown data and removes the headers and footers of the
                           // combined layout, so a later search can add them again without
                           // duplicates.
                           patients.clear();
                           labels.clear();
                           if (patientAdapter != null) {
                               patientAdapter.notifyDataSetChanged();
                               patientListView.removeHeaderView(patientHeaderView);
                               patientListView.removeFooterView(patientFooterView);

                           }
                           if (labelAdapter != null) {
                               labelAdapter.notifyDataSetChanged();
                               labelListView.removeHeaderView(labelHeaderView);
                               labelListView.removeFooterView(labelFooterView);
                           }
                           // The field now refers to the response lists, which later truncation
                           // and load-more change in place.
                           patients = body.patientList;
                           labels = body.labelList;
                           // Only patients matched: they go into the paged result list, and
                           // load-more continues in mode 1.
                           if (CollectionUtils.isNotEmpty(patients) && !CollectionUtils.isNotEmpty(labels)) {
                               showLoadingState();
                               searchMode = 1;
                               patientAdapter = new PatientAdapter(SearchTagNamePatientActivity.this, patients);
                               resultListView.setAdapter(patientAdapter);
                               resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                   @Override
                                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                       // Rows here have no header, so the position indexes
                                       // patients directly.
                                       PatientAvatarLoader.startPatientInfoById(SearchTagNamePatientActivity.this, patients
                                               .get(position).getMpiId(), Integer.parseInt(teamIdText));
                                   }
                               });
                               // Fewer than 15 on the first page means no more pages.
                               if (patients.size() < 15) {
                                   refreshHandler.setLoadMoreEnabled(false);
                               }
                           }
                           // Only labels matched: the same paged list is used with the label
                           // adapter in mode 2. A label tap opens the patient list in mode 3 for
                           // that label.
                           if (!CollectionUtils.isNotEmpty(patients) && CollectionUtils.isNotEmpty(labels)) {
                               showLoadingState();
                               searchMode = 2;
                               labelAdapter = new RelationLabelAdapter(SearchTagNamePatientActivity.this, labels);
                               resultListView.setAdapter(labelAdapter);
                               resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                   @Override
                                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                       PatientListNewActivity.start(SearchTagNamePatientActivity.this, 3, labels.get(position).labelName, labels
                                               .get(position).labelId, teamId);
                                   }
                               });
                               if (labels.size() < 15) {
                                   refreshHandler.setLoadMoreEnabled(false);
                               }
                           }
                           // Both matched: the paged container is hidden and the scroll view holds
                           // two short lists, each with a title header.
                           if (CollectionUtils.isNotEmpty(patients) && CollectionUtils.isNotEmpty(labels)) {
                               ptrFrame.setVisibility(View.GONE);
                               findViewById(PatientResources.IdRes2.sc_scrollview).setVisibility(View.VISIBLE);
                               // both kinds found: show at most four of each, with a "more" footer when cut
                               boolean showPatientMore = false;
                               boolean showLabelMore = false;
                               // Example: 7 patients become the first 4 and a "more" footer is
                               // added; the other 3 are only reachable through the footer's
                               // screen.
                               if (patients.size() > 4) {
                                   List<Patient> tempPatients = new ArrayList<Patient>();
                                   for (int i = 0; i < 4; i++) {
                                       tempPatients.add(patients.get(i));
                                   }
                                   patients.clear();
                                   patients.addAll(tempPatients);
                                   showPatientMore = true;
                               }
                               patientListView.addHeaderView(patientHeaderView);

                               patientAdapter = new PatientAdapter(SearchTagNamePatientActivity.this, patients);

                               patientListView.setAdapter(patientAdapter);
                               patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                   @Override
                                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                       // Position 0 is the header, so row position 3 opens
                                       // patients.get(2).
                                       if (position == 0) {
                                           return;
                                       }
                                       PatientAvatarLoader.startPatientInfoById(SearchTagNamePatientActivity.this, patients
                                               .get(position - 1).getMpiId(), Integer.parseInt(teamIdText));
                                   }
                               });
                               if (showPatientMore) {
                                   patientListView.addFooterView(patientFooterView);
                               }
                               if (labels.size() > 4) {
                                   List<RelationLabel> tempLabels = new ArrayList<RelationLabel>();
                                   for (int i = 0; i < 4; i++) {
                                       tempLabels.add(labels.get(i));
                                   }
                                   labels.clear();
                                   labels.addAll(tempLabels);
                                   showLabelMore = true;
                               }
                               labelListView.addHeaderView(labelHeaderView);
                               labelAdapter = new RelationLabelAdapter(SearchTagNamePatientActivity.this, labels);
                               labelListView.setAdapter(labelAdapter);
                               labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                   @Override
                                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                       // Same header offset as the patient list: position n opens
                                       // labels.get(n - 1).
                                       if (position == 0) {
                                           return;
                                       }
                                       PatientListNewActivity.start(SearchTagNamePatientActivity.this, 3, labels.get(position - 1).labelName, labels
                                               .get(position - 1).labelId, teamId);
                                   }
                               });
                               if (showLabelMore) {
                                   labelListView.addFooterView(labelFooterView);
                               }
                               emptyLayout.setVisibility(View.GONE);
                           }
                           // Nothing matched: only the empty state is shown, including over the
                           // history list.
                           if (!CollectionUtils.isNotEmpty(patients) && !CollectionUtils.isNotEmpty(labels)) {
                               emptyLayout.setVisibility(View.VISIBLE);
                               ptrFrame.setVisibility(View.GONE);
                               findViewById(PatientResources.IdRes2.sc_scrollview).setVisibility(View.GONE);
                               historyListView.setVisibility(View.GONE);
                           }
                       }


                       @Override
                       public void onComplete() {

                       }

                       @Override
                       public void onSubscribe(@NonNull Disposable d) {

                       }
                   }

                );

    }

    /**
     * Shows the paged result container and hides the combined scroll view, the empty state and the
     * history.
     */
    private void showLoadingState() {
        ptrFrame.setVisibility(View.VISIBLE);
        findViewById(PatientResources.IdRes2.sc_scrollview).setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        historyListView.setVisibility(View.GONE);
    }

    /**
     * The empty state and the combined scroll view swap visibility: showing one hides the other.
     */
    private void setEmptyLayoutVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            findViewById(PatientResources.IdRes2.sc_scrollview).setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            findViewById(PatientResources.IdRes2.sc_scrollview).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Only the keyboard's search action is consumed; other actions fall through to default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

    /**
     * Starts a new search from the box text: load-more is turned on again, paging and mode reset,
     * and a non-empty keyword is saved to history.
     */
    private void doSearch() {
        refreshHandler.setLoadMoreEnabled(true);
        historyListView.setVisibility(View.GONE);
        // Clears state from the last search so load-more counts from the first page and the
        // request asks for both kinds.
        pageOffset = 0;
        searchMode = 0;
        keyword = searchEdit.getText().toString();
        if (!StringUtils.isEmpty(keyword)) {
            addToHistory(keyword);
        }
        searchPatients(keyword);

    }

    /**
     * Skipped when onCreate returned early and the input manager was never fetched.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Writes the whole history list as one JSON string under the same key initHistory reads.
     */
    private void saveHistory() {
        // history is never loaded when onCreate returned early
        if (prefs == null) {
            return;
        }
        String historyString = JsonParse.getInstance().getJsonFromObject(historyKeywords);
        prefs.putString(PrefKeys.KEY_SEARCH_HISTORY, historyString);
    }

    /**
     * Saves history, then unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveHistory();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Object getInstanceParam(Object tag) {
        return null;
    }

    /**
     * Empty event type; posting it on the default EventBus finishes this screen.
     */
    public static class CloseEvent {

    }

    /**
     * EventBus calls this on the main thread for each CloseEvent while the screen is registered.
     */
    public void onEventMainThread(CloseEvent event) {
        finish();
    }

    @Override
    public void resloveIntent(Intent intent) {
    }

}
