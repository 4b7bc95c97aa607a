/*
 * Shows a doctor's received patient evaluations as a paged list under a summary header with a star
 * rating, a count and tappable tags. Two requests start when the screen is created:
 * loadEvaluations fills the list ten rows at a time from startItem, and loadEvaluationCount fills
 * the header and the tag list. Choosing a tag stores its tabTotem in label and reloads the list
 * from the start, so every page request carries the current tag. Tapping a row opens either the
 * detail screen or the complaint screen, and EventBus events from the detail screen then update
 * that same row through clickedPosition.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.EvaluationCountLoader;
import com.syteza.ngaridoctor.http.request.EvaluationService_queryValidEvaluationByDoctorIdReuqest;
import com.syteza.ngaridoctor.http.response_legency.Evaluation_FindValidEvaByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.Evaluation_GetEvaNumByDoctorIdForSelfResponse;
import com.syteza.ngaridoctor.settings.data.EvaluationAdapter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.FlowLayout;

import eh.entity.bus.EvaluationTag;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者评价界面
 */
@Route(path = "/settings/patientestimate")
public class PatientEstimateActivity extends SysFragmentActivity implements
        RefreshHandler.OnLoadMoreListener, RefreshHandler.OnRefreshListener {
    /**
     * Manages the pull-to-refresh frame; the ListView is taken from refreshHandler rather than
     * from the layout.
     */
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private ListView listView;
    private EvaluationAdapter adapter;
    private TextView centerTitle;
    private TextView rightTitle;
    //评价多少文本以及评价星级
    private TextView numberText;
    private SimpleRatingBar ratingBar;
    //评价标签
    private FlowLayout flowLayout;
    //展开标签箭头
    private ImageView arrowIcon;
    //头部
    private View headerView;
    //没有展开更多标签
    private boolean collapsed = true;

    /**
     * Tags from the count response; null until that response is parsed, and refreshTags treats
     * null like an empty list.
     */
    private ArrayList<EvaluationTag> evaluationTags;

    /**
     * 0 while the arrow points down (collapsed), 1 while it points up; it changes together with
     * collapsed.
     */
    private int arrowState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_patient_estimate);
        EventBus.getDefault().register(this);
        bindViews();
        // Views must be bound before initView, because initView uses rightTitle, centerTitle and
        // refreshLayout.
        initView();
    }

    private void initView() {
        setClickableItems(new int[]{R.id.llback, R.id.lblright});
        // Both requests start here, before refreshHandler, listView and adapter are assigned
        // below, and their callbacks use those fields, so the responses must arrive after this
        // method has returned.
        loadEvaluations();
        loadEvaluationCount();
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        // Pull-to-refresh is turned off; onRefresh is still called directly when a tag is chosen.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setOnLoadMoreListener((RefreshHandler.OnLoadMoreListener) this);
        refreshHandler.setOnRefreshListener((RefreshHandler.OnRefreshListener) this);
        refreshHandler.getHintView().showLoading();
        rightTitle.setVisibility(View.VISIBLE);
        centerTitle.setText("收到的评价");
        rightTitle.setText(getString(R.string.ngr_settings_beizan));
        listView = refreshHandler.getListView();
        adapter = new EvaluationAdapter(this, evaluations);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Stored before the checks below so the EventBus handlers can find the tapped row
                // later, even when the tap is ignored.
                clickedPosition = position;
                // Position 0 is the summary header, which is added before the adapter is set, so
                // list rows start at position 1.
                if (position == 0) {
                    return;
                }
                if (evaluations.size() == 0) {
                    return;
                }
                clickedView = view;
                // Header offset: tapping position 3 opens evaluations.get(2). A complainStatus of
                // 0 opens the evaluation detail without the all-evaluations link; any other status
                // opens the complaint detail by id.
                if (evaluations.get(position - 1).complainStatus == 0) {
                    PatientEstimateDetailActivity.start(PatientEstimateActivity.this,
                            evaluations.get(position - 1).id, false);
                } else {
                    ComplainDetailActivity.start(PatientEstimateActivity.this, evaluations.get(position - 1).id + "");
                }

            }
        });

    }

    View clickedView;
    private int clickedPosition;

    /**
     * Runs when the detail screen has loaded an evaluation. It marks the row last tapped as read,
     * so it relies on clickedPosition still pointing at that row.
     */
    public void onEventMainThread(PatientEstimateDetailActivity.ReadFlagEvent e) {
        if (e != null) {
            evaluations.get(clickedPosition - 1).readFlag = 1;
            adapter.notifyDataSetChanged();
        }
    }

    //申述成功
    public void onEventMainThread(PatientEstimateDetailActivity.SubmitComplainSuccesss e) {
        // On notice of a submitted complaint, the last tapped row is set to status 2 with its
        // in-review text, so its next tap opens the complaint detail instead.
        if (e != null) {
            Evaluation_FindValidEvaByDoctorIdResponse.BodyBean bbb = evaluations.get(clickedPosition - 1);
            bbb.complainStatus = 2;
            bbb.complainStatusText = "申诉审核中";
            adapter.notifyDataSetChanged();
        }
    }


    private void bindViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        centerTitle = (TextView) findViewById(R.id.lblcenter);
        rightTitle = (TextView) findViewById(R.id.lblright);
        // The header is inflated on its own and only attached to the list on the first successful
        // page load.
        headerView = View.inflate(this, R.layout.ngr_settings_item_header_patientestimate, null);
        ratingBar = (SimpleRatingBar) headerView.findViewById(R.id.ratingbar);
        markText = (TextView) headerView.findViewById(R.id.tv_mark);
        numberText = (TextView) headerView.findViewById(R.id.tv_number);
        arrowIcon = (ImageView) headerView.findViewById(R.id.ivMore);
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between collapsed and expanded and swaps the arrow icon; refreshTags
                // then rebuilds the tags with 2 or 100 maximum lines.
                if (arrowState == 0) {
                    arrowState = 1;
                    arrowIcon.setImageResource(R.drawable.ngr_settings_icon_up_arrow);
                    collapsed = false;
                } else {
                    arrowState = 0;
                    arrowIcon.setImageResource(R.drawable.ngr_settings_icon_down_arrow);
                    collapsed = true;
                }
                refreshTags();
            }
        });
        flowLayout = (FlowLayout) headerView.findViewById(R.id.flowlayout);
        flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Tapping the tag that is already selected does nothing, which avoids a needless
                // reload.
                if (selectedTagIndex == position) {
                    //处于选中状态
                    return;
                }
                selectedTagIndex = position;
                label = evaluationTags.get(selectedTagIndex).tabTotem;
                refreshTags();
                // Reloads from the first page so the list holds only evaluations that match the
                // new label.
                onRefresh();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // The session entry is released only when the activity is really closing, not when it
        // merely goes to the background.
        if (isFinishing()) {
            AppSession.getInstance().release(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Resets the paging offset so the next load starts from the first page again.
        startItem = 0;
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llback) {
            finish();

        }
        if (id == R.id.lblright) {
            ARouter.getInstance().build("/main/beizan").navigation();
        }
    }

    private int startItem = 0;

    @Override
    public void onLoadMore() {
        // Moves the offset by one page of 10, which matches request.COUNT, so after two load-mores
        // the request asks for items starting at 20.
        startItem += 10;
        loadEvaluations();
    }

    @Override
    public void onRefresh() {
        // Clearing before the reload keeps the rows of the old label from mixing with the new
        // ones, and load-more is turned back on because an earlier empty page may have turned it
        // off.
        evaluations.clear();
        startItem = 0;
        refreshHandler.setLoadMoreEnabled(true);
        loadEvaluations();
    }

    private void loadEvaluations() {
        EvaluationService_queryValidEvaluationByDoctorIdReuqest request = new EvaluationService_queryValidEvaluationByDoctorIdReuqest();
        request.doctorId = getDoctorId();
        // The current tag filter; it starts as "d00" until the user picks a tag.
        request.label = label;
        request.busType = "0";
        request.userId = getDoctorId();
        request.organId = AppSession.doctor.organ;
        request.startItem = startItem;
        request.COUNT = 10;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // The header is added before setAdapter, and only once, so the rows keep their
                // one-position offset behind it.
                if (firstLoad) {
                    listView.addHeaderView(headerView);
                    firstLoad = false;
                    listView.setAdapter(adapter);
                }

                Evaluation_FindValidEvaByDoctorIdResponse b = (Evaluation_FindValidEvaByDoctorIdResponse) result;
                if (!evaluations.contains(b)) {
                    evaluations.addAll(b);
                }
                adapter.notifyDataSetChanged();
                // An empty page ends paging. The empty hint is shown only when the adapter also
                // reports no rows, so a short final page after earlier pages leaves the list as it
                // is.
                if (b.size() == 0) {
                    refreshHandler.setLoadMoreEnabled(false);
                    if (adapter.getCount() == 0) {
                        refreshHandler.getHintView().showEmpty(R.drawable.ngr_settings_nopatientestimate, getResources().getString(R.string.ngr_settings_mark_no), null);
                    }
                }
                // Both spinners are stopped on every result, because this one method serves the
                // first load, load-more and tag refresh.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.getHintView().hideLoading();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // A failure only stops the indicators; startItem has already moved forward, so the
                // next load-more skips that page.
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.getHintView().hideLoading();

            }
        });
    }

    private TextView markText;
    private ArrayList<Evaluation_FindValidEvaByDoctorIdResponse.BodyBean> evaluations = new ArrayList<>();
    private String label = "d00";
    //第一次加载
    private boolean firstLoad = true;

    /**
     * 加载评价总数和评价标签
     */
    private void loadEvaluationCount() {
        EvaluationCountLoader countLoader = new EvaluationCountLoader(this, getDoctorId());
        countLoader.setFailCallback(failCallback);
        countLoader.setSuccessListener(countCallback);
        countLoader.execute();
    }

    private ActionCallbacks.RequestSuccessListener countCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> result) {
            // The indicators are stopped here as well, because this request runs alongside the
            // first page load and either one may finish last.
            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            refreshHandler.getHintView().hideLoading();
            // The raw JSON text is checked for a 200 code before it is parsed; other replies leave
            // the header unchanged.
            if (result.result.contains("\"code\":200")) {
                ObjectMapper objectMapper = Config.jsonMapper;
                Evaluation_GetEvaNumByDoctorIdForSelfResponse response;
                try {
                    response = objectMapper.readValue(result.result, Evaluation_GetEvaNumByDoctorIdForSelfResponse.class);
                    numberText.setText(response.body.evaNum + "人");
                    ratingBar.setStar(response.body.virtualStar);
                    markText.setText(response.body.rating);
                    evaluationTags = response.body.evaluationCountList;
                    // The flow layout is only ever made visible here, so it stays in its layout
                    // state when there are no tags.
                    if (evaluationTags != null && evaluationTags.size() != 0) {
                        flowLayout.setVisibility(View.VISIBLE);
                    }
                    refreshTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * -1 means no tag is selected, so refreshTags draws every tag in its unselected style.
     */
    private int selectedTagIndex = -1;//标识是选中哪一个标签


    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorNo, String msg) {
            refreshHandler.refreshComplete();
            refreshHandler.loadMoreComplete();
            refreshHandler.getHintView().hideLoading();
            ToastUtil.show(getString(R.string.network_not_available));
        }
    };

    /**
     * Rebuilds every tag view from scratch on each call, so selection and collapse changes are
     * drawn by calling it again.
     */
    private void refreshTags() {
        if (evaluationTags == null || evaluationTags.size() == 0) {
            // With no tags, the dashed separator is hidden and the flow layout is left as it was.
            headerView.findViewById(R.id.dashline).setVisibility(View.GONE);
            return;
        }
        headerView.findViewById(R.id.dashline).setVisibility(View.VISIBLE);
        List<EvaluationTag> tags = evaluationTags;
        flowLayout.removeAllViews();
        if (collapsed) {
            flowLayout.setMaxLines(2);
        } else {
            // 100 lines works as no limit when expanded; collapsed mode shows at most 2 lines.
            flowLayout.setMaxLines(100);
        }
        for (int i = 0; i < tags.size(); i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.ngr_settings_item_4estiemate, null);
            TextView tView = (TextView) v.findViewById(R.id.lbltag);
            // The selected tag gets the checked background and white text, and the others get the
            // plain style.
            if (i == selectedTagIndex) {
                tView.setBackgroundResource(R.drawable.ngr_settings_corner_check4estimate);
                tView.setTextColor(getResources().getColor(R.color.white));
            } else {
                tView.setBackgroundResource(R.drawable.ngr_settings_corner_4estimate);
                tView.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            }
            tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
            tView.setText(tags.get(i).tabTotemText);
            flowLayout.addView(v);
        }
    }

    private int getDoctorId() {
        // Throws NumberFormatException if the session's doctorId is not a decimal integer.
        return Integer.parseInt(AppSession.doctorId);
    }

    public void onEventMainThread(FlowLayout.MorelableChange e) {
        // The arrow is shown only when the flow layout reports isShowAllLable, and hidden
        // otherwise.
        if (flowLayout.isShowAllLable()) {
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.GONE);
        }
    }

}
