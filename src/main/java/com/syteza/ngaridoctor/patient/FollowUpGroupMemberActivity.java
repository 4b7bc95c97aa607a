/*
 * Lists every member of a follow-up group chat, grouped under section-title rows for patients,
 * family members, doctors and nurses in a pinned-section list. Each onResume calls onRefresh,
 * which requests the session's members, rebuilds the members list behind the adapter, and puts the
 * member total into the action-bar title. Pull-to-refresh and load-more are switched off, so
 * loading is driven from onResume. Tapping a member row opens the patient info page or the doctor
 * homepage, while tapping a section title does nothing.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.utils.ListUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.charts.DoctorHompageActivty;
import com.syteza.ngaridoctor.patient.data.ChatMemberAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.model.ChatMemberBean;
import com.syteza.ngaridoctor.patient.http.response.ChatMemberResponse;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

/**
 * 全部成员页面
 */
public class FollowUpGroupMemberActivity extends SysFragmentActivity implements RefreshHandler.OnRefreshListener, RefreshHandler.OnLoadMoreListener {
    private PtrClassicFrameLayout refreshLayout;
    private PinnedSectionListView listView;
    private ChatMemberAdapter adapter;
    private RefreshHandler refreshHandler;
    /**
     * 所有的成员
     */
    private ArrayList<ChatMemberBean> members = new ArrayList<>();

    /**
     * Starts as an empty string, but resloveIntent overwrites it with the sessionId extra, which
     * is null if the extra is absent.
     */
    private String sessionId = "";

    /**
     * Starts the page without a request code and passes only sessionId; the doctor id used for
     * loading comes from AppSession.
     */
    public static void start(Context context, String sessionId) {
        Intent intent = new Intent(context, FollowUpGroupMemberActivity.class);
        intent.putExtra("sessionId", sessionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkLogin fails, the method returns before the layout and views exist.
        if (!AppSession.getInstance().checkLogin(this)) return;
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_followup_group_member);
        initViews();
        initEmpty();
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.PinnedSectionListView);
        // Both gestures are disabled, so the list is loaded by onResume calling onRefresh, not by
        // a pull gesture.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setHintEnabled(true);

