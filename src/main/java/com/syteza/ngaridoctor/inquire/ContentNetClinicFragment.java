/*
 * Lists a doctor's network clinic orders for one tab in a pull-to-refresh RecyclerView, fifteen
 * per request. The tab index from the "position" argument is sent as finishFlag. reload clears
 * clinics, drops the adapter, resets the offset and calls loadClinics, and load-more raises the
 * offset before calling loadClinics again. Successful responses are appended to clinics, and
 * setupAdapter builds or notifies the adapter. A row click opens the group chat or the clinic
 * detail page, and a NeedRefresh event from NetClinicDetailActivity triggers reload.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.inquire.http.request.NetworkclinicService_findClinicListByDoctorIdResquest;
import com.syteza.ngaridoctor.inquire.http.response.ClinicListByDoctorIdResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import de.greenrobot.event.EventBus;

import eh.entity.bus.Networkclinic;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ContentNetClinicFragment extends SysFragment {
    /**
     * Backing list for the adapter; reload creates it before the first request.
     */
    private List<ClinicListByDoctorIdResponse.Param> clinics;
    private BaseRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Tab index from the arguments, 0 when absent; it is sent as the request's finishFlag.
     */
    private int position = 0;

    private int pageIndex = 0;
    /**
     * Offset sent with each request: 0 after reload, then raised by 15 on each load-more while
     * hasMore is true.
     */
    private int startIndex = 0;
    private RefreshHandler refreshHandler;
    private int lastCount = 0;
    /**
     * onFail clears this and onSuccess sets it again. While it is false the offset stops advancing.
     */
    private boolean hasMore = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void init(Object bundle) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            position = bundle.getInt("position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_inquire_fragment_content, container, false);
        // Balanced by unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initRefreshView(root);
        // initRefreshView must run first because reload uses refreshHandler.
        reload();
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRefreshView(View rootView) {
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnable(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reload();
            }
        });
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // Example: the offsets go 0, 15, 30, matching pageSize; after a failure the
                    // same offset is requested again.
                    startIndex = startIndex + 15;
                }
                loadClinics();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();

    }


    private void loadClinics() {

        NetworkclinicService_findClinicListByDoctorIdResquest resquest = new NetworkclinicService_findClinicListByDoctorIdResquest();
        // parseInt throws NumberFormatException here when the session id is empty or not numeric.
        resquest.doctorId = Integer.parseInt(AppSession.doctorId);
        resquest.finishFlag = position;
        resquest.status = 0;
        resquest.startIndex = startIndex;
        resquest.pageSize = 15;
        RequestHelper.request(resquest, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                ClinicListByDoctorIdResponse response = (ClinicListByDoctorIdResponse) serializable;
                hasMore = true;
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                refreshHandler.getHintView().hide();

                // The empty-state hint appears only when the first page returns nothing.
                if (response.size() == 0 && startIndex == 0) {
                    refreshHandler.getHintView().showHint(R.drawable.empty_new_bitmap, "没有找到相关记录!", null);
                } else {
                    refreshHandler.getHintView().hide();
                }

                // Load-more turns off below 10 rows although pages hold 15, e.g. 12 rows keeps it
                // on and 9 rows turns it off.
                if (response.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // clinics normally already exists from reload; if it is null, the response object
                // itself becomes the list.
                if (clinics != null) {
                    clinics.addAll(response);
                } else {
                    clinics = response;
                }

                setupAdapter();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Any failure code shows the same empty hint as an empty first page.
                refreshHandler.getHintView().showHint(R.drawable.empty_new_bitmap, "没有找到相关记录!", null);
                refreshHandler.refreshComplete();
                refreshHandler.loadMoreComplete();
                hasMore = false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any NeedRefresh event reloads, with no filtering on its contents.
     */
    public void onEventMainThread(NetClinicDetailActivity.NeedRefresh needRefresh) {
        reload();
    }


    private void setupAdapter() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseRecyclerViewAdapter<ClinicListByDoctorIdResponse.Param>(clinics, R.layout.ngr_inquire_netclicnic_item_netclinic) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, ClinicListByDoctorIdResponse.Param param) {
                    return bindItem(holder, position, param);
                }

                public ArrayList<Integer> bindItem(VH helper, int i, ClinicListByDoctorIdResponse.Param param) {
                    ImageView imgPatient = (ImageView) helper.getView(R.id.imgPatient);
                    TextView tvName = (TextView) helper.getView(R.id.tvName);
                    TextView tvGender = (TextView) helper.getView(R.id.tvGender);
                    TextView tvStatus = (TextView) helper.getView(R.id.tvStatus);
                    TextView tvJibing = (TextView) helper.getView(R.id.tvJibing);
                    TextView tvMudi = (TextView) helper.getView(R.id.tvMudi);
                    TextView tvHint = (TextView) helper.getView(R.id.tvHint);
                    TextView tvContent = (TextView) helper.getView(R.id.tvContent);
                    TextView tvTime = (TextView) helper.getView(R.id.tvTime);

                    // There is no header row, so the adapter index addresses clinics directly.
                    Patient patient = clinics.get(i).patient;
                    Networkclinic networkclinic = clinics.get(i).networkclinic;

                    PatientAvatarLoader.loadPatientAvatar(ContentNetClinicFragment.this.getContext(), patient, imgPatient);
                    tvName.setText(patient.getPatientName());
                    // The fallback "0" is kept if the birthday cannot be parsed with yyyy-MM-dd
                    // and reformatted.
                    String time = "0";
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        time = DateUtils.format(formatter.parse(patient.getBirthday()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The value shown before the age suffix is getAge when it is nonzero,
                    // otherwise the reformatted birthday string or "0".
                    tvGender.setText((patient.getPatientSex().equals("1") ? "男  " : "女  ") + (patient.getAge() != 0 ? patient.getAge() : time) + "岁");

                    tvStatus.setText(networkclinic.orderStatusText);


                    tvJibing.setText("确诊疾病: " + networkclinic.judgeDisease);
                    String mudi = "";
                    // Aims 1 to 3 each get their own label; any other value shows the same label
                    // as aim 1.
                    switch (networkclinic.clinicAim) {
                        case 1:
                            mudi = "复诊配药";
                            break;
                        case 2:
                            mudi = "开检查单";
                            break;
                        case 3:
                            mudi = "咨询病情";
                            break;
                        default:
                            mudi = "复诊配药";
                            break;
                    }
                    tvMudi.setText("门诊目的: " + mudi);
                    tvContent.setText(networkclinic.leaveMess);
                    tvTime.setText(DateUtils.formatRequestTime(networkclinic.requestTime, ""));

                    return null;
                }
            };

            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object o) {
                    // Looks up the group conversation for the clinic's session id, passing true as
                    // the third argument.
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(clinics.get(position).networkclinic.sessionId,
                            EMConversation.EMConversationType.GroupChat, true);
                    // Opens the chat only when order status is 4 and the conversation has a last
                    // message; otherwise the detail page opens by clinic id.
                    if (clinics.get(position).networkclinic.orderStatus == 4 && conversation != null && conversation.getLastMessage() != null) {
                        //开始门诊
                        ChatActivityForNetClinic.start(getActivity(), clinics.get(position).networkclinic.sessionId, clinics.get(position).networkclinic.clinicId);
                    } else {
                        NetClinicDetailActivity.start(getActivity(), clinics.get(position).networkclinic.clinicId);
                    }
                }
            });

            // Runs only when a new adapter is built after reload.
            recyclerView.setAdapter(adapter);

        }

    }


    private void reload() {

        if (clinics == null) {
            clinics = new ArrayList<ClinicListByDoctorIdResponse.Param>();
        } else {

            // Clearing in place keeps the old adapter's list empty, so the notify below removes
            // its rows.
            clinics.clear();

        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A null adapter makes the next successful response build a new one and attach it.
        adapter = null;
        // Re-enables load-more after a short page turned it off.
        refreshHandler.setLoadMoreEnabled(true);
        startIndex = 0;
        loadClinics();
    }


}
