/*
 * Shows the doctor a paged, pull-to-refresh list of patients they may know, split into a concern
 * section and a business section, each headed by a title row. loadPatients fetches pages of 10
 * from PatientHttpApi, and handleResult appends header rows and items to the shared concernItems
 * list while advancing the offset and loadType fields that the next request reads. A follow-up
 * button opens either a template dialog or the follow-up plan screen, depending on relationFlag. A
 * tag flow works in three steps: pickTagForPatient records currentPatient, a LableTag event fills
 * labelNames, and saveLabels sends the relation or focus request and then clears the labels.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.MultiLayoutAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.Analytics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AddRelationPatient;
import com.syteza.ngaridoctor.action.FocusOnPatient;
import com.syteza.ngaridoctor.http.model.FindConcernPatientBean;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.request.AddRelationPatientNew;
import com.syteza.ngaridoctor.http.response.AddRelationPatientResponse;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.AllFollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog2;
import com.syteza.ngaridoctor.patientnew.adapter.ConcernPatientAdapter;
import com.syteza.ngaridoctor.rx.RxTransformers;
import de.greenrobot.event.EventBus;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.LableTag;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationDoctor;
import eh.entity.mpi.RelationPatient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Screen state lives in fields shared by the refresh callbacks, the network observer and the
 * EventBus handler, all of which run on the main thread.
 */
