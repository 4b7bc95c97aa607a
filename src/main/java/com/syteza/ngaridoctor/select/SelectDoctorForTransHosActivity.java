/*
 * Shows the doctors of an organ passed in the start intent and lets the user pick one for a
 * transfer, filtered by department and by name. Pages of results from findTransferDoctors are
 * accumulated in the doctors list that backs the adapter, with offset and pageSize shared by
 * refresh, load-more and the search and department handlers. Focusing the name box snapshots the
 * list and offset, and tapping cancel restores them. Two animators trade width between the
 * department area and the cancel button. A tapped row is handed to DoctorSelectListener via
 * AppEventBus.
 */
package com.syteza.ngaridoctor.select;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.BitmapHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.appoint.DepartmentPopupWindow;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

/**
 * 选择待转诊医院的医生
 */
public class SelectDoctorForTransHosActivity extends SysFragmentActivity {

    /**
     * Passes the organ as an extra under the key "organ"; onCreate reads it back with
     * getSerializableExtra.
     */
    public static void start(Context context, Organ organ) {
        Intent intent = new Intent(context, SelectDoctorForTransHosActivity.class);
        intent.putExtra("organ", organ);
        context.startActivity(intent);
    }

    private Organ organ;
    private RelativeLayout depWrap;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;
    private SysEditText doctorNameEdit;
    private TextView depText;
    private ImageView arrowImage;
    private DepartmentPopupWindow depPopup;

    private ArrayList<Doctor> doctors = new ArrayList<>();
    private ArrayList<Doctor> cachedDoctors;
    private BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    /**
     * offset is the index of the first record requested: refresh sets it to 0, and each load-more
     * adds pageSize, giving 0, 15, 30.
     */
    private int pageSize = 15, offset = 0, startOffset = 0;
    private TextView searchCancel;
    private LinearLayout topContainer;
    private RelativeLayout editWrap;
    private int depWrapWidth, searchCancelWidth;

    private int savedOffset = 0;//暂时保存offset
    private String searchKeyword;
    private int departmentId;

