/*
 * Lets the signed-in doctor pick patients group by group, by single patient, or all at once, and
 * hands the choice back over EventBus. loadLabels fetches the group rows from queryLabelGroup.
 * Opening a row lazily fetches that group's patients through one of three requests, chosen by the
 * group's type, and caches them in patientsByLabel by row position; labelsVersion makes replies
 * that arrive after a reload store nothing. The choice is kept in selectedPatients and
 * excludedPatients, keyed by mpiId, together with allChecked and selectedCount, and
 * updateSelectionText renders it. A filter path (loadForFilter, resetFilter and the list
 * callbacks) fills adapterParams for patientAdapter and keeps their selected flags in step through
 * syncPatientSelection.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorPatientListRequest;
import com.syteza.ngaridoctor.action.FindAllPatientsAction;
import com.syteza.ngaridoctor.action.FindPatientsByLabelAction;
import com.syteza.ngaridoctor.action.FindScancodePatientsAction;
import com.syteza.ngaridoctor.action.FindSignPatientsAction;
import com.syteza.ngaridoctor.action.FindSignedPatientsAction;
import com.syteza.ngaridoctor.action.PatientNumByLabelLoader;
import com.syteza.ngaridoctor.action.PatientNumLoader;
import com.syteza.ngaridoctor.action.SignPatientNumLoader;
import com.syteza.ngaridoctor.http.response_legency.FindAllConcernedPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindNotAddLabelPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindSignPatientByDoctorIdWithPageResponse;
import com.syteza.ngaridoctor.popup.LabelPopupWindow;
import com.syteza.ngaridoctor.patient.data.SelectInnerRecycleViewAdapter;
import com.syteza.ngaridoctor.patient.data.SelectPatientsForFollowUpAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patientnew.PatientListNewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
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
import eh.entity.mpi.LabelGroup;
import eh.entity.mpi.Labels;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick below overrides the base activity's handler; it branches on the ids registered with
 * setClickableItems in onCreate and on the title ids.
 */
