/*
 * Lists doctors for the current doctor to choose from, for the business type passed in the intent,
 * which defaults to 4. onCreate first binds an empty adapter, then attaches a header with search,
 * by-hospital and follow-list shortcuts, and then requests the first page of doctors, with the
 * offset stepping by 10. Tapping a photo opens that doctor's profile. Tapping a row stamps the
 * business type on the doctor and hands it to the DoctorSelectListener held by AppEventBus. For
 * type 4 a floating button is placed just below the header once the header has been laid out.
 */
package com.syteza.ngaridoctor.inquire.selectDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.ViewUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.request.FindDocByRequestDocId;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.inquire.ChatActivityForInquire;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectdoctorForInquire extends SysFragmentActivity {
    BaseRecyclerViewAdapter<Doctor> adapter;
    private RecyclerView            recyclerView;
    private View                    listTitleView;
    //1、表示转诊
    private int                     bussType;

    /**
     * Callers pass the business type under KEY_DATA_INTEGER, and readBussType falls back to 4 when
     * it is absent.
     */
    public static void start(Context context, int bussType) {
        Intent intent = new Intent(context, SelectdoctorForInquire.class);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readBussType();
        recyclerView = new RecyclerView(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, ContextCompat.getColor(this, R.color.horizontalDivider)));
        setContentViewWithHintActionBar(recyclerView);
        // This must run before setupHeader, because the adapter the header is added to is only
        // created on this first call.
        showDoctors(new ArrayList<Doctor>());
        setupHeader();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_inquire_appoint_select_docter));
        loadDoctors();
        // Analytics fire only on first creation, not when the activity is recreated from saved
        // state; types other than 1 and 4 log only the doctor-select event.
        if (savedInstanceState == null) {
            switch (bussType) {
                //转诊
                case 1:
                    Analytics.onEvent(this, "NRD_Referral_start");
                    break;
                case 4:
                    Analytics.onEvent(this, "NRD_Appoint_start");
                    break;
            }
            Analytics.onEvent(this, "NRD_Doctor_select");
        }
    }

    private void readBussType(){
        Intent intent = getIntent();
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
    }

    /**
     * Offset of the next page of doctors to request.
     */
    private int startIndex = 0;

    private void loadDoctors() {
        FindDocByRequestDocId request = new FindDocByRequestDocId();
        request.doctorId = AppSession.doctorId;
        request.start = startIndex;
        request.bussType = bussType;
        //请求医生数据
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                DoctorListResponse response = (DoctorListResponse) object;
                // The counter is advanced by 10 once the request is issued, so when this callback
                // runs after that, startIndex at most 10 means the first page (offset 0) came back
                // empty, and the list title is hidden; a non-empty page is appended instead.
                if ((response == null || !CollectionUtils.isNotEmpty(response)) && startIndex <= 10) {
                    listTitleView.setVisibility(View.GONE);
                } else {
                    showDoctors(response);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorReason) {
                // A failed request gives back its 10, so the same offset is requested next time.
                startIndex -= 10;
            }
        });
        // The offset moves on as soon as the request is issued, not when it succeeds.
        startIndex += 10;
    }

    private void setupHeader() {
        final View header = LayoutInflater.from(this).inflate(R.layout.ngr_inquire_view_header_select_docter, recyclerView, false);
        // The three header rows are registered as clickable items; onClick dispatches on these
        // same ids.
        setClickableItems(header.findViewById(R.id.layout_search), header.findViewById(R.id.layout_search_by_hospital), header
                .findViewById(R.id.layout_followlist));
        listTitleView = header.findViewById(R.id.layout_list_title);
        // The header is added to the adapter, so it sits at the top of the doctor list.
        adapter.addHeader(header);
        adapter.notifyDataSetChanged();
        // Taken together, these two checks leave only bussType 4 with the floating button; type 1
        // and every other type get none.
        if (bussType == 4 || bussType == 1) {
            if (bussType != 1) {
                header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so the button is added only once, after the
                        // header has a measured height and a window position.
                        ViewUtils.removeOnGlobalLayoutListener(header.getViewTreeObserver(), this);
                        final int[] location = new int[2];
                        header.getLocationInWindow(location);
                        // Example: with the header at y 200 px in the window and 300 px tall, and
                        // space_108 resolving to 162 px, the button's top margin is 662 px.
                        int top = location[1] + header.getResources().getDimensionPixelOffset(R.dimen.space_108) + header.getHeight();
                        int rightMargin = header.getResources().getDimensionPixelOffset(R.dimen.space_30);
                        ImageView fab = new ImageView(header.getContext());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.RIGHT;
                        layoutParams.topMargin = top - 0;
                        layoutParams.rightMargin = rightMargin;
                        // The button goes into mHintView with FrameLayout params, right-aligned at
                        // the computed top margin.
                        mHintView.addView(fab, layoutParams);
                        // While a recommendation is pending the button gets no background
                        // drawable, but it is still added and clickable.
                        if (!ChatActivityForInquire.isRecommendDoctorPending) {
                            ViewUtils.setBackground(fab, fab.getResources().getDrawable(R.drawable.ngr_inquire_selector_fab_clinic_doctorlist));
                        }
                        fab.setOnClickListener(new InternalClickListener() {
                            @Override
                            public void onClickInternal(View v) {
                                DoctorListActivityForInquire.start(SelectdoctorForInquire.this);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Backing list handed to the adapter when it is first created; later batches go through
     * addDataList.
     */
    private ArrayList<Doctor> doctorList;

    /**
     * The first call creates the adapter, its click handling and the layout manager; every later
     * call appends to the existing adapter and refreshes it.
     */
    private void showDoctors(List<Doctor> doctors) {
        if (adapter != null) {
            adapter.addDataList(doctors);
            adapter.notifyDataSetChanged();
        } else {
            //可点击的子视图 id
            ArrayList<Integer> arrayList = new ArrayList();
            arrayList.add(R.id.iv_photo);
            arrayList.add(R.id.list_item);
            doctorList = new ArrayList<>();
            doctorList.addAll(doctors);
            adapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_inquire_item_select_doctor) {
                @Override
                public ArrayList bindDataToView(VH vh, int position, Doctor data) {
                    TextView attendingDiesase;
                    TextView department;
                    TextView viewQueue;
                    TextView tv_name;
                    ImageView iv_photo;
                    attendingDiesase = vh.getView(R.id.tv_attending_disease);
                    department = vh.getView(R.id.tv_department_hospital);
                    viewQueue = vh.getView(R.id.view_bager);
                    tv_name = vh.getView(R.id.tv_name);
                    iv_photo = vh.getView(R.id.iv_photo);
                    String proTitle = StringUtils.isEmpty(data.proTitleText) ? "" : data.proTitleText;
                    tv_name.setText(data.name + "  " + proTitle);
                    // The badge shows when haveAppoint is 1, but a pending recommendation hides it
                    // in every case.
                    if (data.haveAppoint == 1) {
                        viewQueue.setVisibility(View.VISIBLE);
                    } else {
                        viewQueue.setVisibility(View.GONE);
                    }
                    if (ChatActivityForInquire.isRecommendDoctorPending) {
                        viewQueue.setVisibility(View.GONE);
                    }
                    attendingDiesase.setText("擅长:" + data.domain);
                    department.setText(data.organProfessionText + "  " + data.organText);
                    DoctorUiHelper.loadDoctorAvatar(data, iv_photo);
                    // Returning these ids makes taps on the photo and on the whole row reach
                    // onItemClick with the tapped view.
                    return arrayList;
                }

            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {

                @Override
                public void onItemClick(View view, int position, final Doctor data) {
                    int id = view.getId();
                    if (id == R.id.iv_photo) {
                        DoctorUiHelper.startDoctorInfoDefault(SelectdoctorForInquire.this, data.doctorId);
                    } else if (id == R.id.list_item) {
                        // For type 2, a doctor whose isOpen is false cannot be selected: a confirm
                        // dialog explains this and nothing is published.
                        if (bussType == 2 && !data.isOpen) {
                            CustomDialog.showConfirm(getActivity(), getString(R.string.ngr_inquire_hint_dialog_doctor_notopen), null);
                            return;
                        }
                        // The selected doctor carries the business type of this screen to the
                        // listener.
                        data.bussType = bussType;
                        AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(data);
                    }
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    public void onClick(View v) {
        // Each header shortcut passes the business type on to the screen it opens.
        int id = v.getId();
        if (id == R.id.layout_search) {
            SearchDoctorForInquire.start(this, bussType);
        } else if (id == R.id.layout_search_by_hospital) {
            SelectHospistalForInquire.start(this, bussType);
        } else if (id == R.id.layout_followlist) {
            DoctorListActivityForInquire.start(this, bussType);
        }
    }


}