    ValueAnimator focusAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);//点击搜索框动画
    ValueAnimator unfocusAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);//点击取消搜索动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_select_doc_trans_hos);
        mHintView.getActionBar().setTitle("选择医生");
        organ = (Organ) getIntent().getSerializableExtra("organ");
        // Without an organ, no view is looked up, no listener is set and nothing is loaded.
        if (organ == null) {
            return;
        }
        depWrap = (RelativeLayout) findViewById(AppResources.IdRes2.rl_depwrap);
        // Runs after the view has been measured so depWrapWidth is not zero; both widths become
        // the end points of the focus and unfocus animations.
        depWrap.post(new Runnable() {
            @Override
            public void run() {
                depWrapWidth = depWrap.getMeasuredWidth();
                searchCancelWidth = getActivity().getResources().getDimensionPixelOffset(com.syteza.ngaridoctor.res.AppResources.DimenRes.space_100);
            }
        });
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Advances offset before calling loadDoctors(false), which appends the page; onError takes
        // the step back off.
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                offset += pageSize;
                loadDoctors(false);
            }
        });
        // Pull-to-refresh restarts at offset 0, and loadDoctors(true) makes the response replace
        // the list instead of extending it.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loadDoctors(true);
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        doctorNameEdit = (SysEditText) findViewById(AppResources.IdRes2.ed_doc_name);
        depText = (TextView) findViewById(AppResources.IdRes2.tv_dep);
        arrowImage = (ImageView) findViewById(AppResources.IdRes2.iv_arrow);
        searchCancel = (TextView) findViewById(AppResources.IdRes2.tv_search_cancel);
        topContainer = (LinearLayout) findViewById(AppResources.IdRes2.ll_top_container);
        editWrap = (RelativeLayout) findViewById(AppResources.IdRes2.rl_edit_wrap);
        doctorNameEdit.setDelIconShow(true);
        initSearchListeners();
        initAdapter();
        initRecyclerView();
        // Initial load with offset 0, no keyword and departmentId still 0.
        loadDoctors(true);//load data source
        initAnimators();

        setClickableItems(new int[]{AppResources.IdRes2.rl_depwrap, AppResources.IdRes2.tv_search_cancel});

    }

    /**
     * The list is cleared in place because the adapter was built over this same field.
     */
    private void resetPaging() {
        offset = 0;
        doctors.clear();
    }

    private void refreshAdapter() {
        doctorAdapter.notifyDataSetChanged();
    }

    private void loadDoctors(final boolean refresh) {
        refreshHandler.getHintView().showLoading();
        // The query combines the organ's transferCenter and organId with the current departmentId,
        // searchKeyword, offset and pageSize. Binding to ActivityEvent.DESTROY stops the
        // subscription when the activity is destroyed.
        HttpClient.getInstance().create(DoctorRpcApi.class).findTransferDoctors(organ.transferCenter, organ.organId, departmentId, searchKeyword, offset, pageSize).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<ArrayList<Doctor>>() {
            @Override
            public void onNext(ArrayList<Doctor> doctors) {
                refreshHandler.getHintView().hideLoading();
                // Clearing only when the response arrives keeps the old rows on screen while a
                // refresh is in flight.
                if (refresh) {
                    resetPaging();
                }
                SelectDoctorForTransHosActivity.this.doctors.addAll(doctors);
                // Tests the accumulated list, not the page, so an empty later page does not show
                // the "no doctor" hint over rows already loaded.
                if (!CollectionUtils.isNotEmpty(SelectDoctorForTransHosActivity.this.doctors)) {
                    refreshHandler.getHintView().showEmpty(AppResources.DrawableRes2.ngr_appoint_nodoctor, "没有找到医生", null);
                } else {
                    refreshHandler.getHintView().hide();
                }
                refreshAdapter();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                // Uses the size of the page just returned: with pageSize 15, a page of 9 disables
                // load-more, while a full page of 15 keeps it on even if the next page turns out
                // empty.
                if (doctors.size() < pageSize) {
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    refreshHandler.setLoadMoreEnabled(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Undoes the increment made by onLoadMore so the next attempt asks for the same
                // page, for example 30 back to 15. A refresh set offset to 0 and is left alone.
                if (!refresh) {
                    offset -= pageSize;
                }
                refreshHandler.getHintView().hideLoading();
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
            }
        });
    }

    private void initAdapter() {
        // These two view ids are returned from bindDataToView for every row; onItemClick below
        // branches on the same ids.
        final ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(com.syteza.ngaridoctor.res.AppResources.IdRes2.iv_photo);
        ids.add(com.syteza.ngaridoctor.res.AppResources.IdRes2.list_item);

        // The adapter is built over the doctors field, and every code path here mutates that list
        // and then calls notifyDataSetChanged.
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctors, com.syteza.ngaridoctor.res.AppResources.LayoutRes.ngr_appoint_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor doctor) {
                TextView tvAttending = (TextView) vh.getView(com.syteza.ngaridoctor.res.AppResources.IdRes2.tv_attending_disease);
                TextView tvDepartmentHospital = (TextView) vh.getView(com.syteza.ngaridoctor.res.AppResources.IdRes2.tv_department_hospital);
                TextView viewBager = (TextView) vh.getView(com.syteza.ngaridoctor.res.AppResources.IdRes2.view_bager);
                TextView tvName = (TextView) vh.getView(com.syteza.ngaridoctor.res.AppResources.IdRes2.tv_name);
                ImageView ivPhoto = (ImageView) vh.getView(com.syteza.ngaridoctor.res.AppResources.IdRes2.iv_photo);
                // A null or empty title becomes "" so the name line never shows the text "null".
                String proTitle = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                tvName.setText(doctor.name + "  " + proTitle);
                viewBager.setVisibility(View.GONE);
                tvAttending.setText("擅长:" + doctor.domain);
                tvDepartmentHospital.setText(doctor.departmentText + "  " + doctor.organText);
                BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(mContext);
                // Gender "1" picks the male placeholder and any other non-null value picks the
                // female one; a null gender leaves the placeholder settings of bitmapUtils
                // unchanged.
                if (doctor.getGender() != null) {
                    bitmapUtils.configDefaultLoadingImage("1".equals(doctor.getGender()) ? com.syteza.ngaridoctor.res.AppResources.DrawableRes2.doctor_male : com.syteza.ngaridoctor.res.AppResources.DrawableRes2.doctor_female);
                    bitmapUtils.configDefaultLoadFailedImage("1".equals(doctor.getGender()) ? com.syteza.ngaridoctor.res.AppResources.DrawableRes2.doctor_male : com.syteza.ngaridoctor.res.AppResources.DrawableRes2.doctor_female);
                }
                // Caps the decoded avatar size at the screen size scaled down by 3.
                bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext).scaleDown(3));
                // The URL is Config.pushHost plus the doctor's photo path plus the DoctorAvatar
                // size suffix. On failure the fallback drawable is converted to a bitmap, so both
                // outcomes go through setBitmap.
                bitmapUtils.display(ivPhoto, Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        setBitmap(imageView, DrawableUtils.toBitmap(bitmap));
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        setBitmap(imageView, DrawableUtils.drawableToBitmap(drawable));
                    }
                });
                return ids;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View v, int position, Doctor doctor) {
                // Clicks arrive only from the two ids registered in initAdapter, so at most one
                // branch runs.
                int id = v.getId();
                if (id == AppResources.IdRes2.iv_photo) {
                    // 查看医生信息
                    DoctorUiHelper.startDoctorInfoDefault(getActivity(), doctor.doctorId);
                } else if (id == com.syteza.ngaridoctor.res.AppResources.IdRes2.list_item) {

                    // A doctor whose transferCenter is 2 is rejected with a toast; null or any
                    // other value goes on to selection.
                    if (doctor.transferCenter != null && doctor.transferCenter == 2) {
                        ToastUtil.show("机构不支持点名转诊");
                        return;
                    }
                    // Hands the doctor to whatever DoctorSelectListener is registered on
                    // AppEventBus; this activity does not finish itself here.
                    AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);
                }
            }
        });
    }

    /**
     * Change animations are turned off on the item animator, so rows updated by
     * notifyDataSetChanged are not cross-faded.
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(doctorAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initSearchListeners() {
        doctorNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query. Returning false leaves the event
                // to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is sent exactly as typed, including when it is empty.
                    searchKeyword = doctorNameEdit.getText().toString();
                    getActivity().hideSoftKeyBoard();
                    // The paging position from before the search was kept when the box gained
                    // focus, so that cancelling can resume load-more from there.
                    offset = 0;
                    // Passing true makes the results replace the list instead of being appended to
                    // it.
                    loadDoctors(true);
                }
                return false;
            }
        });
        doctorNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes any open department popup, starts the widening of the
                // cancel button and takes the snapshot that cancel restores.
                if (hasFocus) {
                    if (depPopup != null) {
                        depPopup.dismiss();
                    }
                    focusAnimator.start();
                    // ArrayList.clone copies the list but not the Doctor objects. Each gain of
                    // focus overwrites the snapshot, so refocusing after a search captures the
                    // search results.
                    cachedDoctors = (ArrayList<Doctor>) doctors.clone();
                    savedOffset = offset;
                } else {
                    // Losing focus, including the clearFocus call in onClick, hides the keyboard
                    // and runs the reverse animation.
                    hideSoftKeyBoard();
                    unfocusAnimator.start();
                }
            }
        });
    }

    /**
     * Each listener sets fixed widths from the animated fraction. With depWrapWidth 200 and a
     * fraction of 0.25, focus gives the department area 150, and unfocus mirrors this.
     * requestLayout is needed because changing a LayoutParams width alone does not re-layout the
     * view.
     */
    private void initAnimators() {
        focusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                depWrap.getLayoutParams().width = (int) (depWrapWidth - depWrapWidth * value);
                searchCancel.getLayoutParams().width = (int) (searchCancelWidth * value);
                depWrap.requestLayout();
                searchCancel.requestLayout();
            }
        });
        unfocusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                depWrap.getLayoutParams().width = (int) (depWrapWidth * value);
                searchCancel.getLayoutParams().width = (int) (searchCancelWidth - searchCancelWidth * value);
                depWrap.requestLayout();
                searchCancel.requestLayout();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The popup is created once, anchored at the top container, and each tap on the department
        // area toggles it.
        if (v.getId() == AppResources.IdRes2.rl_depwrap) {
            hideSoftKeyBoard();
            if (depPopup == null) {
                depPopup = new DepartmentPopupWindow(getActivity(), findViewById(com.syteza.ngaridoctor.res.AppResources.IdRes2.ll_top_container), new DepartmentPopupWindow.DepartmentSelectListener() {
                    @Override
                    public void onDepartmentSelected(Department department) {
                        // Picking a department clears the keyword, so the reload filters by
                        // department only.
                        departmentId = department.getDeptId();
                        searchKeyword = "";
                        // The department name is passed through AppUtils.truncate with a limit of
                        // 4 before it is shown.
                        depText.setText(AppUtils.truncate(department.getName(), 4));
                        offset = 0;
                        loadDoctors(true);
                    }
                }, new DepartmentPopupWindow.VisibilityListener() {

                    @Override
                    public void onHide() {
                        // The mask, arrow icon and label colour follow the popup: hidden restores
                        // the grey look and shown applies the highlighted one.
                        findViewById(AppResources.IdRes2.mask).setVisibility(View.GONE);
                        arrowImage.setImageResource(com.syteza.ngaridoctor.res.AppResources.DrawableRes2.ngr_appoint_popup_indicator_gray);
                        depText.setTextColor(Color.parseColor("#333333"));
                    }

                    @Override
                    public void onShow() {
                        findViewById(AppResources.IdRes2.mask).setVisibility(View.VISIBLE);
                        arrowImage.setImageResource(com.syteza.ngaridoctor.res.AppResources.DrawableRes2.popup_indicator_up);
                        depText.setTextColor(Color.parseColor("#476df7"));
                    }
                });
            }
            if (depPopup.isShowing()) {
                depPopup.dismiss();
            } else {
                // The organ is set again before every show.
                depPopup.setOrgan(organ);
                depPopup.show();
            }
        } else if (v.getId() == AppResources.IdRes2.tv_search_cancel) {
            // Cancel clears the text and keyword, and clearing focus triggers the unfocus
            // animation.
            doctorNameEdit.setText("");
            searchKeyword = "";
            doctorNameEdit.clearFocus();
            resetPaging();
            // A search page shorter than pageSize may have disabled load-more, so it is re-enabled
            // for the restored list.
            refreshHandler.setLoadMoreEnabled(true);
            // This must come after resetPaging, which zeroes offset, so that load-more continues
            // from the position saved on focus.
            offset = savedOffset;
            // Puts the snapshot taken on focus back into the adapter's list.
            doctors.addAll(cachedDoctors);
            // The hint is only hidden here; if the snapshot is empty, the hint view is left as it
            // is.
            if (CollectionUtils.isNotEmpty(doctors)) {
                refreshHandler.getHintView().hide();
            }
            doctorAdapter.notifyDataSetChanged();
        }
    }

}