public class SelectPatientsForAllActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    /**
     * True until the first pull-to-refresh. While true, loadLabels shows the full-screen loading
     * view and finishRefresh hides it, so later reloads show only the pull header.
     */
    private boolean isFirstLoad;
    private LabelGroup labelGroup;
    /**
     * Cleared by loadLabelPatients before a lazy group request, and set again by that request's
     * success listener or by failCallback.
     */
    private boolean isRequestFinished;
    /**
     * Chooses what Save does after posting the event: false closes the screen, while true first
     * sends a batch label save and closes only on a success reply.
     */
    private boolean submitFollowUp = false;

    BaseRecyclerViewAdapter<LabelGroup.LableInfo> labelAdapter;

    private LinearLayout bottomLayout;
    private ImageView titleArrow;
    private TextView titleView;
    /**
     * Index last picked in the filter popup; it is passed back to show so the popup opens on it.
     */
    private int filterIndex;
    private LabelPopupWindow filterPopup;
    private ArrayList<Labels> labelList = new ArrayList<>();
    private ArrayList<String> filterLabelNames = new ArrayList<>();
    private String filterName;
    /**
     * Popup entry 0 sets 0, entry 1 sets 2, entry 2 sets 4, and any later entry sets 3 with
     * filterName as the label. loadForFilter and loadTotalCount also handle 1.
     */
    private int filterType = 0;
    private SelectPatientsForFollowUpAdapter patientAdapter;
    private TextView selectCountView;
    private TextView saveTextView;
    private RefreshHandler refreshHandler;
    /**
     * Last parsed FindAllPatientsAction reply. Once rows exist, loadForFilter reads its other and
     * scancode lists to pick the next request.
     */
    private FindAllConcernedPatientResponse.FindAllConcernedPatientBody body;

    /**
     * Patient rows appended by the list callbacks. A value of 0 means nothing has loaded under the
     * current filter, and resetFilter sets it back to 0.
     */
    private int loadedCount = 0;
    /**
     * Count of rows appended as "other". loadForFilter sends it as the second argument of the
     * follow-up request with from 2.
     */
    private int otherCount = 0;

    /**
     * Rows for patientAdapter on the filter path. Header rows have a null patient and only a
     * status; patient rows carry the patient, its status and a selected flag that
     * syncPatientSelection keeps in step.
     */
    private ArrayList<SelectPatientsForFollowUpAdapter.AdapterParam> adapterParams = new ArrayList<>();
    /**
     * The chosen set when allChecked is false. Keying by mpiId keeps one entry per patient however
     * often it is added.
     */
    public HashMap<String, Patient> selectedPatients = new HashMap<>();
    /**
     * Patients left out when allChecked is true. It is cleared together with the selection in
     * resetFilter.
     */
    public HashMap<String, Patient> excludedPatients = new HashMap<>();
    private boolean isTitleArrowUp;
    private boolean hasLabelFilter = false;
    private String currentLabelName;
    private boolean isLoading;
    private PtrClassicFrameLayout refreshFrame;
    private boolean isRefreshing;
    SelectPatientsEvent selectPatientsEvent;
    /**
     * Count driving updateSelectionText. A single toggle moves it by 1 and a group toggle moves it
     * by the group's num, so it can run ahead of selectedPatients.size() while groups are still
     * unloaded.
     */
    private int selectedCount = 0;
    /**
     * Sum of group sizes after loadLabels, or the server total after loadTotalCount. When
     * allChecked, the Save guard compares excludedPatients against it.
     */
    private int totalCount;
    boolean allChecked;
    CheckBox chooseAllCheckBox;

    public HashMap<String, List<Patient>> selectedPatientsByGroup = new HashMap<>();
    public HashMap<String, List<Patient>> excludedPatientsByGroup = new HashMap<>();
    /**
     * Lazy cache of each group's patients keyed by the group's row position. loadLabels clears it,
     * so positions from an older group list never map onto a new one.
     */
    private Map<Integer, List<Patient>> patientsByLabel;
    /**
     * After a load this is the same list object as labelGroup.list, so flipping isSelect here
     * changes what the group rows render.
     */
    private List<LabelGroup.LableInfo> labelInfos;

    /**
     * Order matters here: initRefreshList creates refreshHandler and recyclerView, and initViews
     * finds the bottom views, before loadLabels uses the hint view and attaches the group adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_select_patients_for_all);
        initData();
        initRefreshList();
        initViews();
        isFirstLoad = true;
        // Created before loadLabels, which clears the cache on entry.
        patientsByLabel = new HashMap<>();
        labelInfos = new ArrayList<>();
        loadLabels();
        // Lets onEventMainThread receive Patient events posted elsewhere; onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);
        setClickableItems(new int[]{R.id.left, R.id.llsearch, R.id.ll_sellect, R.id.save});

    }

    /**
     * Unregistering pairs with the registration in onCreate, so EventBus keeps no reference to the
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the group rows and resets what depends on them: totalCount restarts at 0 and is
     * summed again from the reply, and the lazy cache is dropped.
     */
    private void loadLabels() {
        totalCount = 0;
        patientsByLabel.clear();
        // Any lazy group request still in flight compares its captured version with this counter
        // and stores nothing when they differ.
        labelsVersion++;
        isLoading = true;
        isRequestFinished = true;
        if (isFirstLoad) {
            refreshHandler.getHintView().showLoading();
        }
        // The subscription is bound to end at the DESTROY event, so no callback runs on a
        // destroyed activity.
        HttpClient.getInstance()
                  .create(PatientHttpApi.class)
                  .queryLabelGroup(AppSession.doctor.doctorId)
                  .compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                  .subscribe(new ResponseObserver() {

                      @Override
                      public void onNext(Object o) {
                          handleLabelGroup((LabelGroup) o);
                      }


                      // Both an error and completion end the refresh. On success finishRefresh
                      // also runs inside handleLabelGroup, which only re-applies the same hint
                      // state.
                      @Override
                      public void onError(Throwable error) {
                          finishRefresh();
                      }

                      @Override
                      public void onComplete() {
                          finishRefresh();
                      }

                      // Drops groups whose num is the string "0" and sums the rest into
                      // totalCount. After a removal, i steps back so the entry that slid into slot
                      // i is checked too. For nums "3", "0", "5" two groups remain and totalCount
                      // is 8. Any num that is not an int makes parseInt throw inside onNext.
                      public void handleLabelGroup(LabelGroup labelGroup) {
                          for (int i = 0; i < labelGroup.list.size(); i++) {
                              if (labelGroup.list.get(i).num.equals("0")) {
                                  labelGroup.list.remove(i);
                                  i--;
                                  continue;
                              }
                              totalCount = totalCount + Integer.parseInt(labelGroup.list.get(i).num);
                          }
                          // Both fields point at the reply's list, so edits made through
                          // labelInfos change labelGroup.list too.
                          SelectPatientsForAllActivity.this.labelGroup = labelGroup;
                          SelectPatientsForAllActivity.this.labelInfos = labelGroup.list;
                          // With no groups left the adapter is not touched. finishRefresh then
                          // sees an empty labelGroup.list and shows the empty hint.
                          if (labelInfos.size() > 0) {
                              bindLabelGroups(labelGroup);
                          }
                          finishRefresh();
                      }


                      @Override
                      public void onSubscribe(@NonNull Disposable d) {

                      }
                  });


    }

    /**
     * Set once the group adapter has first been attached to the list.
     */
    private boolean adapterReady;
    /**
     * Generation counter raised by each loadLabels. Each lazy group request copies it when sent
     * and stores its reply only if the copy still matches.
     */
    private int labelsVersion;

    /**
     * The adapter is created once and later only gets new data. The listeners built in
     * bindDataToView capture the row's info and position at bind time.
     */
    private void bindLabelGroups(final LabelGroup labelGroup) {
        if (labelAdapter != null) {
            labelAdapter.setDataList(labelGroup.list);
            labelAdapter.notifyDataSetChanged();
            return;
        }
        labelAdapter = new BaseRecyclerViewAdapter<LabelGroup.LableInfo>(labelGroup.list, R.layout.ngr_patient_item_lable_select) {
            // Runs on every bind of a group row, including the rebind that notifyItemChanged
            // triggers after a lazy load. It builds a fresh inner adapter from patientsByLabel
            // each time, so a recycled view keeps no patients from another group.
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, final int position, final LabelGroup.LableInfo info) {
                TextView tv_tagname = (TextView) holder.getView(R.id.tv_tagname);
                TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                final ImageView iv = (ImageView) holder.getView(R.id.iv_arrow);
                final ImageView iv_select_all = (ImageView) holder.getView(R.id.select_flag);
                LinearLayout ll_getData = (LinearLayout) holder.getView(R.id.ll_getdata);

                //懒加载方式  用户需要打开哪个标签的数据就去取那个数据
                final RecyclerView mRecyclerView = (RecyclerView) holder.getView(R.id.mRecyclerView);
                // Each bind sets the inner list's animator and vertical layout manager again.
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setLayoutManager(new LinearLayoutManager(SelectPatientsForAllActivity.this.getActivity(), LinearLayoutManager.VERTICAL, false));

                tv_num.setText("(共" + info.num + "人)");
                tv_tagname.setText(info.labelName);
                iv_select_all.setImageResource(info.isSelect ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2);
                // Open state is stored on info.isOPen rather than on the view, so a recycled view
                // shows the open state of the group it now holds.
                mRecyclerView.setVisibility(info.isOPen ? View.VISIBLE : View.GONE);
                iv.setImageResource(info.isOPen ? R.drawable.arrow_down_select : R.drawable.arrow_right_select);
                List<Patient> patients2 = new ArrayList<>();
                // Each bind pushes the group flag onto every cached patient and mirrors it into
                // selectedPatients, adding all of them by mpiId or removing them. Checks made one
                // by one inside the group are replaced by the group flag whenever the row binds
                // again, and a flag copied when the request was sent is brought up to date here.
                if (patientsByLabel.get(position) != null && patientsByLabel.get(position).size() > 0) {
                    patients2 = patientsByLabel.get(position);
                    for (int i = 0; i < patients2.size(); i++) {
                        patients2.get(i).setCheck(info.isSelect);
                        if (info.isSelect) {
                            selectedPatients.put(patients2.get(i).getMpiId(), patients2.get(i));
                        } else {
                            selectedPatients.remove(patients2.get(i).getMpiId());
                        }
                    }
                }
                // With nothing cached, patients2 is a new empty list. The inner list stays empty
                // until a reply is stored and notifyItemChanged rebinds this row.
                final SelectInnerRecycleViewAdapter selectPatientsAdapter = new SelectInnerRecycleViewAdapter(
                    SelectPatientsForAllActivity.this.mContext, patients2, R.layout.ngr_patient_item_select_for_all);
                mRecyclerView.setAdapter(selectPatientsAdapter);
                selectPatientsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Patient>() {
                    @Override
                    public void onItemClick(View view, int position, Patient data) {
                        togglePatient(view, position, data);
                    }

                    // Flips one patient, keeps selectedPatients and selectedCount in step with it,
                    // and repaints only that item's flag. Toggling on and then off returns
                    // selectedCount to its earlier value.
                    public void togglePatient(View view, int position, Patient patient) {
                        ImageView selectView = (ImageView) view.findViewById(R.id.select_flag);
                        patient.setCheck(!patient.isCheck());
                        if (patient.isCheck()) {
                            selectedPatients.put(patient.getMpiId(), patient);
                        } else {
                            selectedPatients.remove(patient.getMpiId());
                        }
                        selectedCount = patient.isCheck() ? selectedCount + 1 : selectedCount - 1;
                        selectView.setImageResource(
                            patient.isCheck() ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2);
                        refreshSelection();
                    }
                });
                // A click on the header toggles the open state and requests the group's patients,
                // on closing as well as opening. loadLabelPatients returns at once when a
                // non-empty list is cached, so reopening sends nothing.
                ll_getData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        info.isOPen = !info.isOPen;
                        mRecyclerView.setVisibility(info.isOPen ? View.VISIBLE : View.GONE);
                        iv.setImageResource(info.isOPen ? R.drawable.arrow_down_select : R.drawable.arrow_right_select);
                        loadLabelPatients(position, info, mRecyclerView);

                    }
                });
                // Group select-all flips isSelect and moves selectedCount by the group's num
                // whether or not its patients are loaded. For example, num "12" adds 12 when
                // turning on and subtracts 12 when turning off.
                iv_select_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        info.isSelect = !info.isSelect;
                        int labelCount = Integer.parseInt(info.num);
                        selectedCount = info.isSelect ? (selectedCount + labelCount) : (selectedCount - labelCount);
                        iv_select_all.setImageResource(info.isSelect ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2);
                        List<Patient> pptients = new ArrayList<>();
                        pptients = patientsByLabel.get(position);
                        // Only a loaded group updates its patients and inner list here. An
                        // unloaded group receives the flag when its reply arrives and the row
                        // binds.
                        if (pptients != null && pptients.size() > 0) {
                            for (int i = 0; i < patientsByLabel.get(position).size(); i++) {
                                pptients.get(i).setCheck(info.isSelect);
                                if (info.isSelect) {
                                    selectedPatients.put(pptients.get(i).getMpiId(), pptients.get(i));
                                } else {
                                    selectedPatients.remove(pptients.get(i).getMpiId());
                                }
                            }
                            patientsByLabel.put(position, pptients);
                            selectPatientsAdapter.setDataList(pptients);
                            selectPatientsAdapter.notifyDataSetChanged();
                        }
                        refreshSelection();
                    }
                });
                return null;
            }
        };
        // Attached to the RecyclerView that initRefreshList takes from the pull-to-refresh frame.
        recyclerView.setAdapter(labelAdapter);

        adapterReady = true;

    }

    /**
     * Called after each patient or group toggle; its visible effect is updateSelectionText.
     */
    private void refreshSelection() {
        int LabelGroupNum = labelInfos.size();
        int LabodingPatientNum = patientsByLabel.size();
        updateSelectionText();
    }

    /**
     * Picks the lazy request by group type: 2, 3 and 4 each have their own, and any other type
     * starts nothing. A group whose cached list is missing or empty is requested again, because
     * empty replies are never stored.
     */
    private void loadLabelPatients(int postion, LabelGroup.LableInfo info, RecyclerView recyclerView) {
        if (patientsByLabel.get(postion) != null && patientsByLabel.get(postion).size() > 0) {
            return;
        }
        isRequestFinished = false;
        if (info.type == 2) {
            loadPatientsForType(postion, recyclerView, info.isSelect);
        } else if (info.type == 3) {
            loadPatientsForLabel(postion, info.labelName, recyclerView, info.isSelect);
        } else if (info.type == 4) {
            loadDoctorPatients(postion, recyclerView, info.isSelect);
        }

    }

    private void loadPatientsForType(final int postion, final RecyclerView recyclerView, final boolean isSelect) {
        // version and isSelect are captured when the request is sent. If loadLabels runs before
        // the reply arrives, version no longer equals labelsVersion and the reply is dropped.
        final int version = labelsVersion;
        FindScancodePatientsAction scancodePatientsAction = new FindScancodePatientsAction(this, Integer.parseInt
            (AppSession.doctorId), 0, 10000);
        scancodePatientsAction.setFailCallback(failCallback);
        scancodePatientsAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                isRequestFinished = true;

                final ObjectMapper mapper = Config.jsonMapper;
                try {
                    // Success is recognised by the substring "code":200 in the raw text before any
                    // parsing; any other reply leaves the cache unchanged.
                    if (info.result.indexOf("\"code\":200") != -1) {
                        // The same mapper object from Config parses every reply in this class, so
                        // its date format is set before each read.
                        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        FindNotAddLabelPatientResponse response = mapper.readValue(info.result, FindNotAddLabelPatientResponse.class);
                        // An absent or empty body is not cached, so the next open sends the
                        // request again.
                        if (response.getBody() != null && response.getBody().size() > 0) {
                            for (int i = 0; i < response.getBody().size(); i++) {
                                response.getBody().get(i).setCheck(isSelect);
                            }
                            if (version == labelsVersion) {
                                patientsByLabel.put(postion, response.getBody());
                                // The row at this position is rebound, so it reads the list from
                                // the cache whatever view currently shows it.
                                labelAdapter.notifyItemChanged(postion);
                            }
                        }
                    }
                } catch (JsonParseException e) {
                    // Parse failures are only logged; the group stays uncached and its inner list
                    // stays empty.
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        scancodePatientsAction.execute();
    }

    /**
     * Fetches a type 3 group by its labelName. Reply handling matches loadPatientsForType,
     * including the version check and the copied isSelect.
     */
    private void loadPatientsForLabel(final int postion, final String labelName, final RecyclerView recyclerView, final boolean isSelect) {
        final int version = labelsVersion;
        FindPatientsByLabelAction partientByLabelAction = new FindPatientsByLabelAction(this, Integer.parseInt(AppSession.doctorId), labelName, 0);
        partientByLabelAction.setFailCallback(failCallback);
        partientByLabelAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                isRequestFinished = true;

                final ObjectMapper mapper = Config.jsonMapper;
                try {
                    if (info.result.indexOf("\"code\":200") != -1) {
                        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        FindNotAddLabelPatientResponse response = mapper.readValue(info.result, FindNotAddLabelPatientResponse.class);
                        if (response.getBody() != null && response.getBody().size() > 0) {
                            for (int i = 0; i < response.getBody().size(); i++) {
                                response.getBody().get(i).setCheck(isSelect);
                            }
                            if (version == labelsVersion) {
                                patientsByLabel.put(postion, response.getBody());
                                labelAdapter.notifyItemChanged(postion);
                            }
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        partientByLabelAction.execute();
    }

    /**
     * Fetches a type 4 group with DoctorPatientListRequest, passing 0, 10000 and an empty string
     * after the doctor id.
     */
    private void loadDoctorPatients(final int postion, final RecyclerView recyclerView, final boolean isSelect) {
        final int version = labelsVersion;
        DoctorPatientListRequest request = new DoctorPatientListRequest(this, AppSession.doctor.doctorId, 0, 10000, "");
        request.setFailCallback(failCallback);
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {

                isRequestFinished = true;


                List<Patient> patients = null;
                // As in the other loaders, a reply counts as success only when its raw text
                // contains "code":200.
                if (info.result.indexOf("\"code\":200") != -1) {
                    JSONArray array = null;
                    try {
                        array = new JSONObject(info.result).getJSONArray("body");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The "body" array is cut out with org.json and turned into Patient objects by
                    // JsonUtils with a Gson TypeToken, not by the Jackson mapper.
                    patients = (List<Patient>) JsonUtils.fromJson(array.toString(), new TypeToken<List<Patient>>() {
                    }.getType());
                    if (patients != null && patients.size() > 0) {
                        for (int i = 0; i < patients.size(); i++) {
                            patients.get(i).setCheck(isSelect);
                        }
                        if (version == labelsVersion) {
                            patientsByLabel.put(postion, patients);
                            labelAdapter.notifyItemChanged(postion);
                        }

                    }
                }
            }
        });
        request.execute();
    }

    /**
     * Copies the map's values into a new list. A null or empty map gives an empty list, and the
     * order follows HashMap iteration rather than the order of selection.
     */
    ArrayList<Patient> mapValuesToList(Map<String, Patient> patientMap) {
        if (patientMap == null || patientMap.isEmpty()) {
            return new ArrayList<Patient>();
        }
        ArrayList<Patient> patients = new ArrayList<>();
        for (Map.Entry<String, Patient> entry : patientMap.entrySet()) {
            patients.add(entry.getValue());
        }
        return patients;
    }

    /**
     * Starts the list request for the current filterType and shows the bottom bar. For type 0, the
     * first request (loadedCount 0) sends from 1 and tagId. Once rows exist, a previous reply with
     * other patients leads to from 2 with otherCount, one with only scancode patients repeats from
     * 1 and tagId, and one with neither sends nothing. Types 2, 3 and 4 send no request from here.
     */
    private void loadForFilter(int tagId, boolean isRefresh) {
        bottomLayout.setVisibility(View.VISIBLE);
        switch (filterType) {
            case 0:
                if (loadedCount == 0) {
                    loadConcernedPatients(1, tagId, isRefresh);
                } else if (body.other != null && body.other.size() > 0) {
                    loadConcernedPatients(2, otherCount, isRefresh);
                } else if (body.scancode != null && body.scancode.size() > 0) {
                    loadConcernedPatients(1, tagId, isRefresh);
                }
                break;
            case 1://签约患者
                loadSignPatients(tagId);
                break;
            case 2://未添加标签患者
                break;
            case 3:
                break;
            case 4:
                break;
        }
    }

    /**
     * chooseAllCheckBox starts from allChecked, which is false on a new activity.
     */
    private void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        selectCountView = (TextView) findViewById(R.id.select_count);
        saveTextView = (TextView) findViewById(R.id.save);
        chooseAllCheckBox = (CheckBox) findView(R.id.cb_chooseall);
        chooseAllCheckBox.setChecked(this.allChecked);
    }

    /**
     * The full-screen loading view is hidden only on the first load, which is also the only time
     * loadLabels shows it. An empty group list hides the bottom bar and shows the empty hint; a
     * null labelGroup, as before any reply, goes to hide().
     */
    private void finishRefresh() {
        if (isFirstLoad) {
            refreshHandler.getHintView().hideLoading();
        }
        if (labelGroup != null && labelGroup.list != null && labelGroup.list.size() == 0) {//没有患者
            bottomLayout.setVisibility(View.GONE);
            refreshHandler.getHintView().showHint(0, null, null, null);
        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        isRefreshing = false;
    }

    /**
     * Builds the pull-to-refresh list that holds the group rows. A pull clears isFirstLoad before
     * reloading. Load-more is turned off, since loadLabels receives all groups in one reply.
     */
    private void initRefreshList() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("全部患者");
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFirstLoad = false;
                loadLabels();
            }
        });
        refreshHandler.setKeepHeaderWhenRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(true);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }


    /**
     * Handles the back button, global select-all, search, the title filter and Save.
     */
    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        if (vid == R.id.left) {
            // Leaving with a selection asks for confirmation first; with selectedPatients empty
            // the screen closes at once.
            if (this.selectedPatients.size() == 0) {
                super.finish();
            } else {
                CustomDialog.show(this, getString(R.string.ngr_patient_followup_tuichuttishi), new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        finish();
                    }
                });
            }
        } else if (vid == R.id.ll_sellect) {//全选
            toggleSelectAll();
        } else if (vid == R.id.llsearch) {
            // Search always receives the current filterType. For filter 3 it also receives
            // filterName under "labelName".
            if (this.filterType != 3) {
                Intent intent = new Intent(this, SearchPatientActivity.class);
                intent.putExtra("isGoPatientInfo", false);
                intent.putExtra("type", filterType);
                intent.putExtra("needFollow", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SearchPatientActivity.class);
                intent.putExtra("isGoPatientInfo", false);
                intent.putExtra("labelName", this.filterName);
                intent.putExtra("type", 3);
                intent.putExtra("needFollow", true);
                startActivity(intent);
            }
        } else if (vid == R.id.title || vid == R.id.title_spinner) {
            // The arrow points up while the popup is open; the popup's dismiss listener turns it
            // back down.
            isTitleArrowUp = !isTitleArrowUp;
            titleArrow.setImageResource(isTitleArrowUp ? R.drawable.ngr_patient_shangsanjiao : R.drawable.ngr_patient_xiasanjiao);
            showFilterPopup();
        } else if (vid == R.id.save) {
            // With allChecked, Save stops only when the exclusions are non-empty and equal
            // totalCount. With totalCount 8 it stops at 8 exclusions and goes on at 3 or 0.
            // Without allChecked, at least one patient must be selected.
            if (allChecked) {
                if (excludedPatients.size() != totalCount || excludedPatients.size() == 0) {
                } else {
                    return;
                }
            } else {
                if (selectedPatients.size() == 0) {
                    return;
                }
            }
            // The event carries both maps as lists plus the filter, allChecked and totalCount, so
            // the receiver can use the chosen set or the all-minus-exclusions form.
            EventBus.getDefault().post(new SelectPatientsEvent(mapValuesToList(selectedPatients), mapValuesToList(excludedPatients), filterType, filterName, allChecked, totalCount));
            if (!submitFollowUp) {
                finish();
            } else {

                // mpiIds for the batch save are the exclusions when allChecked and the selections
                // otherwise, matching the allChecked flag sent with them.
                List<String> mpiIds = new ArrayList<>();
                if (allChecked) {
                    for (Map.Entry<String, Patient> entry : excludedPatients.entrySet()) {
                        mpiIds.add(entry.getValue().getMpiId());
                    }
                } else {
                    for (Map.Entry<String, Patient> entry : selectedPatients.entrySet()) {
                        mpiIds.add(entry.getValue().getMpiId());
                    }
                }
                List<String> labelNames = new ArrayList<>();
                labelNames.add(selectPatientsEvent.getLabelName());
                HttpClient.getInstance()
                          .create(PatientHttpApi.class)
                          .batchSaveLabelFullSupportMore(allChecked, AppSession.doctorId, filterType, filterName, labelNames, mpiIds)
                          .compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                          .subscribe(new ResponseObserver() {

                              @Override
                              public void onNext(Object o) {
                                  handleSaveResult((String) o);
                              }


                              @Override
                              public void onError(Throwable error) {
                                  // On a transport error only the dialog is dismissed; the screen
                                  // stays open with its selection.
                                  LoadingDialog.dismiss();
                              }

                              @Override
                              public void onComplete() {

                              }

                              @Override
                              public void onSubscribe(@NonNull Disposable d) {

                              }

                              // Dismisses the dialog and posts TagNameEvent whatever the reply
                              // says. It closes only when "code" is "success", and otherwise
                              // toasts the server's msg and stays. A reply that is not JSON is
                              // only logged.
                              public void handleSaveResult(String response) {

                                  LoadingDialog.dismiss();
                                  EventBus.getDefault().post(new PatientListNewActivity.TagNameEvent());
                                  JSONObject resObj = null;
                                  try {
                                      resObj = new JSONObject(response);
                                      if (resObj.getString("code").equals("success")) {
                                          finish();
                                      } else {
                                          ToastUtil.show(resObj.getString("msg"), Toast.LENGTH_SHORT);
                                      }
                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                  }
                              }
                          });

            }
        }
    }

    /**
     * Flips the global select-all and copies it onto every group's isSelect. Rebinding the group
     * adapter runs bindDataToView for the visible rows, which pushes the flag into the cached
     * patients and selectedPatients. selectedCount is left unchanged, and under allChecked
     * updateSelectionText shows fixed text instead of a count.
     */
    private void toggleSelectAll() {
        allChecked = !allChecked;
        chooseAllCheckBox.setChecked(allChecked);
        if (allChecked && CollectionUtils.isNotEmpty(labelInfos)) {
            for (int i = 0; i < labelInfos.size(); i++) {
                labelInfos.get(i).isSelect = true;
            }

        } else if (CollectionUtils.isNotEmpty(labelInfos)) {
            for (int i = 0; i < labelInfos.size(); i++) {
                labelInfos.get(i).isSelect = false;
            }
        }
        updateSelectionText();
        if (labelAdapter != null) {
            labelAdapter.setDataList(labelInfos);
            labelAdapter.notifyDataSetChanged();
        }
        markSameLabelPatients();

    }

    /**
     * Builds a new popup on each open from filterLabelNames and the last filterIndex. A pick maps
     * index to filterType as 0→0, 1→2, 2→4 and any higher index→3 with that entry's name, and each
     * pick runs resetFilter before loading.
     */
    private void showFilterPopup() {
        filterPopup = new LabelPopupWindow(this);
        filterPopup.show(titleView, filterLabelNames, new LabelPopupWindow.OnLabelSelectedListener() {
            @Override
            public void onLabelSelected(int index, String labelName) {
                filterIndex = index;
                titleArrow.setImageResource(isTitleArrowUp ? R.drawable.ngr_patient_shangsanjiao : R.drawable.ngr_patient_xiasanjiao);
                switch (index) {
                    case 0:
                        filterType = 0;
                        filterName = getString(R.string.ngr_patient_allpatient);
                        titleView.setText(filterName);
                        resetFilter();
                        loadForFilter(0, true);
                        break;
                    case 1:
                        filterType = 2;
                        filterName = getString(R.string.ngr_patient_followup_weibiaoqianhuanzhe);
                        titleView.setText(filterName);
                        resetFilter();
                        loadForFilter(0, true);
                        break;
                    case 2:
                        filterType = 4;
                        filterName = "服务包患者";
                        titleView.setText(filterName);
                        resetFilter();
                        loadForFilter(0, true);
                        break;
                    default:
                        filterType = 3;
                        filterName = filterLabelNames.get(index);
                        resetFilter();
                        titleView.setText(filterName);
                        loadForFilter(0, true);
                        break;
                }
            }
        }, filterIndex);
        // Dismissing always resets the arrow to down and isTitleArrowUp to false, so the next
        // title click turns it up again.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleArrow.setImageResource(R.drawable.ngr_patient_xiasanjiao);
                isTitleArrowUp = false;
            }
        });
    }

    /**
     * Clears everything tied to the previous filter: rows, selections, exclusions, paging counters
     * and select-all. It also asks loadTotalCount for the new filter's total and refreshes the
     * count text.
     */
    private void resetFilter() {
        adapterParams.clear();
        loadTotalCount();
        selectedPatients.clear();
        if (patientAdapter != null) {
            markSameLabelPatients();
            patientAdapter.notifyDataSetChanged();
        }
        loadedCount = 0;
        otherCount = 0;
        selectedPatients.clear();
        excludedPatients.clear();
        allChecked = false;
        chooseAllCheckBox.setChecked(allChecked);
        updateSelectionText();
    }

    /**
     * The onEventMainThread name makes greenrobot EventBus deliver Patient events here on the main
     * thread. A patient is refused with a toast when it has an unfinished follow-up, when
     * selectedPatients.size() is 200, or when its mpiId is already selected. Otherwise it is added
     * and the filter rows are re-synced and repainted.
     */
    public void onEventMainThread(Patient patient) {
        if (patient.haveUnfinishedFollow) {
            ToastUtil.show(R.string.ngr_patient_followup_yijingtianjiasuifang, Config.shortDelay);
            return;
        }
        if (selectedPatients.size() == 200) {
            ToastUtil.show(R.string.ngr_patient_followup_xuanzeshangxian, Config.shortDelay);
            return;
        }
        if (!selectedPatients.isEmpty() && selectedPatients.get(patient.getMpiId()) != null) {
            ToastUtil.show(R.string.ngr_patient_followup_yijingtianjiahuanzhe, Config.shortDelay);
            return;
        }
        selectedPatients.put(patient.getMpiId(), patient);
        updateSelectionText();
        syncPatientSelection();
        markSameLabelPatients();
        if (patientAdapter != null) {
            patientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flags filter rows whose patient carries currentLabelName, and only while hasLabelFilter is
     * set; header rows are skipped. The scan runs only when at least one of labelNames and labels
     * is empty, and it checks whichever of them has entries, so a patient with both lists filled
     * stays unflagged. Flags are set here but never cleared.
     */
    private void markSameLabelPatients() {
        if (hasLabelFilter) {
            for (int i = 0; i < adapterParams.size(); i++) {
                if (adapterParams.get(i).patient == null) {
                    continue;
                } else {
                    List<String> labelNames = adapterParams.get(i).patient.getLabelNames();
                    List<RelationLabel> labels = adapterParams.get(i).patient.getLabels();
                    if (!CollectionUtils.isNotEmpty(labelNames) || !CollectionUtils.isNotEmpty(labels)) {
                        if (CollectionUtils.isNotEmpty(labelNames)) {
                            for (int j = 0; j < labelNames.size(); j++) {
                                if (labelNames.get(j).equals(currentLabelName)) {
                                    adapterParams.get(i).sameLable = true;
                                    break;

                                }
                            }
                        }
                        if (CollectionUtils.isNotEmpty(labels)) {
                            for (int j = 0; j < labels.size(); j++) {
                                if (labels.get(j).labelName.equals(currentLabelName)) {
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
     * Replies go to listCallback and failures to failCallback. With isReset the full-screen
     * loading view is shown after the request has started.
     */
    private void loadConcernedPatients(int from, int tagId, boolean isReset) {
        FindAllPatientsAction action = new FindAllPatientsAction(this, Integer.parseInt(AppSession.doctorId), from,
            tagId, 10000);
        action.setFailCallback(failCallback);
        action.setSuccessListener(listCallback);
        action.execute();
        if (isReset) {
            refreshHandler.getHintView().showLoading();
        }
    }

    /**
     * Loads the filter 1 list; replies are appended by signListCallback.
     */
    private void loadSignPatients(int labelId) {
        FindSignPatientsAction action = new FindSignPatientsAction(this, Integer.parseInt(AppSession.doctorId), labelId);
        action.setFailCallback(failCallback);
        action.setSuccessListener(signListCallback);
        action.execute();
    }


    /**
     * With allChecked the text is fixed, and Save turns blue unless selectedCount equals a
     * positive totalCount (8 of 8 uses the primary colour, 5 of 8 blue). Otherwise a positive
     * selectedCount shows the formatted size of selectedPatients with a blue Save. A zero or
     * negative selectedCount leaves text null, which clears the count view and leaves Save's
     * colour unchanged.
     */
    public void updateSelectionText() {
        String text = null;
        if (allChecked) {
            text = "全选";
            if (totalCount <= 0 || selectedCount != totalCount) {
                saveTextView.setTextColor(getResources().getColor(R.color.textColorBlue));
            } else {
                saveTextView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            }
        } else {
            if (selectedCount > 0) {
                text = getString(R.string.ngr_patient_followup_gongjiren, selectedPatients.size());
                selectCountView.setText(text);
                saveTextView.setTextColor(getResources().getColor(R.color.textColorBlue));

            }
        }

        selectCountView.setText(text);
    }

    /**
     * Requests the patient total for filterType, with each reply handled by countCallback. Type 4
     * sends nothing, so totalCount keeps its previous value.
     */
    private void loadTotalCount() {
        if (this.filterType == 0) {
            PatientNumLoader patientNumLoader = new PatientNumLoader(this, Integer.parseInt(AppSession.doctorId), 0);
            patientNumLoader.setFailCallback(emptyFailCallback);
            patientNumLoader.setSuccessListener(countCallback);
            patientNumLoader.load();
        } else if (this.filterType == 1) {
            SignPatientNumLoader loader = new SignPatientNumLoader(this, Integer.parseInt(AppSession.doctorId), 0);
            loader.setFailCallback(emptyFailCallback);
            loader.setSuccessListener(countCallback);
            loader.load();

        } else if (this.filterType == 2) {
            FindSignedPatientsAction action = new FindSignedPatientsAction(this, Integer.parseInt(AppSession.doctorId), 0);
            action.setFailCallback(emptyFailCallback);
            action.setSuccessListener(countCallback);
            action.execute();


        } else if (this.filterType == 3) {
            PatientNumByLabelLoader loader = new PatientNumByLabelLoader(this, Integer.parseInt(AppSession.doctorId), 0, filterName);
            loader.setFailCallback(emptyFailCallback);
            loader.setSuccessListener(countCallback);
            loader.load();
        }
    }

    /**
     * Shared by the list requests and the lazy group requests. It ends the refresh and hides the
     * bottom bar even when only one group's load has failed.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int requestCode, String responseData) {
            isRequestFinished = true;
            finishRefresh();
            bottomLayout.setVisibility(View.GONE);
        }

    };


    /**
     * Appends one page of FindAllPatientsAction results to adapterParams. In filter 0, a header
     * row with a null patient goes before the scancode patients when the list is empty, and before
     * the other patients when the list is empty or its last row is a scancode one. A first reply
     * with 2 scancode and 3 other patients gives header, 2 rows, header, 3 rows, with loadedCount
     * 5 and otherCount 3.
     */
    private ActionCallbacks.RequestSuccessListener listCallback = new ActionCallbacks
        .RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            final ObjectMapper mapper = Config.jsonMapper;
            try {
                if (info.result.indexOf("\"code\":200") != -1) {
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindAllConcernedPatientResponse response = mapper.readValue(info.result, FindAllConcernedPatientResponse.class);
                    body = response.getBody();
                    if (body.scancode != null) {
                        int scanCount = body.scancode.size();
                        if (filterType == 0 && scanCount > 0 && adapterParams.size() == 0) {
                            adapterParams.add(new SelectPatientsForFollowUpAdapter.AdapterParam(null, "scancode", false, false));
                        }
                        for (int i = 0; i < scanCount; i++) {
                            adapterParams.add(new SelectPatientsForFollowUpAdapter.AdapterParam(body.scancode.get(i), "scancode", false, false));
                            loadedCount++;
                        }
                    }
                    if (body.other != null) {
                        int otherCount2 = body.other.size();
                        if (filterType == 0) {
                            if (otherCount2 > 0 && adapterParams.size() == 0) {
                                adapterParams.add(new SelectPatientsForFollowUpAdapter.AdapterParam
                                    (null, "other", false, false));
                            } else if (otherCount2 > 0 && adapterParams.get(adapterParams.size() - 1).status.equals
                                ("scancode")) {
                                adapterParams.add(new SelectPatientsForFollowUpAdapter.AdapterParam
                                    (null, "other", false, false));
                            }
                        }
                        for (int i = 0; i < otherCount2; i++) {
                            adapterParams.add(new SelectPatientsForFollowUpAdapter.AdapterParam(body.other.get(i), "other", false, false));
                            loadedCount++;
                            otherCount++;
                        }
                    }
                    // Load-more is turned off when both lists are absent or both are empty.
                    if (body.other == null && body.scancode == null) {
                        refreshHandler.setLoadMoreEnabled(false);
                    } else if (body.other != null && body.other.size() == 0 && (body.scancode != null && body
                        .scancode.size() == 0)) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                // These run even for a reply without "code":200, so the loading view still ends. A
                // parse failure skips them and is only logged.
                finishRefresh();
                syncPatientSelection();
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
     * Appends signed patients as "other" rows without a header row. The local otherCount shadows
     * the field, so the field is raised through SelectPatientsForAllActivity.this.
     */
    private ActionCallbacks.RequestSuccessListener signListCallback = new ActionCallbacks
        .RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            final ObjectMapper mapper = Config.jsonMapper;
            try {
                if (info.result.indexOf("\"code\":200") != -1) {
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindSignPatientByDoctorIdWithPageResponse response = mapper.readValue(info.result, FindSignPatientByDoctorIdWithPageResponse.class);
                    if (response.getBody() != null && response.getBody().size() > 0) {
                        int otherCount = response.getBody().size();
                        for (int i = 0; i < otherCount; i++) {
                            adapterParams.add(new SelectPatientsForFollowUpAdapter.AdapterParam(response.getBody().get(i), "other", false, false));
                            loadedCount++;
                            SelectPatientsForAllActivity.this.otherCount++;
                        }
                    }
                    // Load-more is turned off only for a body that is present but empty.
                    if ((response.getBody() != null && response.getBody().size() == 0)) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                finishRefresh();
                syncPatientSelection();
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
     * Used by loadTotalCount, so a failed count request leaves totalCount and the screen
     * unchanged.
     */
    private ActionCallbacks.FailCallback emptyFailCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int requestCode, String responseData) {
        }

    };

    /**
     * Reads the "body" of a "code":200 reply into totalCount. A body that cannot be read as an int
     * throws JSONException, which is logged and leaves totalCount as it was.
     */
    private ActionCallbacks.RequestSuccessListener countCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> info) {
            if (info.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject jObject = new JSONObject(info.result);
                    LogUtils.e(info.result);
                    totalCount = jObject.getInt("body");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Sets each patient row's selected flag from the maps. With allChecked a row is selected
     * unless its mpiId is in excludedPatients; otherwise it is selected only if its mpiId is in
     * selectedPatients. Header rows with a null patient are skipped.
     */
    private void syncPatientSelection() {
        if (allChecked) {
            int size = adapterParams.size();
            for (int i = 0; i < size; i++) {
                SelectPatientsForFollowUpAdapter.AdapterParam adapterParam = adapterParams.get(i);
                if (adapterParam.patient == null) {
                    continue;
                } else {
                    String mpiId = adapterParam.patient.getMpiId();
                    if (excludedPatients.get(mpiId) != null) {
                        adapterParam.selected = false;
                    } else {
                        adapterParam.selected = true;
                    }
                }
            }
        } else {
            int size = adapterParams.size();
            for (int i = 0; i < size; i++) {
                SelectPatientsForFollowUpAdapter.AdapterParam adapterParam = adapterParams.get(i);
                if (adapterParam.patient == null) {
                    continue;
                } else {
                    String mpiId = adapterParam.patient.getMpiId();
                    if (selectedPatients.get(mpiId) != null) {
                        adapterParam.selected = true;
                    } else {
                        adapterParam.selected = false;
                    }
                }
            }
        }
    }

    private void initData() {

    }

}