        refreshHandler.setOnLoadMoreListener((RefreshHandler.OnLoadMoreListener) this);
        refreshHandler.setOnRefreshListener((RefreshHandler.OnRefreshListener) this);
        listView = refreshHandler.getContentView();
        int[] itemLayoutIds = new int[]{R.layout.ngr_patient_item_pinner_title,
                R.layout.ngr_patient_item_chat_member_patient, R.layout.ngr_patient_item_chat_member_doctor};
        // members is the list that showMembers clears and refills before it calls
        // notifyDataSetChanged.
        adapter = new ChatMemberAdapter(this,members,itemLayoutIds);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes members, which holds both section-title rows and member rows.
                ChatMemberBean bean = members.get(i);
                // section titles are not clickable
                if (!StringUtils.isEmpty(bean.sectionTitle)) {
                    return;
                }
                // Family members open the same patient info page as patients, keyed by mpiId.
                // Doctors and nurses both open the doctor homepage, with the Doctor wrapped in a
                // new RankingInfo.
                if (bean.patient != null) {//患者
                    Patient p = bean.patient;
                    PatientAvatarLoader.startPatientInfo(FollowUpGroupMemberActivity.this.getActivity(), p.getMpiId(), false);
                } else if (bean.familyMember != null) {//家属
                    Patient f = bean.familyMember;
                    PatientAvatarLoader.startPatientInfo(FollowUpGroupMemberActivity.this.getActivity(), f.getMpiId(), false);
                } else if (bean.doctor != null) {//医生
                    Doctor d = bean.doctor;
                    RankingInfo rankingInfo = new RankingInfo();
                    rankingInfo.doctor = d;
                    DoctorHompageActivty.start(FollowUpGroupMemberActivity.this, rankingInfo);
                } else if (bean.nurse != null) {//护士
                    Doctor d = bean.nurse;
                    RankingInfo rankingInfo = new RankingInfo();
                    rankingInfo.doctor = d;
                    DoctorHompageActivty.start(FollowUpGroupMemberActivity.this, rankingInfo);
                }

            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        sessionId = intent.getStringExtra("sessionId");
    }

    @Override
    public void onRefresh() {
        // Also called from onResume, so the list reloads each time the page comes back to the
        // front.
        loadMembers();
    }

    @Override
    public void onLoadMore() {

    }

    private void initEmpty() {
    }

    /**
     * 成员列表
     */
    private void loadMembers() {
        LoadingDialog.show(this);
        // Uses the doctorId held by AppSession.doctor rather than an intent extra. The intValue
        // call needs that doctorId to be non-null.
        HttpClient.getInstance().create(PatientHttpApi.class).getFollowGroupMembers(sessionId, AppSession.doctor.doctorId.intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ChatMemberResponse>() {

                    @Override
                    public void onNext(ChatMemberResponse response) {
                        showMembers(response);
                        LoadingDialog.dismiss();
                        // refreshComplete runs on both success and failure, so the refresh handler
                        // is told the request ended either way.
                        refreshHandler.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is not passed to super.onError, so only the dialog and the
                        // refresh state are reset.
                        LoadingDialog.dismiss();
                        refreshHandler.refreshComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showMembers(ChatMemberResponse data) {
        // Cleared first so that each reload replaces the rows instead of appending to them.
        members.clear();
        ArrayList<Doctor> doctors = data.doctor;
        ArrayList<Doctor> nurses = data.nurse;
        ArrayList<Patient> familyList = data.member;
        ArrayList<Patient> patients = data.patient;

        // count totals real members only; the title rows added for each group are not counted. For
        // example, 2 patients, no family members, 1 doctor and 1 nurse give 7 rows but a count of
        // 4.
        int count = 0;
        if (ListUtils.isNotEmpty(patients)) {
            count += patients.size();
            // Each non-empty group gets a title bean with only sectionTitle set, followed by one
            // bean per member. The click handler skips rows whose sectionTitle is non-empty.
            ChatMemberBean patientRow = new ChatMemberBean();
            patientRow.sectionTitle = "患者";
            members.add(patientRow);
            for (Patient p : patients) {
                patientRow = new ChatMemberBean();
                patientRow.patient = p;
                members.add(patientRow);
            }
        }

        if (ListUtils.isNotEmpty(familyList)) {
            count += familyList.size();
            ChatMemberBean familyRow = new ChatMemberBean();
            familyRow.sectionTitle = "家属";
            members.add(familyRow);
            for (Patient p : familyList) {
                familyRow = new ChatMemberBean();
                familyRow.familyMember = p;
                members.add(familyRow);
            }
        }
        if (ListUtils.isNotEmpty(doctors)) {
            count += doctors.size();
            ChatMemberBean doctorRow = new ChatMemberBean();
            doctorRow.sectionTitle = "医生";
            members.add(doctorRow);
            for (Doctor d : doctors) {
                doctorRow = new ChatMemberBean();
                doctorRow.doctor = d;
                members.add(doctorRow);

            }
        }
        if (ListUtils.isNotEmpty(nurses)) {
            count += nurses.size();
            ChatMemberBean nurseRow = new ChatMemberBean();
            nurseRow.sectionTitle = "护士";
            members.add(nurseRow);

            for (Doctor d : nurses) {
                nurseRow = new ChatMemberBean();
                nurseRow.nurse = d;
                members.add(nurseRow);

            }
        }
        // The count is turned into a string, formatted into the brackets resource, and appended to
        // the group-member title.
        String num = String.format(getResources().getString(R.string.ngr_patient_followup_brackets_number), String.valueOf(count));
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_patient_followup_group_member) + num);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate.
        onRefresh();
    }

}
