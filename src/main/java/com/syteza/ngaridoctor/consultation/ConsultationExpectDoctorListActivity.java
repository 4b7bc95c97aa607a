/*
 * Lets the user build the list of expected doctors for a consultation. Doctors passed in the
 * "data" extra are shown first. More are picked on the department-list screen, which reports each
 * pick back through an AppEventBus DoctorSelectListener, and any row can be removed. A footer row
 * offers to add doctors until four are selected. Confirming posts the live selection on the
 * default EventBus inside a DoctorHolder. Leaving by back or the navigation button compares the
 * selection with the original list and asks before discarding edits.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.consultation.doctor.DoctorHolder;
import com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

/**
 * Opened through ARouter at this path; callers may supply the "data" doctor list and the "organId"
 * extra, both read in resloveIntent.
 */
@Route(path = "/consult/expect_doctor")
public class ConsultationExpectDoctorListActivity extends SysFragmentActivity {

    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    private BaseRecyclerViewAdapter<Doctor> adapter;

    /**
     * The list being edited. The adapter is built on this same list object, so every add or remove
     * followed by notifyDataSetChanged updates the rows directly.
     */
    private ArrayList<Doctor> selectedDoctors = new ArrayList<>();
    /**
     * Snapshot of the doctors passed in, used only by isDoctorListUnchanged to detect edits. It is
     * a separate ArrayList, so removals from selectedDoctors leave it intact.
     */
    private ArrayList<Doctor> originalDoctors = new ArrayList<>();
    private View footerView;
    private TextView footerText;
    private TextView confirmView;
    /**
     * Stays -1 when the extra is absent and is forwarded unchanged to the department list.
     */
    private int organId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.layout.ngr_consult_activity_expect_doctor_list);
        mHintView.getActionBar().setTitle("期望医生");

        // Inflated without a parent and attached to the adapter by updateFooter only once at least
        // one doctor is selected; tapping it opens the department list for another pick.
        footerView = LayoutInflater.from(getActivity()).inflate(AppResources.layout.ngr_consult_item_footer_expect_doctor_list, null);
        footerText = (TextView) footerView.findViewById(AppResources.id.tv_text);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDepartmentList();
            }
        });
        confirmView = (TextView) findViewById(AppResources.id.tv_confirm);
        // initRefreshView creates the adapter, so it must run before setupData and before the
        // subscription below, because both use the adapter.
        initRefreshView();
        setupData();

        // Each doctor picked on the department screen arrives here; binding to DESTROY stops the
        // callback once the activity is destroyed.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                addDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        setClickableItems(new int[]{AppResources.id.tv_confirm,
                AppResources.id.actionbar_navigation});
    }

    /**
     * Rejects a doctor whose doctorId is already in the list. For example, with doctorId 12
     * selected, picking 12 again only shows a toast. The limit of four is applied only through the
     * footer's enabled state in updateFooter, not here.
     */
    private void addDoctor(Doctor doctor) {
        for (Doctor selectedDoctor : selectedDoctors) {
            if (selectedDoctor.doctorId.equals(doctor.doctorId)) {
                ToastHolder.ToastUtil.show("你已添加过该医生");
                return;
            }
        }

        clearThisTopActivity();
        selectedDoctors.add(doctor);
        adapter.notifyDataSetChanged();
        updateFooter();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Unchecked cast of the serialized extra. The same Doctor objects go into both lists, but
        // each list is its own ArrayList.
        ArrayList<Doctor> doctors = (ArrayList<Doctor>) intent.getSerializableExtra("data");
        organId = intent.getIntExtra("organId", -1);
        if (CollectionUtils.isNotEmpty(doctors)) {
            selectedDoctors.addAll(doctors);
            originalDoctors.addAll(doctors);
        }
    }

    /**
     * With no preselected doctors, the screen goes straight to the department list so the user
     * starts by picking one.
     */
    private void setupData() {
        if (CollectionUtils.isNotEmpty(selectedDoctors)) {
            adapter.setDataList(selectedDoctors);
            adapter.notifyDataSetChanged();
        } else {
            openDepartmentList();
        }
    }

    /**
     * Runs on first show and again after returning from the department list, so the footer and the
     * empty hint match the current selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateFooter();
    }

    /**
     * The department list is opened for this organId with the CLINICONSULT search mode; the
     * selected doctor comes back through the DoctorSelectListener subscription.
     */
    private void openDepartmentList() {
        ARouter.getInstance()
                .build("/consult/departlist")
                .withInt("organId", organId)
                .withBoolean("hideHospital", false)
                .withBoolean("isHideBadge", true)
                .withSerializable("searchFrom", ConsultSelectDepartmentActivity.SearchFrom.CLINICONSULT)
                .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(2))
                .navigation(getActivity());
    }

    private void initRefreshView() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoLoadEnabled(false);

        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
        initAdapter();
    }

    private void initAdapter() {
        ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(AppResources.id.list_item);
        viewIds.add(AppResources.id.tv_remove);
        adapter = new BaseRecyclerViewAdapter<Doctor>(selectedDoctors, AppResources.layout.ngr_consult_item_select_expect_doctor) {

            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor doctor) {
                ImageView iv_photo = (ImageView) vh.getView(AppResources.id.iv_photo);
                TextView tv_name = (TextView) vh.getView(AppResources.id.tv_name);
                TextView tv_protitle = (TextView) vh.getView(AppResources.id.tv_protitle);
                TextView tv_attending_disease = (TextView) vh.getView(AppResources.id.tv_attending_disease);
                TextView tv_department_hospital = (TextView) vh.getView(AppResources.id.tv_department_hospital);
                tv_name.setText(doctor.name);
                tv_protitle.setText(doctor.proTitleText);
                tv_attending_disease.setText("擅长:" + doctor.domain);
                tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUiHelper.loadDoctorAvatar(doctor, iv_photo);
                return viewIds;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor item) {
                int viewId = view.getId();
                // Only a tap on the remove button changes the list; taps elsewhere on the row do
                // nothing. The doctor is removed by adapter position.
                if (viewId != AppResources.id.list_item && viewId == AppResources.id.tv_remove) {
                    selectedDoctors.remove(position);
                    adapter.notifyDataSetChanged();
                    updateFooter();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * With a non-empty list, this hides the hint and adds the footer once, checked through
     * getFooterCount. One to three doctors keep the footer enabled in blue. At four, for example
     * after adding a fourth to three, it turns grey, shows the limit text and stops taking clicks.
     * With an empty list, it shows the empty hint, whose button also opens the department list.
     */
    private void updateFooter() {


        if (CollectionUtils.isNotEmpty(selectedDoctors)) {
            refreshHandler.getHintView().hide();
            if (adapter.getFooterCount() < 1) {
                adapter.addFooter(footerView);
            }

            if (selectedDoctors.size() < 4) {
                footerText.setText("添加医生");
                footerText.setTextColor(getResources().getColor(AppResources.color.textColorBlue));
                footerView.setEnabled(true);
                footerView.setBackgroundColor(getResources().getColor(AppResources.color.white));
            } else {
                footerText.setText("期望医生数量已达上限");
                footerText.setTextColor(getResources().getColor(AppResources.color.C2C2C2));
                footerView.setEnabled(false);
                footerView.setBackgroundColor(getResources().getColor(AppResources.color.ngr_windowBackground));
            }

        } else {
            refreshHandler.getHintView().showHint(AppResources.drawable.ngr_entrysource_list_empty_hint, "未添加期望医生", "添加医生", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("期望医生", "测试一");
                    openDepartmentList();
                }

            });


        }
        // Ends any pending refresh or load-more state, even though both are disabled in
        // initRefreshView.
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == AppResources.id.tv_confirm) {
            confirmSelection();
        } else if (id == AppResources.id.actionbar_navigation) {
            // The navigation button follows the same rule as the back key: it leaves at once if
            // nothing changed, otherwise it asks first.
            if (isDoctorListUnchanged()) {
                finish();
            } else {
                showDiscardDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!isDoctorListUnchanged()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 是否有没改动
     *
     * @return true没有改动，false有改动
     */
    private boolean isDoctorListUnchanged() {
        if (originalDoctors.size() != selectedDoctors.size())
            return false;
        for (int i = 0; i < selectedDoctors.size(); i++) {
            if (!originalDoctors.get(i).doctorId.equals(selectedDoctors.get(i).doctorId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancel only closes the dialog and keeps the edits on screen; OK closes it and finishes
     * without posting anything.
     */
    private void showDiscardDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setTitle("编辑信息未保存");
        builder.setMessage("确定不保存本次编辑，直接退出？");
        builder.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * The receiver gets the same ArrayList this screen edited, not a copy made here. The screen
     * then closes.
     */
    private void confirmSelection() {
        DoctorHolder doctorHolder = new DoctorHolder();
        doctorHolder.doctors = selectedDoctors;
        EventBus.getDefault().post(doctorHolder);
        finish();
    }
}
