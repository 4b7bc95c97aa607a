/*
 * Shows a checkable list of doctors for a discussion invitation and keeps the shared static lists
 * in SelectedTalkDoctors in step with the ticks. onCreate relies on resloveIntent having already
 * set groupId, the department and the search flag. Doctors come either from the request carried by
 * the sticky SearchDoctorEvent or from queryDoctorList for the department. Each result replaces
 * the rows and re-ticks doctors already selected. Confirm without a groupId builds a new group
 * from selectedDoctors and opens its chat; with a groupId, confirm only closes the page and leaves
 * the picks in groupSelectedDoctors.
 */
package com.syteza.ngaridoctor.consultation.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.base.Department;
import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请讨论的医生列表（某科室的医生，或 ListType 为 SearchDoctors 时的搜索结果）：
 * 勾选即改动 SelectedTalkDoctors 并发出 SelectedTalkDocChangeEvent。
 */
@Route(path = "/consult/talkdoctorlist")
public class DoctorListForTalkActivity extends SysFragmentActivity {
    /**
     * An empty groupId means a new discussion; a non-empty one names an existing group and
     * switches selection() to groupSelectedDoctors.
     */
    protected String groupId;
    private Department department;
    private boolean searchList;
    /**
     * Doctors in row order, so a list position maps straight to a Doctor in onItemClick.
     */
    private final ArrayList<Doctor> doctors = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_expect_dic_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        // Multiple choice makes the ListView keep each row's checked state, which onItemClick
        // reads after the tap.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.btn_confirm});
        // A search list reuses the request from the sticky SearchDoctorEvent; if none has been
        // posted, nothing loads and the list stays empty.
        if (searchList) {
            SearchDoctorEvent event = (SearchDoctorEvent) EventBus.getDefault().getStickyEvent(SearchDoctorEvent.class);
            if (event != null) {
                RequestHelper.request(event.request, new RequestHelper.ObjectSuccessCallback<SearchDoctorResponse>() {
                    @Override
                    public void onSuccess(SearchDoctorResponse response) {
                        showDoctors(response);
                    }
                }, null);
            }
        } else if (department != null) {
            // Loads the department's doctors by its dept and organ ids; the subscription ends when
            // the activity is destroyed, so a late reply does not touch the gone views.
            HttpClient.getInstance().create(ConsultationApi.class)
                    .queryDoctorList(0, department.getDeptId(), department.getOrganId().intValue(), 100)
                    .compose(RxTransformers.<DoctorListResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<DoctorListResponse>() {
                        @Override
                        public void onNext(DoctorListResponse response) {
                            showDoctors(response);
                        }
                    });
        }
    }

    /**
     * 新建讨论用 selectedDoctors，向已有讨论组（groupId）加人用 groupSelectedDoctors
     */
    protected List<Doctor> selection() {
        // This is evaluated on every call, so it follows whatever groupId resloveIntent set; both
        // lists are static and outlive this page.
        return StringUtils.isEmpty(groupId) ? SelectedTalkDoctors.selectedDoctors : SelectedTalkDoctors.groupSelectedDoctors;
    }

    /**
     * Replaces the rows with list and re-ticks each doctor already in the active selection,
     * matched by Doctor.equals. For example, with A and C selected and list [A, B, C], rows 0 and
     * 2 come up checked.
     */
    private void showDoctors(List<Doctor> list) {
        doctors.clear();
        ArrayList<String> names = new ArrayList<>();
        for (Doctor d : list) {
            doctors.add(d);
            names.add(d.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Checks are applied after setAdapter, which starts the new adapter with no rows checked.
        for (int i = 0; i < doctors.size(); i++) {
            listView.setItemChecked(i, selection().contains(doctors.get(i)));
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // The department comes from the same key the department consumers use, and search mode is
        // on only when ListType is exactly "SearchDoctors".
        groupId = intent.getStringExtra("groupId");
        department = (Department) intent.getSerializableExtra("KEY_DATA_SERIALIZABLE");
        searchList = "SearchDoctors".equals(intent.getStringExtra("ListType"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Doctor doctor = doctors.get(position);
        // The ListView has already toggled the row before this callback, so isItemChecked gives
        // the new state.
        if (listView.isItemChecked(position)) {
            // The contains guard keeps a doctor from being added twice when the same doctor
            // appears again in another department or search list.
            if (!selection().contains(doctor)) {
                selection().add(doctor);
            }
        } else {
            // remove drops the first equal doctor; removing a doctor that is not there leaves the
            // list unchanged.
            selection().remove(doctor);
        }
        // Posted on every tap, so listeners can re-read the selection.
        EventBus.getDefault().post(new SelectedTalkDocChangeEvent());
    }

    @Override
    public void onClick(View v) {
        // Only confirm on a new discussion creates a group; the back item, or confirm when adding
        // to an existing group, just closes the page.
        if (v.getId() == AppResources.id.btn_confirm && StringUtils.isEmpty(groupId)) {
            createTalk();
            return;
        }
        finish();
    }

    /**
     * 新建讨论组：我和勾选的医生，组名为各人姓名；建好后进入讨论组聊天
     */
    private void createTalk() {
        if (SelectedTalkDoctors.selectedDoctors.isEmpty()) {
            ToastUtil.show("请选择参与讨论的医生");
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        // The title starts with the current doctor's name and appends each picked name after "、",
        // e.g. me A with B and C gives "A、B、C"; ids holds only the picked doctors.
        StringBuilder title = new StringBuilder(AppSession.doctor.getName());
        for (Doctor d : SelectedTalkDoctors.selectedDoctors) {
            ids.add(d.getDoctorId());
            title.append("、").append(d.getName());
        }
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ConsultationApi.class).createDiscussionGroup(0, ids, title.toString())
                .compose(RxTransformers.<GroupChatBean>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<GroupChatBean>() {
                    @Override
                    public void onNext(GroupChatBean group) {
                        LoadingDialog.dismiss();
                        // Clearing only after success keeps the picks if creation fails, so the
                        // user can try again.
                        SelectedTalkDoctors.selectedDoctors.clear();
                        ChatActivityForTalk.start(DoctorListForTalkActivity.this, group.groupId, 0);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed on both outcomes; on failure the page stays open
                        // with its ticks intact.
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }
}