public class PatientMaybeKnowActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_maybe_know);
        // Registering here is paired with the unregister in onDestroy, so LableTag events reach
        // onEventMainThread only while the activity exists.
        EventBus.getDefault().register(this);

        initView();
    }

    /**
     * Launches this screen with no extras, because all of its data is fetched after creation.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PatientMaybeKnowActivity.class);
        context.startActivity(starter);
    }

    /**
     * concernItems must be created before any callback or load can run, since finishRefresh,
     * onRefresh and handleResult all use it without a null check.
     */
    private void initView() {
        concernItems = new ArrayList<>();
        backButton = (LinearLayout) findViewById(PatientResources.IdRes2.llback);
        titleView = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        addFollowUpView = (LinearLayout) findViewById(PatientResources.IdRes2.mAddFollowUpView);
        hintView = (HintViewFramelayout) findViewById(PatientResources.IdRes2.idhintview);
        ptrLayout = (PtrClassicFrameLayout) findViewById(PatientResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrLayout, RefreshHandler.ContentType.PinnedSectionListView);
        hintView.showLoading();
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadMoreEnabled(true);
        listView = refreshHandler.getListView();
        titleView.setText(getActivity().getString(PatientResources.StringRes.ngr_patient_maybe_know));
        //回调的设置
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging from the beginning: offset 0, both header flags
                // cleared and the list emptied, so handleResult adds the section headers again.
                loadType = 2;
                offset = 0;
                concernHeaderAdded = 0;
                businessHeaderAdded = 0;
                concernItems.clear();
                loadPatients(loadType, offset);
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Guard against overlapping load-more requests; finishRefresh clears the flag on
                // both success and error.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                loadPatients(loadType, offset);
            }
        });

        addFollowUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values 1 and 2 both open the template dialog, and 0 opens the plan list.
                // relationFlag is only changed by addRelation's response, so before that it keeps
                // the int default 0.
                if (relationFlag == 2) {
                    showModelDialog(v);
                }
                if (relationFlag == 1) {
                    showModelDialog(v);
                }
                if (relationFlag == 0) {
                    // The patient comes from the view tag. Nothing in this class sets that tag, so
                    // a null tag simply ignores the click.
                    Patient patient = (Patient) addFollowUpView.getTag();
                    if (patient == null) {
                        return;
                    }
                    AllFollowUpPlanActivity.start(getActivity(), patient);
                }
            }
        });
        setClickableItems(new int[]{PatientResources.IdRes2.llback});
        // The first load uses the field defaults, loadType 0 and offset 0; every non-empty result
        // switches loadType to 2.
        loadPatients(loadType, offset);
    }

    /**
     * Chooses the empty or content state from the accumulated list rather than the last page, then
     * ends both the refresh and load-more indicators so either gesture can fire again.
     */
    private void finishRefresh() {
        if (concernItems.size() == 0) {
            refreshHandler.getHintView().showEmpty(null);

        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }

    /**
     * Only events whose activityTag is 2 are handled, the same value pickTagForPatient passes to
     * PatientMyTagActivity. Labels are appended to labelNames, and saveLabels' callbacks clear
     * them again.
     */
    public void onEventMainThread(LableTag lableSetResponse) {
        if (lableSetResponse.activityTag == 2) {
            labelNames.addAll(lableSetResponse.lableList);
            saveLabels(labelNames);
        }
    }

    public HintViewFramelayout hintView;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout ptrLayout;
    private PinnedSectionListView listView;
    private ConcernPatientAdapter adapter;
    private ArrayList<FindConcernPatientItem> concernItems;
    private int loadType;
    private int offset;
    private LinearLayout backButton;
    private TextView titleView;
    private LinearLayout addFollowUpView;
    private Patient currentPatient;
    /**
     * 0, 1 or 2, as read by the follow-up click handler; it is written from the
     * AddRelationPatientResponse flag.
     */
    private int relationFlag;
    private boolean loadingMore;
    private CreateModelDialog2 modelDialog;
    /**
     * The patient is read from the clicked view's tag, so both the template-pick and create-new
     * paths receive the same patient as the follow-up button.
     */
    private void showModelDialog(View v) {
        final Patient patient = (Patient) v.getTag();
        modelDialog = new CreateModelDialog2(getActivity(), PatientResources.DialogLayout.create_model_dialog, new CreateModelDialog2.FollowUpDialogClickListener() {
            @Override
            public void onClick(View view) {
                int clickedId = view.getId();
                if (clickedId == PatientResources.IdRes2.tv_select) {
                    RandomModelActivity.start(getActivity(), patient);
                    modelDialog.dismiss();
                } else if (clickedId == PatientResources.IdRes2.tv_create) {
                    modelDialog.dismiss();
                    AddFollowUpActivity.startWithPatient(getActivity(), patient);
                } else if (clickedId == PatientResources.IdRes2.tv_cancel) {
                    modelDialog.dismiss();
                }
            }
        });
        modelDialog.show();
        // The window is adjusted after show(): full display width, the dialog's current height
        // kept, anchored at the bottom, with a transparent background.
        Window dialogWindow = modelDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        params.width = display.getWidth();
        params.height = modelDialog.getWindow().getAttributes().height;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(params);
        dialogWindow.setBackgroundDrawableResource(PatientResources.Color2.transparent);
    }
    //设置显示模块不同的关注列表样式
    private void showConcernList(ArrayList<FindConcernPatientItem> concernItems) {
        // The two layouts are the section title row and the row that holds a recycler view, so
        // each item is rendered as either a header or a content block.
        int[] layouts = new int[]{PatientResources.LayoutRes.ngr_patient_item_pinner_title_know, PatientResources.LayoutRes.ngr_patient_pinnerview_recycleview};
        // The adapter keeps a reference to concernItems, which is only changed in place (cleared,
        // appended), so later pages need only a notify and not a new adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ConcernPatientAdapter(concernItems, layouts, getActivity());
            adapter.setOnItemClickListener(new MultiLayoutAdapter.OnItemClickListener<FindConcernPatientItem>() {
                @Override
                public void onItemClick(View parent, int position, FindConcernPatientItem data) {
                }
            });
            listView.setAdapter(adapter);
        }
    }

    /**
     * Asynchronously records the relation between the logged-in doctor and the patient, and stores
     * the returned flag in relationFlag. A failure leaves relationFlag unchanged.
     */
    private void addRelation(Patient patient) {
        AddRelationPatientNew request = new AddRelationPatientNew();
        RelationPatient rp = new RelationPatient();
        // Integer.parseInt throws NumberFormatException if AppSession.doctorId is not a decimal
        // integer.
        rp.doctorId = Integer.parseInt(AppSession.doctorId);
        rp.mpiId = patient.getMpiId();
        request.rp = rp;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {

            @Override
            public void onSuccess(Serializable obj) {
                AddRelationPatientResponse response = (AddRelationPatientResponse) obj;
                relationFlag = response.flag;
            }
        }, new RequestHelper.ObjectFailCallback() {

            @Override
            public void onFail(int statusCode, String errorMsg) {
            }
        });
    }

    /**
     * 0 or 1 markers showing whether the concern or business header row is already in
     * concernItems; they stop a second header when later pages arrive.
     */
    private int concernHeaderAdded = 0;
    private int businessHeaderAdded = 0;

    /**
     * The parameters shadow the fields of the same names. The request uses the values passed in,
     * while handleResult updates the fields for the next call.
     */
    private void loadPatients(final int loadType, final int offset) {
        // Requests at most 10 rows per page. The lifecycle binding ends the subscription at
        // DESTROY, so handleResult does not run on a destroyed activity.
        HttpClient.getInstance().create(PatientHttpApi.class).findPossibleKnowPatient(AppSession.doctor.doctorId.intValue(), loadType, offset, 10)
            .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
            .subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onNext(Object value) {
                    handleResult((FindConcernPatientBean) value);
                }

                @Override
                public void onError(Throwable e) {
                    hintView.hideLoading();
                    finishRefresh();
                }

                @Override
                public void onComplete() {
                }

                public void handleResult(FindConcernPatientBean result) {
                    hintView.hideLoading();
                    ArrayList<FindConcernPatientItem> concernList = result.concernList;
                    ArrayList<FindConcernPatientItem> businessList = result.businessList;
                    // totalSize counts both lists in this page and decides below whether more
                    // pages can be requested. If both lists are empty, no branch below runs and
                    // offset and loadType stay the same.
                    int totalSize = concernList.size() + businessList.size();
                    //无需判断是否是当前页面状态，根据当前保存的状态标记，分情况填充数据项列表
                    //根据状态标记是否出现过，来填充项目列表的头部类型
                    //该列表有两个来源：关注列表，业务列表
                    //情况一：有关注列表，无业务列表
                    if (concernList.size() > 0 && businessList.size() == 0) {
                        // Concern-only page. The first page adds the header and sets offset to the
                        // page size; later pages add to it. Example: page sizes 10 then 10 give
                        // offset 10, then 20.
                        if (PatientMaybeKnowActivity.this.offset == 0 && concernHeaderAdded == 0) {
                            //没有出现过头部
                            FindConcernPatientItem headerItem = new FindConcernPatientItem();
                            headerItem.tag = getActivity().getString(PatientResources.StringRes.ngr_patient_follow_me);
                            concernHeaderAdded = 1;
                            concernItems.add(headerItem);
                            PatientMaybeKnowActivity.this.offset = concernList.size();
                        } else {
                            PatientMaybeKnowActivity.this.offset += concernList.size();
                        }
                        concernItems.addAll(concernList);
                        PatientMaybeKnowActivity.this.loadType = 2;

                    }

                    //情况二：无关注列表，有业务列表
                    if (concernList.size() == 0 && businessList.size() > 0) {
                        // Business-only page. A header is added when offset is 0 or a multiple of
                        // 10 and no business header exists yet. Example: after two full concern
                        // pages, offset is 20, so the header is added and offset becomes the
                        // business page size.
                        if ((PatientMaybeKnowActivity.this.offset == 0 || PatientMaybeKnowActivity.this.offset % 10 == 0) && businessHeaderAdded == 0) {
                            FindConcernPatientItem headerItem = new FindConcernPatientItem();
                            headerItem.tag = getActivity().getString(PatientResources.StringRes.ngr_patient_has_buss);
                            businessHeaderAdded = 1;
                            concernItems.add(headerItem);
                            // When the header is added, offset restarts at this page's business
                            // count, so it counts business rows rather than rows across both
                            // sections.
                            PatientMaybeKnowActivity.this.offset = businessList.size();
                        } else {
                            PatientMaybeKnowActivity.this.offset += businessList.size();
                        }
                        concernItems.addAll(businessList);
                        PatientMaybeKnowActivity.this.loadType = 2;
                    }

                    //情况三：有关注列表，有业务列表
                    if (concernList.size() > 0 && businessList.size() > 0) {
                        // Mixed page. The concern header comes first and the business header
                        // second, so a page that moves from one source to the other keeps the two
                        // sections in order.
                        if (PatientMaybeKnowActivity.this.offset == 0 && concernHeaderAdded == 0) {
                            concernHeaderAdded = 1;
                            FindConcernPatientItem headerItem = new FindConcernPatientItem();
                            headerItem.tag = getActivity().getString(PatientResources.StringRes.ngr_patient_follow_me);;
                            concernItems.add(headerItem);
                        }

                        concernItems.addAll(concernList);
                        // The business header is checked without an offset condition, so it is
                        // added once, at the point where business rows first appear.
                        if (businessHeaderAdded == 0) {
                            businessHeaderAdded = 1;
                            FindConcernPatientItem headerItem = new FindConcernPatientItem();
                            headerItem.tag = getActivity().getString(PatientResources.StringRes.ngr_patient_has_buss);
                            concernItems.add(headerItem);
                        }

                        concernItems.addAll(businessList);
                        PatientMaybeKnowActivity.this.loadType = 2;
                        // After a mixed page, offset becomes the business count alone. Example: 4
                        // concern and 6 business rows give offset 6.
                        PatientMaybeKnowActivity.this.offset = businessList.size();
                    }
                    // Runs after concernItems is updated so finishRefresh sees the new size when
                    // it chooses between the empty and content views.
                    finishRefresh();
                    //数所只有小于10的时候，才表示没有更多，否则默认有更多
                    if (totalSize < 10) {
                        // A page of fewer than 10 rows ends paging; a full page of exactly 10
                        // keeps load-more on even if nothing follows.
                        refreshHandler.setLoadMoreEnabled(false);
                    } else {
                        refreshHandler.setLoadMoreEnabled(true);
                    }
                    // Binds or refreshes the list only after the load-more state is set.
                    showConcernList(concernItems);
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only the back row is registered through setClickableItems, so it is the only id handled
     * here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Labels picked for currentPatient; filled by onEventMainThread and emptied by saveLabels'
     * callbacks.
     */
    private ArrayList<String> labelNames = new ArrayList<String>();
    /**
     * Stores the patient first, because saveLabels returns at once if currentPatient is null when
     * the label event arrives.
     */
    public void pickTagForPatient(Patient patient) {
        currentPatient = patient;
        PatientMyTagActivity.start(getActivity(), false, 2);
    }

    private void saveLabels(final ArrayList<String> labelNames) {
        if (currentPatient == null)
            return;
        // addRelation runs alongside either request below, and its response only updates
        // relationFlag.
        addRelation(currentPatient);
        // With no labels, only the relation is added through AddRelationPatient; with labels,
        // FocusOnPatient sends the relation together with the label list.
        if (labelNames.size() == 0) {
            RelationPatient relationPatient = new RelationPatient();
            relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
            relationPatient.mpiId = currentPatient.getMpiId();
            AddRelationPatient addRelationPatient = new AddRelationPatient(getActivity(), relationPatient);
            addRelationPatient.setFailCallback(new ActionCallbacks.FailCallback() {

                @Override
                public void processFail(int errCode, String errMsg) {
                    // Failure clears the labels without a message, so the next pick starts from an
                    // empty list.
                    PatientMaybeKnowActivity.this.labelNames.clear();
                }
            });
            addRelationPatient.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    // Both success paths return early if the activity is destroyed, before any
                    // event, toast or clearing.
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                    // The "refreshRecycle" string event goes to EventBus subscribers elsewhere;
                    // this class has no handler for String events.
                    EventBus.getDefault().post("refreshRecycle");
                    ToastUtil.show(getString(PatientResources.StringRes.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                    PatientMaybeKnowActivity.this.labelNames.clear();
                }
            });
            addRelationPatient.send();
        } else {
            // Only the labelled path shows the loading dialog, and both of its callbacks dismiss
            // it.
            LoadingDialog.show(getActivity());
            RelationDoctor relationDoctor = new RelationDoctor();

            relationDoctor.setDoctorId(Integer.parseInt(AppSession.doctorId));
            relationDoctor.setMpiId(currentPatient.getMpiId());
            FocusOnPatient focusOnPatient = new FocusOnPatient(getActivity(), relationDoctor, labelNames);
            focusOnPatient.setFailCallback(new ActionCallbacks.FailCallback() {

                @Override
                public void processFail(int errCode, String errMsg) {
                    ToastUtil.show(getString(PatientResources.StringRes.save_fail), Toast.LENGTH_SHORT);
                    LoadingDialog.dismiss();
                    PatientMaybeKnowActivity.this.labelNames.clear();
                }
            });
            focusOnPatient.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                    LoadingDialog.dismiss();
                    Analytics.onEvent(getActivity(), "NRD_Label_care");
                    // Success is decided by searching the raw response text for the code-200
                    // fragment. Any other body skips the refresh event and toast but still clears
                    // the labels.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        EventBus.getDefault().post("refreshRecycle");
                        ToastUtil.show(getString(PatientResources.StringRes.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                    }
                    PatientMaybeKnowActivity.this.labelNames.clear();
                }
            });
            focusOnPatient.send();
        }
    }
}
