/*
 * Lists online doctors for remote clinics in a RecyclerView under a pull-to-refresh frame,
 * optionally narrowed to one hospital. onCreate sets up the views, reads the source type and
 * registers for sticky Organ events. It then loads the first page when the list type is
 * ClinicDocotors. loadDoctors is the single request path: pull-to-refresh, an Organ event and
 * clearing the hospital each reset pageStart to 0 before calling it. Its results reach
 * showDoctors, which builds the adapter once and afterwards only replaces or appends data. Tapping
 * a row opens that doctor's details, and the title bar leads to search and to the hospital picker.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.FindOnlineDoctorsWithOrganRequest;
import com.syteza.ngaridoctor.http.response.FindOnlineDoctorsWithOrganResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoctorListForOnlineClinicActivity extends SysFragmentActivity {
    /**
     * List modes. start only ever sets ClinicDocotors, and that is the only mode for which
     * initListType loads anything.
     */
    public enum ListType {
        //出诊列表
                ClinicDocotors,
    //搜索
        SearchDoctors,
        //关注列表
        RelationDoctors,
        //科室list
        DepartDoctors
    }
    RefreshHandler refreshHandler;
    boolean isFromAppoint;
    BaseRecyclerViewAdapter<FindOnlineDoctorsWithOrganResponse.Param> doctorAdapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshFrame;
    /**
     * Passed on to the hospital picker and to search; it is 4 when the intent carries no value.
     */
    private int sourceType;
    private TextView titleView;
    /**
     * Hospital currently filtering the list, or null for all hospitals; replies for any other
     * hospital are ignored.
     */
    private Organ selectedOrgan;
    private TextView hospitalView;
    private ImageView clearHospitalView;
    /**
     * Index sent with the next request. loadDoctors advances it by the page size as soon as the
     * request is sent.
     */
    private int pageStart;
    private ArrayList<FindOnlineDoctorsWithOrganResponse.Param> doctorList;

    /**
     * Always sets ListType to ClinicDocotors along with the source type.
     */
    public static void start(Context context, int sourceType) {
        Intent intent = new Intent(context, DoctorListForOnlineClinicActivity.class);
        intent.putExtra("ListType", ListType.ClinicDocotors.name());
        intent.putExtra("KEY_DATA_INTEGER", sourceType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the activity returns before any layout or listener is set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentView(R.layout.ngr_remoteclinic_activity_doctorlist_for_onlineclinic);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        // Refresh and load-more start disabled; initClinicList turns refresh on for the clinic
        // list.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnable(false);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
        initViews();
        sourceType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // Sticky registration delivers the last posted Organ right away, so initViews must have
        // found hospitalView and clearHospitalView before this line.
        EventBus.getDefault().registerSticky(this);
        initListType();
    }


    /**
     * Enables pull-to-refresh, which restarts from index 0 with the current hospital. Load-more
     * stays off with an empty listener, and the first page is loaded at once.
     */
    private void initClinicList() {

        refreshHandler.setRefreshEnable(true);
        pageStart = 0;
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageStart= 0;
                loadDoctors(null, selectedOrgan);
            }
        });

        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });

        loadDoctors(null, selectedOrgan);

    }

    private void initViews() {
        hospitalView = (TextView) findViewById(R.id.tv_current_hospital);
        clearHospitalView = (ImageView) findViewById(R.id.iv_delete_choosen_hospital);

        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_online_doctor));
        setClickableItems(new int[]{R.id.llback, R.id.llrigtht, R.id.tv_change_hospital, R.id.iv_delete_choosen_hospital});
    }

    /**
     * Sends one request for up to 1000 doctors starting at pageStart, filtered by organ when
     * selectOrgan is set. pageStart is advanced right after sending, before any reply, and a
     * failure winds it back. Example: pageStart 0 sends index 0 and becomes 1000. On success 1000
     * > 1000 is false, so showDoctors replaces the list; on failure pageStart returns to 0.
     */
    private void loadDoctors(final String query, final Organ selectOrgan) {
        FindOnlineDoctorsWithOrganRequest request = new FindOnlineDoctorsWithOrganRequest();
        request.index = pageStart;
        request.pageCount = 1000;
        if (selectOrgan != null)
            request.organId = selectOrgan.getOrganId();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // Compared by reference, so a reply for a hospital other than the one selected now
                // is dropped, including a request sent before the selection was cleared.
                if (selectOrgan != selectedOrgan) {
                    return;
                }
                // The response object is itself the list of rows handed to showDoctors.
                FindOnlineDoctorsWithOrganResponse response = (FindOnlineDoctorsWithOrganResponse) serializable;
                showDoctors(response, pageStart > request.pageCount);
                if (CollectionUtils.isNotEmpty(response))
                    refreshHandler.setLoadMoreEnabled(false);
                else
                    refreshHandler.setLoadMoreEnabled(false);
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String msg) {
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                pageStart -= request.pageCount;
            }
        });
        pageStart += request.pageCount;

    }

    /**
     * Called on the main thread for each Organ event, including a sticky one at registration. It
     * shows the hospital name, selects that hospital and reloads from index 0.
     */
    public void onEventMainThread(Organ obj) {
        hospitalView.setText("当前：".concat(obj.getName()));
        clearHospitalView.setVisibility(View.VISIBLE);
        selectedOrgan = obj;
        pageStart= 0;
        loadDoctors(null, obj);
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        if (vid == R.id.iv_delete_choosen_hospital) {

            // Clearing restores the hint text and reloads doctors from every hospital, starting at
            // index 0.
            clearHospitalView.setVisibility(View.GONE);
            hospitalView.setText(getString(R.string.ngr_remoteclinic_remote_clinic_doctorlist_hint));
            selectedOrgan = null;
            pageStart = 0;
            loadDoctors(null, selectedOrgan);
        } else if (vid == R.id.tv_change_hospital) {
            // The clear icon stays visible only while a hospital is selected.
            clearHospitalView.setVisibility(selectedOrgan != null ? View.VISIBLE : View.GONE);
            // The picker receives fromType onlineClinic and the current source type.
            Intent intent = new Intent(this, SelectHospistalForRemoteClinicActivity.class);
            intent.putExtra("fromType", "onlineClinic");
            intent.putExtra("KEY_DATA_INTEGER", sourceType);
            startActivity(intent);

        } else if (vid == R.id.llback) {
            finish();

        } else if (vid == R.id.ivQuestion) {
            WebViewActivity.start(this, Config.remoteClinicUrl, "");

        } else if (vid == R.id.llrigtht) {
            SearchForOnlineClinicActivity.start(this, "searchdoctor", sourceType);

        }
    }

    private void initListType() {
        // The intent must carry a ListType naming a constant; Enum.valueOf throws on a null or
        // unknown name.
        listType = ListType.valueOf(getIntent().getStringExtra("ListType"));
        switch (listType) {
            case ClinicDocotors:
                initClinicList();
                break;
            default:
                break;
        }
    }

    /**
     * Holds this default until initListType reads the intent; bindItem compares against it to hide
     * the badge.
     */
    ListType listType = ListType.DepartDoctors;


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The first call creates the adapter over a copy of the rows and attaches it to the view.
     * Later calls either append (loadmore) or replace the adapter's data. Null input counts as an
     * empty list, and an empty result shows the no-doctor hint instead of hiding it.
     */
    private void showDoctors(List<FindOnlineDoctorsWithOrganResponse.Param> doctors, boolean loadmore) {
        if (doctors == null) {
            doctors = new ArrayList<>();
        }

        if (doctorAdapter != null) {
            if (loadmore) {
                doctorAdapter.addDataList(doctors);
            } else {
                doctorAdapter.setDataList(doctors);
            }

            doctorAdapter.notifyDataSetChanged();

            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_apppint_hint_nodoctor), null);
            }
            return;
        }
        // Ids returned from bindItem for every row; list_item is the one openDoctorInfo reacts to.
        final ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.list_item);
        doctorList = new ArrayList<>();
        doctorList.addAll(doctors);
        if (CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_apppint_hint_nodoctor), null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<FindOnlineDoctorsWithOrganResponse.Param>(doctorList, R.layout.ngr_remoteclinic_item_select_doctor) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, FindOnlineDoctorsWithOrganResponse.Param param) {
                return bindItem(holder, position, param);
            }

            public ArrayList<Integer> bindItem(VH holder, int position, final FindOnlineDoctorsWithOrganResponse.Param param) {

                final Doctor doctor = param.doctor;
                final TextView attendingView = (TextView) holder.getView(R.id.tv_attending_disease);
                final TextView departmentView = (TextView) holder.getView(R.id.tv_department_hospital);
                final TextView bagerView = (TextView) holder.getView(R.id.view_bager);
                final TextView nameView = (TextView) holder.getView(R.id.tv_name);
                final ImageView photoView = (ImageView) holder.getView(R.id.iv_photo);

                // A missing title becomes an empty string, so the name line never shows the text
                // null.
                String proTitle = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;

                nameView.setText(doctor.name + "  " + proTitle);
                // The badge appears only for doctors with haveAppoint 1 when isFromAppoint is
                // false. The list-type check below hides it again for the clinic list.
                if (doctor.haveAppoint == 1 && !(isFromAppoint)) {
                    bagerView.setVisibility(View.VISIBLE);
                } else {
                    bagerView.setVisibility(View.GONE);
                }
                attendingView.setText("擅长:" + doctor.domain);
                departmentView.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUiHelper.loadDoctorAvatar(doctor, photoView);

                if (listType == ListType.ClinicDocotors) {
                    bagerView.setVisibility(View.GONE);
                }


                return viewIds;
            }
        };

        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object data) {
                openDoctorInfo(v, pos, (FindOnlineDoctorsWithOrganResponse.Param) data);
            }

            // Only clicks on list_item open the doctor's info page; other view ids are ignored.
            public void openDoctorInfo(View view, int pos, FindOnlineDoctorsWithOrganResponse.Param param) {
                final int vid = view.getId();
                if (vid == R.id.list_item) {
                    OnlineDoctorInfoActivity.start(DoctorListForOnlineClinicActivity.this, param.doctor);
                }
            }
        });


        // The animator, layout manager and adapter are set only once, on the first result that
        // reaches showDoctors.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();

    }

}
