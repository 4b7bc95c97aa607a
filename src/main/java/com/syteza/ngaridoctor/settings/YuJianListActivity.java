/*
 * Pages through the server's 预检表 list and lets the doctor check up to five entries. The checks are
 * then either posted back on EventBus to an edit screen or sent to a consultation. The mode
 * depends on whether EditAppointDetailActivity or EditGraphicConsultationActivity is open
 * according to ActivityNavigator; it sets the button label, the limit tip and the target of
 * submit. Check state lives in each AssessHisBean.isCheck and also in selectedAssessList, and the
 * two are kept in step. checkedList from the intent checks matching rows as each page arrives.
 * Loading more moves pageOffset by pageSize, an error moves it back, and a short page turns
 * further loading off.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InquireChatRefresh;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.settings.action.AssessListAllTypeResonse;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.AssessHisBean;
import eh.entity.bus.AssessHisSimpleBean;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/settings/yujian")
public class YuJianListActivity extends SysFragmentActivity {

    private RecyclerView recyclerView;
    private BaseRecyclerViewAdapter adapter;
    private int pageIndex = 0;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    /**
     * Every loaded row across all pages. The adapter is built over this same list, so appending
     * and then notifying shows new rows. It is null until the first page or the first reloadList.
     */
    private List<AssessHisBean> assessList;
    private TextView submitButton;
    private LinearLayout bottomLayout;
    private String actionText;
    private ImageView checkBoxView;
    /**
     * Entries the caller had chosen, matched to rows by assessId. Pressing back posts them
     * unchanged.
     */
    private List<AssessHisSimpleBean> checkedList;
    /**
     * Holds the same bean objects as assessList, in the order they were checked. Its size is
     * compared with maxSelect.
     */
    private List<AssessHisBean> selectedAssessList = new ArrayList<>();
    private String typeName;
    private int retryCount = 0;
    /**
     * Offset of the page most recently requested.
     */
    private int pageOffset = 0;
    private int pendingCount = 0;
    private boolean hasMore = true;
    private String limitTip;
    /**
     * The limit tips build their text with a literal 5 of their own, so this value and those
     * strings must change together.
     */
    private final int maxSelect = 5;
    private List<AssessHisSimpleBean> resultList;
    /**
     * Read from the "consultId" extra and 0 when it is absent. Neither launch helper puts this
     * extra.
     */
    private int consultId;

    public static void launch(Context context, String titleName) {
        Intent intent = new Intent(context, YuJianListActivity.class);
        intent.putExtra("typeName", titleName);
        context.startActivity(intent);
    }

    /**
     * The list is cast to Serializable, so the call works only for lists that implement it, such
     * as ArrayList.
     */
    public static void launchWithChecked(Context context, String titleName, List<AssessHisSimpleBean> checkList) {
        Intent intent = new Intent(context, YuJianListActivity.class);
        intent.putExtra("typeName", titleName);
        intent.putExtra("checkList", (Serializable) checkList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeName = getIntent().getStringExtra("typeName");
        // Null when started through launch, and every use goes through CollectionUtils.isNotEmpty.
        checkedList = (List<AssessHisSimpleBean>) getIntent().getSerializableExtra("checkList");
        consultId = getIntent().getIntExtra("consultId", 0);
        setContentViewWithHintActionBar(R.layout.ngr_settings_yujian_list);
        mHintView.getActionBar().setTitle("我的预检表");
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initViews();
        // Opened from an edit screen: items are preset instead of sent
        if (ActivityNavigator.isOpened(EditAppointDetailActivity.class) || ActivityNavigator.isOpened(EditGraphicConsultationActivity.class)) {
            // The same open-screen test runs again in refreshSelectionState and in onClick, so the
            // mode is re-read on each call.
            limitTip = "最多只能预设" + 5 + "条预检表单";
            actionText = "设为预检表";
        } else {
            limitTip = "一次最多只能发" + 5 + "条预检表";
            actionText = "发送";
        }
        // initViews ran before actionText was chosen, so the label is set again here.
        submitButton.setText(actionText);

    }

    @Override
    public void onBackPressed() {
        // The listener always gets a List: the caller's original picks, or an empty ArrayList.
        // Checks made on this screen are dropped.
        if (CollectionUtils.isNotEmpty(checkedList)) {
            EventBus.getDefault().post(checkedList);
        } else {
            EventBus.getDefault().post(new ArrayList<AssessHisSimpleBean>());
        }
        finish();
    }

    private void returnResult() {
        // Posts and finishes only when something was chosen. In edit mode an empty selection
        // leaves the button doing nothing.
        if (CollectionUtils.isNotEmpty(resultList)) {
            EventBus.getDefault().post(resultList);
            finish();
        }
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setPullRefreshEnable(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setAutoLoadMoreEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();

            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset moves before the request and onError moves it back. With pageSize 20
                // the requests use offsets 0, 20, 40, and a failure at 40 retries 40.
                if (hasMore) {
                    pageOffset = pageOffset + pageSize;
                }
                loadAssessList();
            }
        });
        // The divider drawable replaces the default one of DividerItemDecoration.
        recyclerView = refreshHandler.getRecyclerView();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ngr_settings_divider);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
        submitButton = (TextView) findViewById(R.id.tvRight);
        bottomLayout = (LinearLayout) findViewById(R.id.llBottom);
        checkBoxView = (ImageView) findViewById(R.id.ivCheckBox);
        setClickableItems(submitButton, checkBoxView);
        submitButton.setText(actionText);
    }

    /**
     * Field initializers run before onCreate, so this value is set before any listener reads it.
     */
    private int pageSize = 20;

    private void loadAssessList() {
        // An organProfession of 0 is sent as null. typeName, the launch title, is passed through
        // as a filter.
        HttpClient.getInstance().create(ConsultSetApi.class)
                .queryAssessListAllType("0", "2", AppSession.doctor.organ.intValue(), AppSession.doctor.organProfession == 0 ? null : AppSession.doctor.organProfession, typeName, pageOffset, pageSize)
                .compose(RxTransformers.<AssessListAllTypeResonse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<AssessListAllTypeResonse>() {
                    @Override
                    public void onNext(AssessListAllTypeResonse response) {
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        refreshHandler.getHintView().hide();
                        // An empty page at offset 0 shows the empty hint and hides the bottom bar.
                        // An empty later page goes to the else branch, adds nothing, and because 0
                        // < pageSize it turns load-more off.
                        if (response.size() == 0 && pageOffset == 0) {
                            refreshHandler.getHintView().showEmpty(R.drawable.ngr_settings_empty, "没有找到相关记录!", null);
                            bottomLayout.setVisibility(View.GONE);
                        } else {
                            refreshHandler.getHintView().hide();
                            bottomLayout.setVisibility(View.VISIBLE);
                            // A page shorter than pageSize marks the end. For example, 13 rows out
                            // of 20 turns load-more off, and only reloadList turns it back on.
                            if (response.size() < pageSize) {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            if (assessList != null) {
                                assessList.addAll(response);
                            } else {
                                // The first response object becomes the list itself, and later
                                // pages are appended to it.
                                assessList = response;
                            }
                            // Restore the selection passed in by the caller
                            if (CollectionUtils.isNotEmpty(checkedList)) {
                                for (AssessHisBean a : response) {
                                    for (AssessHisSimpleBean b : checkedList) {
                                        // The !a.isCheck test adds each bean once, even when
                                        // checkedList holds the same assessId twice.
                                        if (a.assessId.equals(b.assessId) && !a.isCheck) {
                                            a.isCheck = true;
                                            selectedAssessList.add(a);
                                        }
                                    }
                                }
                                refreshSelectionState();
                            }
                            // Either notifies the adapter that already exists or builds the first
                            // one.
                            setupAdapter();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        // Moves back the advance made in onLoadMore so the next load asks for the
                        // same page. The offset never drops below 0.
                        if (pageOffset > 0) {
                            pageOffset = pageOffset - pageSize;
                        }
                        // The empty hint shows only when nothing is loaded, so a failed later page
                        // keeps the rows already shown.
                        if (!CollectionUtils.isNotEmpty(assessList)) {
                            refreshHandler.getHintView().showEmpty(R.drawable.ngr_settings_empty, "没有找到相关记录!", null);
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                });

    }

    private void setupAdapter() {
        // The adapter wraps assessList itself, so a notify is enough once it exists. reloadList
        // sets it to null so that a new one is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseRecyclerViewAdapter<AssessHisBean>(assessList, R.layout.ngr_settings_yujian_item) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, final AssessHisBean bean) {
                    TextView titleView = (TextView) holder.getView(R.id.tvContent);
                    titleView.setText(bean.assessName);
                    final ImageView checkKBox = (ImageView) holder.getView(R.id.checkBox);
                    if (bean.isCheck) {
                        checkKBox.setImageResource(R.drawable.checkbox_selected);
                    } else {
                        checkKBox.setImageResource(R.drawable.checkbox_unselect);
                    }
                    checkKBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unchecking is always allowed. Checking a sixth entry only shows the
                            // limit tip.
                            if (!bean.isCheck && selectedAssessList.size() >= maxSelect) {
                                ToastUtil.show(limitTip, Toast.LENGTH_SHORT);
                                return;
                            }
                            bean.isCheck = !bean.isCheck;
                            if (bean.isCheck) {
                                selectedAssessList.add(bean);
                            } else {
                                selectedAssessList.remove(bean);
                            }
                            // The Handler is created on the main thread, so the refresh runs after
                            // this click handler returns rather than inside it.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    refreshSelectionState();
                                }
                            });
                        }
                    });
                    return null;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AssessHisBean>() {
                @Override
                public void onItemClick(View view, int pos, AssessHisBean item) {
                    // Tapping a row opens its publishAddress in a web view. This is separate from
                    // tapping the checkbox.
                    WebViewActivity.start(YuJianListActivity.this, item.publishAddress, item.assessName);

                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    private void refreshSelectionState() {
        if (ActivityNavigator.isOpened(EditAppointDetailActivity.class) || ActivityNavigator.isOpened(EditGraphicConsultationActivity.class)) {
            submitButton.setText(actionText);
        } else {
            // In send mode the count is appended, so three checks read "发送（3)". In edit mode the
            // label stays plain.
            submitButton.setText((CollectionUtils.isNotEmpty(selectedAssessList)) ? actionText + "（" + selectedAssessList.size() + ")" : actionText);
        }
        if (CollectionUtils.isNotEmpty(selectedAssessList)) {
            submitButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_bluefor_yujianbiao));
            // The header box shows as checked at the limit, or when every loaded row is checked,
            // for example 3 of 3.
            if (selectedAssessList.size() == maxSelect || selectedAssessList.size() == assessList.size()) {
                checkBoxView.setBackground(ContextCompat.getDrawable(this, R.drawable.checkbox_selected));
            } else {
                checkBoxView.setBackground(ContextCompat.getDrawable(this, R.drawable.checkbox_unselect));
            }
        } else {
            submitButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_grayfor_yujianbiao));
            checkBoxView.setBackground(ContextCompat.getDrawable(this, R.drawable.checkbox_unselect));
        }

    }

    /**
     * Clears the rows and restarts from offset 0. selectedAssessList is cleared; preset items are
     * checked again as rows load.
     */
    private void reloadList() {
        if (assessList == null) {
            assessList = new ArrayList<>();
        } else {
            assessList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Old checks are dropped here. Entries from checkedList are checked again as the new pages
        // load.
        selectedAssessList.clear();
        refreshSelectionState();
        // The next page builds a new adapter. Until then the old one stays attached and shows the
        // cleared list.
        adapter = null;
        refreshHandler.setLoadMoreEnabled(true);
        pageOffset = 0;
        loadAssessList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvRight) {
            // Copies three fields of each checked row into simple beans, in the order they were
            // checked.
            resultList = new ArrayList<>();
            for (AssessHisBean f : selectedAssessList) {
                AssessHisSimpleBean bean = new AssessHisSimpleBean();
                bean.assessId = f.assessId;
                bean.assessName = f.assessName;
                bean.publishAddress = f.publishAddress;
                resultList.add(bean);
            }
            if (ActivityNavigator.isOpened(EditAppointDetailActivity.class) || ActivityNavigator.isOpened(EditGraphicConsultationActivity.class)) {
                returnResult();
            } else {
                sendAssessToConsult();
            }
        } else if (v.getId() == R.id.ivCheckBox) {
            // Select all: clears when the limit is reached, otherwise checks items up to the limit
            if (selectedAssessList.size() == maxSelect) {
                for (AssessHisBean f : assessList) {
                    f.isCheck = false;
                }
                selectedAssessList.clear();
            } else {
                // For example, with 2 checked and 12 loaded, 12 >= 3 shows the tip, and each of
                // the 3 passes checks the first unchecked row from the top, ending at 5. The tip
                // also shows when the free slots are filled exactly.
                if (assessList.size() >= maxSelect - selectedAssessList.size()) {
                    ToastUtil.show(limitTip, Toast.LENGTH_SHORT);
                    int count = selectedAssessList.size();
                    for (int i = 0; i < (maxSelect - count); ++i) {
                        for (AssessHisBean f : assessList) {
                            if (!f.isCheck) {
                                f.isCheck = true;
                                selectedAssessList.add(f);
                                break;
                            }
                        }
                    }
                } else {
                    // Fewer rows than free slots: with 2 loaded and none checked, 2 >= 5 is false,
                    // and the two passes check both rows.
                    for (int i = 0; i < assessList.size(); ++i) {
                        for (AssessHisBean f : assessList) {
                            if (!f.isCheck) {
                                f.isCheck = true;
                                selectedAssessList.add(f);
                                break;
                            }
                        }
                    }
                }
            }
            // Skipped until a page is loaded, because adapter is only created in setupAdapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            refreshSelectionState();
        }
    }

    private void sendAssessToConsult() {
        // resultList was built in onClick just before this call, so it matches this selection.
        if (CollectionUtils.isNotEmpty(selectedAssessList)) {
            HttpClient.getInstance().create(ConsultSetApi.class)
                    .sendAssessMessage(consultId, resultList)
                    .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<String>() {
                        @Override
                        public void onNext(String response) {
                            // Only the string "true" counts as success. InquireChatRefresh is
                            // posted so listening chat screens can reload. Any other reply leaves
                            // this screen open with no message.
                            if ("true".equals(response)) {
                                InquireChatRefresh event = new InquireChatRefresh();
                                EventBus.getDefault().post(event);
                                ToastUtil.show("发送成功", Toast.LENGTH_SHORT);
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Shows the error's message as a toast and keeps the selection so the
                            // doctor can try again.
                            ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
        }
    }
}
