/*
 * Shows a list of consultation advice reports for the meet-clinic result ids passed in the Intent,
 * fetched from ConsultationApi.findReportsByIds with a filter type of 0 or 1 picked from a
 * drop-down under the title. adviceList is the same list object the adapter holds, so every load
 * clears and refills it, then calls notifyDataSetChanged. Each onResume fetches the meet-clinic
 * detail, and its evaStatus decides whether the evaluation button shows and which mode it opens.
 * EventBus events reload the list or close the screen, and an AppEventBus subscription forwards
 * appoint-source picks to the appoint-submit route.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.MorePopCallbacks;
import com.android.sys.component.popup.MorePopWindow;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.ConsulationAdviceEvaluationActivity;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.yj.adapter.ConsultationAdviceAdapter;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.FindReportByListResponse;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsultationAdviceActivity extends SysFragmentActivity {
    private static final String KEY_STATUS = "status";
    private static final String KEY_IS_APPLY = "isApply";
    private static final String KEY_APPLY_ID = "meetclinicId";
    private static final String KEY_META_CLINIC_RESULT_IDS = "meetclinicResultIds";
    private static final String KEY_PATIENT = "patient";

    /**
     * Packs the arguments under the KEY_ constants. resloveIntent casts the result ids back to
     * ArrayList<Integer>, so callers are expected to pass an ArrayList.
     */
    public static void start(Context context, Patient mPatient, boolean status, boolean isApply, int meetClinicId, List<Integer> meetClinicResultIds, boolean hideCloseBtn) {
        Intent i = new Intent(context, ConsultationAdviceActivity.class);
        i.putExtra(KEY_STATUS, status);
        i.putExtra(KEY_IS_APPLY, isApply);
        // This literal key must match the one read in resloveIntent.
        i.putExtra("hideCloseBtn", hideCloseBtn);
        i.putExtra(KEY_APPLY_ID, meetClinicId);
        i.putExtra(KEY_PATIENT, mPatient);
        i.putExtra(KEY_META_CLINIC_RESULT_IDS, (Serializable) meetClinicResultIds);
        context.startActivity(i);
    }

    /**
     * Created once in onCreate and handed to the adapter, so it is cleared and refilled rather
     * than replaced.
     */
    private List<FindReportByListResponse.Param1> adviceList;
    private boolean status;
    public boolean isApply;
    private boolean hideCloseBtn;
    private int meetClinicId;
    public Patient patient;
    private RefreshHandler refreshHandler;
    private TextView evaluationView;
    /**
     * Copied from meetClinic.evaStatus on each detail load; it picks the evaluation button label
     * and the mode passed to the evaluation screen.
     */
    private boolean evaluated;
    /**
     * Ids sent to findReportsByIds; null if the extra was absent.
     */
    private ArrayList<Integer> meetClinicResultIds;
    private TextView titleView;
    private ImageView titleSpinner;
    private MorePopWindow dropDownPopup;
    private PtrClassicFrameLayout ptrFrameLayout;
    private LinearLayoutManager layoutManager;
    private ConsultationAdviceAdapter<FindReportByListResponse.Param1> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_advice_yj, -1, -1);
        // If the login check fails, it returns before the list, adapter, popup and bus
        // subscriptions are set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        adviceList = new ArrayList<FindReportByListResponse.Param1>();

        titleView = findViewById(AppResources.id.title);
        titleSpinner = findViewById(AppResources.id.title_spinner);
        evaluationView = findViewById(AppResources.id.tv_pingjia);
        // isApply picks the title text and whether the spinner arrow shows.
        if (isApply) {
            titleSpinner.setVisibility(View.VISIBLE);
            titleView.setText(getString(AppResources.string.ngr_consult_consultation_huizhenyijianbiaoti));
        } else {
            titleSpinner.setVisibility(View.GONE);
            titleView.setText(getString(AppResources.string.ngr_consult_consultation_view_suggestion));
        }

        List<MorePopWindow.MorePopItem> morePopList = new ArrayList<>();
        MorePopWindow.MorePopItem jinItem = new MorePopWindow.MorePopItem();
        jinItem.text = getText(AppResources.string.ngr_consult_consultation_xianshiquanbu).toString();
        morePopList.add(jinItem);
        MorePopWindow.MorePopItem yueItem = new MorePopWindow.MorePopItem();
        yueItem.text = getText(AppResources.string.ngr_consult_consultation_jinkanhuizhenyijian).toString();
        morePopList.add(yueItem);
        dropDownPopup = new MorePopWindow(this);
        // Item order matters: position 0 and position 1 are passed straight through as the type
        // argument of loadConsultations.
        dropDownPopup.setItems(morePopList, 0);
        dropDownPopup.setOnItemSelectedListener(new MorePopCallbacks.OnItemSelected() {
            @Override
            public void onItemSelected(int position) {
                // Any other position is ignored, so the list keeps its current contents.
                switch (position) {
                    case 0: {
                        loadConsultations(0);
                    }
                    break;
                    case 1: {
                        loadConsultations(1);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        // Clicks on these three views are routed to onClick.
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.title, AppResources.id.title_spinner});
        // This must run before loadConsultations, which uses refreshHandler and adapter.
        setupList(adviceList);
        // The first load always uses type 0, matching the popup's initial selection of 0.
        loadConsultations(0);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().registerSticky(this);
        // The subscription ends at DESTROY, so no navigation is attempted after the activity is
        // gone.
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent appointSourceEvent) {
                openAppointSubmit(appointSourceEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a change made on the evaluation screen shows up in the button
        // when the user returns here.
        loadMeetClinicDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupList(List<FindReportByListResponse.Param1> list) {
        ptrFrameLayout = findViewById(AppResources.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.RecylerView);

        // Refresh, load-more and auto-load are all off. The handler is used only for its hint view
        // and its RecyclerView.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoLoadEnabled(false);
        RecyclerView mRecyclerView = refreshHandler.getRecyclerView();
        // The adapter gets the adviceList instance itself, which is why the loaders mutate it in
        // place.
        adapter = new ConsultationAdviceAdapter<>(ConsultationAdviceActivity.this, list, AppResources.layout.ngr_consult_item_consultation_advice_yj);
        mRecyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(ConsultationAdviceActivity.this, 1,
				getResources().getColor(AppResources.color.ngr_windowBackground), 10));

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FindReportByListResponse.Param1>() {
            @Override
            public void onItemClick(View view, int position, FindReportByListResponse.Param1 data) {
                handleItemClick(view, position, data);

            }

            public void handleItemClick(View v, int position, FindReportByListResponse.Param1 data) {
            }
        });
    }

    /**
     * Opens the appoint-submit route, passing the selected source event and the patient, with this
     * class name under clearTopAcitivity.
     */
    public void openAppointSubmit(AppointSourceEvent event) {
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ConsultationAdviceActivity.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", event)
                .withSerializable("patient", patient).navigation(this);
    }

    /**
     * greenrobot EventBus finds these handlers by their onEventMainThread name and calls them on
     * the main thread. Because registration is sticky, a matching sticky event that was already
     * posted is delivered on register.
     */
    public void onEventMainThread(InformFinishPageEvent event) {
        finish();
    }

    public void onEventMainThread(InformRefreshEvent event) {
        // Always reloads with type 0, whatever filter was last picked in the drop-down.
        loadConsultations(0);
    }

    private ActionCallbacks.FailCallback failureCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorCode, String responseStr) {
            updateListState();
        }
    };

    private ActionCallbacks.RequestSuccessListener submitCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                EventBus.getDefault().post(new InformFinishPageEvent());
                finish();
            } else {
                ToastUtil.show(ConsultationAdviceActivity.this, AppResources.string.ngr_consult_consultation_operation_failed, Config.shortDelay);
            }
        }
    };

    private ActionCallbacks.RequestSuccessListener loadCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    adviceList.clear();
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindReportByListResponse body = mapper.readValue(responseInfo.result, FindReportByListResponse.class);
                    List<FindReportByListResponse.Param1> list = body.getBody();
                    if (list != null && list.size() > 0) {
                        int listSize = list.size();
                        for (int i = 0; i < listSize; i++) {
                            adviceList.add(list.get(i));
                        }
                    }
                }
                updateListState();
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


    /**
     * Shows the loading hint, then requests reports for the stored ids, the logged-in doctor's id
     * and the filter type. The stream is ended at DESTROY, so no callback touches the views
     * afterwards.
     */
    protected void loadConsultations(int type) {
        refreshHandler.getHintView().showLoading();
        HttpClient.getInstance().create(ConsultationApi.class)
                .findReportsByIds(meetClinicResultIds, AppSession.doctor.doctorId.intValue(), type)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<FindReportByListResponse.Param1>>() {
                    @Override
                    public void onNext(ArrayList<FindReportByListResponse.Param1> o) {
                        showList(o);
                    }

                    void showList(ArrayList<FindReportByListResponse.Param1> o) {
                        // Clearing first means a null or empty result leaves the list empty. For
                        // example, 0 items leads updateListState to show the empty hint, while 3
                        // items hides it.
                        adviceList.clear();
                        if (o != null && o.size() > 0) {
                            int listSize = o.size();
                            for (int i = 0; i < listSize; i++) {
                                adviceList.add(o.get(i));
                            }
                        }
                        updateListState();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the previous items stay, and only the hint and refresh state
                        // are updated.
                        updateListState();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Guards against a null view before reading its id.
        if (v == null)
            return;
        int id = v.getId();
        if (id == AppResources.id.left) {
            super.finish();
        } else if (id == AppResources.id.title || id == AppResources.id.title_spinner) {
            // The width is set from the dimension resource each time, just before the popup is
            // anchored under the title.
            dropDownPopup.setWidth(getResources().getDimensionPixelOffset(AppResources.dimen.space_320));
            dropDownPopup.showAsDropDown(titleView);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        patient = (Patient) intent.getSerializableExtra(KEY_PATIENT);
        meetClinicResultIds = (ArrayList<Integer>) intent.getSerializableExtra(KEY_META_CLINIC_RESULT_IDS);
        status = intent.getBooleanExtra(KEY_STATUS, false);
        isApply = intent.getBooleanExtra(KEY_IS_APPLY, false);
        hideCloseBtn = intent.getBooleanExtra("hideCloseBtn", false);
        meetClinicId = intent.getIntExtra(KEY_APPLY_ID, -1);
    }

    /**
     * Uses a null click listener, so the empty hint offers no retry action. Both completion calls
     * run whether the list is empty or not.
     */
    private void updateListState() {
        if (adviceList.size() == 0) {
            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    private void updateEvaluationButton() {
        // When neither isApply nor evaluated is true, the visibility is left untouched and keeps
        // whatever the layout set.
        if (isApply || evaluated) {
            evaluationView.setVisibility(View.VISIBLE);
            if (evaluated) {
                evaluationView.setText(getResources().getString(AppResources.string.ngr_consult_consulation_evalution_viewevalution));
            } else {
                evaluationView.setText(getResources().getString(AppResources.string.ngr_consult_consultation_evalution_pingjia));
            }
            // The listener reads evaluated at click time, and a new listener replaces the old one
            // on each detail load.
            evaluationView.setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View view) {
                    ConsulationAdviceEvaluationActivity.start(ConsultationAdviceActivity.this, evaluated, meetClinicId);
                }
            });
        }
    }

    /**
     * The loading dialog is dismissed on both the success path and the error path. An error shows
     * its message as a toast and leaves the button as it was.
     */
    protected void loadMeetClinicDetail() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class)
                .getConsultationDetail(meetClinicId, AppSession.doctor.getDoctorId().intValue(), 0, 0)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))
                ).subscribe(new ResponseObserver<MeetClinicDetailResponse>() {
            @Override
            public void onNext(MeetClinicDetailResponse o) {
                showDetail(o);

            }

            void showDetail(MeetClinicDetailResponse o) {
                LoadingDialog.dismiss();
                evaluated = o.meetClinic.evaStatus;
                updateEvaluationButton();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastUtil.show(e.getMessage(), Config.mediumDelay);

            }
        });
    }
}
