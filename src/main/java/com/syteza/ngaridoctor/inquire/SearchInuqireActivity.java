/*
 * A search screen for a doctor's consultations. The user types a patient keyword and presses the
 * keyboard's search key. The "type" extra picks which of two ConsultApi queries runs, and results
 * arrive ten per page in a RecyclerView. reloadList resets the shared consultList and pageOffset,
 * then calls loadConsults; load-more moves the offset and calls loadConsults again. The observer
 * merges each page into consultList, and refreshAdapter builds the adapter on first use and
 * afterwards only notifies it. Tapping a row makes sure MessageStore holds an inquire Detail for
 * that consult, then posts a ConsultIdEvent carrying its id on the default EventBus.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.inquire.data.ConsultList;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.inquire.http.ConsultApi;
import com.hyphenate.easeui.controller.MessageStore;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SearchInuqireActivity extends SysFragmentActivity {

    /**
     * Posted on the default EventBus when a result row is tapped; consultId holds the tapped
     * consult's id.
     */
    public static class ConsultIdEvent {
        public int consultId;
    }

    /**
     * Type 0 searches finished consults and type 1 searches recipe consults; with any other value
     * loadConsults sends no request.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SearchInuqireActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    private Button cancelButton;
    private String defaultText = "";
    private SysEditText searchEditText;
    // Message 0 focuses the search field and opens the soft keyboard
    private Handler focusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEditText, 0);

            }

        }
    };
    private int inquireType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ngr_inquire_activity_search);

        // If the extra is missing, the value defaults to 0, which selects the finished-consult
        // search.
        inquireType = getIntent().getIntExtra("type", 0);

        initViews();


    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.btncancel);
        cancelButton.setOnClickListener(mNoDoubleClickListener);

        searchEditText = (SysEditText) findViewById(R.id.edtsearchcontent);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a query. The keyword is captured here and
                // reused by every later page request, so load-more fetches pages for the last
                // searched text, not the text currently typed. Returning false lets default editor
                // handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = v.getText().toString();
                    reloadList();
                    hideSoftKeyBoard();
                }
                return false;
            }
        });

        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Pull-to-refresh is turned off on both the frame and the handler. Load-more stays
        // enabled, but it is not fired automatically.
        ptrFrameLayout.setEnabled(false);
        refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadEnabled(false);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // hasMoreData is false after a failed request, so the offset stays put and the
                // same page is asked for again. For example, if the page at offset 20 fails, the
                // next load-more requests 20 again; after it succeeds, the next one requests 30.
                if (hasMoreData) {
                    pageOffset = pageOffset + 10;
                }
                loadConsults();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        // The focus and keyboard request runs through message 0 on focusHandler 600 ms after the
        // views are set up, not during onCreate itself.
        focusHandler.sendEmptyMessageDelayed(0, 600);

    }

    private PtrClassicFrameLayout ptrFrameLayout;
    private RefreshHandler refreshHandler;//刷新控件
    private RecyclerView recyclerView;

    /**
     * Existing results are cleared and the adapter notified first, so old matches disappear before
     * new ones load. Load-more is re-enabled because a short earlier page may have switched it
     * off. On the first search the list is only created; the adapter is built when a page arrives.
     */
    private void reloadList() {
        if (consultList != null) {
            consultList.clear();
            refreshAdapter();
        } else {
            consultList = new ArrayList<ConsultModel>();
        }
        refreshHandler.setLoadMoreEnabled(true);
        pageOffset = 0;
        loadConsults();
    }

    @Override
    public Object getInstanceParam(Object parentClass) {
        return null;
    }

    @Override
    public void handle(View parentView, Object entity) {


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {


    }

    private int pageOffset = 0;
    private boolean hasMoreData = true;
    private String keyword = "";

    private void loadConsults() {
        // This check uses AppSession.doctorId, while the requests below read the doctor id from
        // the login info.
        if (AppSession.doctorId == null) {
            return;
        }
        ResponseObserver mConsultsObserver = new ResponseObserver<ConsultList>() {
            @Override
            public void onNext(ConsultList consultModels) {
                // A successful page marks data as available again, so the next load-more advances
                // the offset by 10.
                hasMoreData = true;

                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.getHintView().hide();
                // An empty first page shows the no-results hint and leaves the list as reloadList
                // cleared it. An empty later page falls through: load-more is disabled below and
                // nothing is added.
                if (consultModels.size() == 0 && pageOffset == 0) {
                    refreshHandler.getHintView().showEmpty(R.drawable.icon_empty, "暂无搜索结果，请换个关键字试试", null);
                    return;
                }
                refreshHandler.getHintView().hide();
                // A page shorter than the page size of 10 is treated as the last one. For example,
                // 7 results at offset 20 turn load-more off, while exactly 10 keep it on even when
                // no more exist.
                if (consultModels.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                if (consultList == null) {
                    consultList = new ArrayList<ConsultModel>();
                }
                // At offset 0 the list is cleared again, so a new search never appends to entries
                // still present.
                if (pageOffset == 0) {
                    consultList.clear();
                }
                consultList.addAll(consultModels);
                refreshAdapter();

            }

            @Override
            public void onError(Throwable e) {
                // Any failure shows an empty hint. Only when the message mentions the network
                // ("网络") is a retry hint shown instead, and its button reruns the search from
                // offset 0.
                refreshHandler.getHintView().showEmpty(R.drawable.icon_empty, "", null);
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                hasMoreData = false;

                if (e.getMessage() != null && e.getMessage().contains("网络")) {
                    refreshHandler.getHintView().showHint(R.drawable.icon_empty, "网络不健康，请检查网络", "重新刷新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reloadList();
                        }
                    });
                }
            }

        };
        // Both queries send the doctor id, keyword, offset and page size 10; the recipe query also
        // passes a fixed 2. Binding until DESTROY ends the subscription when the activity is
        // destroyed, so no callback reaches the views after that.
        if (inquireType == 0) {
            HttpClient.getInstance().create(ConsultApi.class)
                    .findFinishedConsultByDoctorIdAndPatNameWithPage(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId,
                            keyword, pageOffset, 10)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(mConsultsObserver);
        } else if (inquireType == 1) {
            HttpClient.getInstance().create(ConsultApi.class)
                    .findRecipeConsultByDoctorIdWithPage(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId,
                            2, keyword, pageOffset, 10)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(mConsultsObserver);
        }
        // The loading hint is shown right after subscribing; the observer's success path hides it.
        refreshHandler.getHintView().showLoading();
    }


    @Override
    public void resloveIntent(Intent intent) {


    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    public void onClick(View v) {
        // Cancel finishes the screen without setting a result.
        if (v.getId() == R.id.btncancel) {
            closePage();
        }
    }


    private void closePage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here and still hands the event to the superclass, whose
        // return value is passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closePage();
        }
        return super.onKeyDown(keyCode, event);
    }


    private BaseRecyclerViewAdapter consultAdapter;
    private ArrayList<ConsultModel> consultList;
    /**
     * With dateMode at 1 the rows show the request time. Any other value would show the cancel
     * time for status 3 and the end date for other statuses.
     */
    private int dateMode = 1;


    /**
     * The adapter is built once over consultList itself. Later clear and addAll calls on that same
     * list only need notifyDataSetChanged, which holds because consultList is created anew only
     * while it is null.
     */
    private void refreshAdapter() {
        if (consultAdapter != null) {
            consultAdapter.notifyDataSetChanged();
        } else {
            consultAdapter = new BaseRecyclerViewAdapter<ConsultModel>(consultList, R.layout.ngr_inquire_item_inquire_new) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, ConsultModel consultModel) {
                    ImageView mImgPatient = (ImageView) holder.getView(R.id.imgPatient);
                    TextView mLblName = (TextView) holder.getView(R.id.tvName);
                    TextView mLblSex = (TextView) holder.getView(R.id.tvGender);
                    TextView mLblState = (TextView) holder.getView(R.id.tvStatus);
                    TextView mLblAppoint = (TextView) holder.getView(R.id.tvAppoint);
                    TextView mLblTitle = (TextView) holder.getView(R.id.tvContent);
                    TextView mLblTime = (TextView) holder.getView(R.id.lbltime);
                    TextView tv_team_marks = (TextView) holder.getView(R.id.tvTeams);
                    ImageView ivFamous = (ImageView) holder.getView(R.id.ivFamous);
                    TextView tv_service_package = (TextView) holder.getView(R.id.tv_service_package);

                    // Row data is read from consultList by position; the consultModel argument is
                    // used only for the service-package flag.
                    ConsultModel mConsultListindex = consultList.get(position);
                    Consult consult = mConsultListindex.getConsult();
                    Patient patient = mConsultListindex.getPatient();
                    PatientAvatarLoader.loadPatientAvatar(SearchInuqireActivity.this, patient, mImgPatient);
                    mLblName.setText(patient.getPatientName());

                    String sex = "";
                    // Any sex code other than "1" is shown as female, and a null code throws here.
                    // The age is appended with a "岁" suffix.
                    if (patient.getPatientSex().equals("1")) {
                        sex = "男  ";
                    } else {
                        sex = "女  ";
                    }

                    mLblSex.setText(sex + patient.getAge() + "岁");

                    mLblState.setText(consult.statusText);


                    // The appointment line appears only for request mode 1, the phone consult. Its
                    // start uses formatDateTime and its end uses the full seconds pattern.
                    if (consult.getRequestMode() == 1) {
                        mLblAppoint.setText("预约时间：" + DateUtils.formatDateTime(consult.getAppointTime()) + "~" + DateUtils.format(consult.getAppointEndTime(), "yyyy-MM-dd HH:mm:ss"));
                        mLblAppoint.setVisibility(View.VISIBLE);
                    } else {
                        mLblAppoint.setVisibility(View.GONE);
                    }
                    mLblTitle.setText(consult.getLeaveMess());
                    String time = "";
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        // A formatting exception is caught and printed, leaving time as an empty
                        // string, so the row still shows the mode label.
                        if (dateMode == 1) {
                            time = DateUtils.format(consult.getRequestTime(), "yyyy-MM-dd HH:mm");
                        } else if (consult.getConsultStatus() == 3) {
                            time = DateUtils.format(consult.getCancelTime(), "yyyy-MM-dd HH:mm");
                        } else {
                            time = DateUtils.format(consult.getEndDate(), "yyyy-MM-dd HH:mm");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String modestr = "";
                    // The mode label is appended after the time, so mode 2 shows the time followed
                    // by "   图文咨询". Modes other than 1, 2, 4 and 5 show only the time.
                    switch (consult.getRequestMode()) {
                        case 1:
                            modestr = "   电话咨询";
                            break;
                        case 2:
                            modestr = "   图文咨询";
                            break;
                        case 4:
                            modestr = "   在线复诊";
                            break;
                        case 5:
                            modestr = "   专家解读";

                    }
                    mLblTime.setText(time + modestr);
                    tv_team_marks.setVisibility(consult.getTeams() ? View.VISIBLE : View.GONE);
                    if (consultModel.isUseServicepack) {
                        tv_service_package.setVisibility(View.VISIBLE);
                    } else {
                        tv_service_package.setVisibility(View.GONE);
                    }
                    // The expert icon uses INVISIBLE, so it keeps its layout space; the team and
                    // service-package badges use GONE and collapse.
                    if (consult.getExpert() == 1) {
                        ivFamous.setVisibility(View.VISIBLE);
                    } else {
                        ivFamous.setVisibility(View.INVISIBLE);
                    }
                    return null;
                }
            };
            consultAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object obj) {
                    // The cached inquire Detail for this consult id is looked up first. If none
                    // exists, one is built from the session start time, the id and a "<patient
                    // name>的咨询" group name, then stored in MessageStore before the event is
                    // posted.
                    Detail je = MessageStore.getInquireDetail(consultList.get(position).getConsult().getConsultId());
                    if (je == null) {
                        LogUtils.e("---InquireItemAdapter click: ");
                        je = new Detail();
                        je.timestamp = DateUtils.toMillis(consultList.get(position).getConsult().getSessionStartTime());
                        je.setId(consultList.get(position).getConsult().getConsultId());
                        je.groupName = consultList.get(position).patient.getPatientName() + "的咨询";
                        MessageStore.putInquire(je);
                    }
                    ConsultIdEvent event = new ConsultIdEvent();
                    event.consultId = consultList.get(position).getConsult().getConsultId();
                    EventBus.getDefault().post(event);
                }
            });
            recyclerView.setAdapter(consultAdapter);

        }
    }

}
