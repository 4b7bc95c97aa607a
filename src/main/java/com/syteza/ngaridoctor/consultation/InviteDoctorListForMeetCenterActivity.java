/*
 * Runs a screen where the current doctor picks up to four doctors, counting existing group
 * members, and adds them to a meeting clinic. Doctor rows are fetched page by page through
 * queryDoctorList using meetClinicId, departmentId, organId and a running offset. They are merged
 * into doctorList and drawn by doctorListAdapter, while selectedDoctors feeds a horizontal strip
 * of avatars. Row clicks and strip deletions both edit selectedDoctors and then call
 * refreshSelectedState to redraw both lists and the confirm controls. Confirming posts the
 * selection through addTargetDoctors, broadcasts InformRefreshEvent and closes the screen;
 * EventBus events change the department filter or resync check marks.
 */
package com.syteza.ngaridoctor.consultation;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.TargetDoctorDTO;
import com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity;
import com.syteza.ngaridoctor.consultation.talk.SelectedTalkDocChangeEvent;
import com.syteza.ngaridoctor.consultation.talk.SelectedTalkDoctors;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class InviteDoctorListForMeetCenterActivity extends SysFragmentActivity{
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView selectedDoctorsView, doctorListView;
    private TextView confirmButton, departmentText;
    /**
     * Rows currently shown; created on the first bindDoctorList call and cleared by reloadList, so
     * it is null until onCreate has bound the empty list.
     */
    private ArrayList<Doctor> doctorList;
    //已经被选中的doctor
    private ArrayList<Doctor> selectedDoctors = new ArrayList<>(4);
    /**
     * Doctors already in the group chat; they count toward the four-doctor limit and are drawn as
     * locked rows.
     */
    private ArrayList<Doctor> groupMembers;

    /**
     * loadedCount is the offset sent with the next page request; it grows by each response's size
     * and returns to 0 on reloadList.
     */
    private int organId, meetClinicId, departmentId, loadedCount;
    /**
     * newIntentReceived becomes true only when a later intent carried
     * FLAG_ACTIVITY_REORDER_TO_FRONT, and it is handed to ActivityNavigator when the screen
     * closes.
     */
    private boolean newIntentReceived, isFree;
    /**
     * Incremented on every reload; each request remembers the value it started with, so a late
     * response from an older list is dropped.
     */
    private int listGeneration;
    private int pageSize = 31;
    private LinearLayout selectDoctorLayout;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // groupMembers must be non-null before bindDoctorList runs, because that method calls
        // groupMembers.contains for every row.
        readIntent(getIntent());
        setContentViewWithHintActionBar(AppResources.layout.ngr_consult_activity_invite_doctor_for_meet_center);
        initViews();
        initSelectedDoctorView();
        // An empty list goes through the branch that creates doctorList and doctorListAdapter;
        // reloadList below calls doctorList.clear(), so this call has to come first.
        bindDoctorList(new ArrayList<Doctor>());
        mHintView.getActionBar().setTitle("邀请医生");
        reloadList();
        // Builds the strip adapter; refreshSelectedState calls notifyDataSetChanged on both list
        // adapters, so it must run after both exist.
        setupSelectedAdapter();
        refreshSelectedState();
        // registerSticky hands this activity the last sticky event of each handled type at once,
        // as well as later posts.
        EventBus.getDefault().registerSticky(this);
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Auto refresh is off because onCreate starts the first load itself through reloadList.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnable(true);

        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener(){
            @Override
            public void onRefresh(){
                // Pull-to-refresh starts again from offset 0 with a new generation.
                reloadList();
            }
        });

        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener(){
            @Override
            public void onLoadMore(){
                // Load-more keeps the current rows and asks for the next page from loadedCount.
                loadDoctors();
            }
        });
        doctorListView = refreshHandler.getRecyclerView();
        doctorListView.addItemDecoration(new DividerItemDecoration(this,
                1, ContextCompat.getColor(this, AppResources.color.horizontalDivider)));
        departmentText = (TextView) findViewById(AppResources.id.tv_department);
        selectDoctorLayout = (LinearLayout) findViewById(AppResources.id.layout_select_doctor);
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("确认选择"){
            @Override
            public void performAction(View view){
                if(selectedDoctors.size()==0){
                    ToastUtil.show("您还未选择医生");
                }else {
                    //弹框，确认选择。
                    showConfirmDialog();
                }
            }
        });

        setClickableItems(new int[]{AppResources.id.confirm, AppResources.id.layout_select_department,
                AppResources.id.iv_delete, AppResources.id.llsearchdoc});
    }

    /**
     * Resets the list and fetches the first page; called on start, on pull-to-refresh and whenever
     * the department filter changes.
     */
    private void reloadList() {
        doctorList.clear();
        loadedCount = 0;
        // Any response still in flight for the old list now fails its generation check in
        // handleResponse.
        listGeneration++;
        loadDoctors();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        getActivity().overridePendingTransition(0, 0);
        // Bitwise test for the reorder flag; other intents leave newIntentReceived as it was.
        if((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0){
            newIntentReceived = true;
        }
        // Only groupId and groupMembers are read again here; organId and the other extras come
        // from resloveIntent.
        readIntent(intent);
    }

    @Override
    public void resloveIntent(Intent intent){
        super.resloveIntent(intent);
        organId = intent.getIntExtra("mOrganId", -1);
        meetClinicId = intent.getIntExtra("meetClinicId", -1);
        departmentId = intent.getIntExtra("departmentId", 0);
        isFree = intent.getBooleanExtra("isFree", false);
    }

    private void initSelectedDoctorView() {
        selectedDoctorsView = (RecyclerView) findViewById(AppResources.id.id_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedDoctorsView.setLayoutManager(linearLayoutManager);
        confirmButton = (TextView) findViewById(AppResources.id.confirm);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void readIntent(Intent intent){
        groupId = intent.getStringExtra("groupId");
        // A missing extra is replaced by an empty list below, so later contains() calls and the
        // size sum in the click handler never meet null.
        groupMembers = (ArrayList<Doctor>) intent.getSerializableExtra("groupMembersList");
        if(groupMembers == null){ groupMembers = new ArrayList<Doctor>();}
    }


    BaseRecyclerViewAdapter<Doctor> selectedDoctorAdapter;
    BaseRecyclerViewAdapter<Doctor> doctorListAdapter;

    /**
     * With an existing adapter and a non-empty selection it swaps in the data and scrolls to the
     * newest avatar; otherwise it builds the strip adapter and layout.
     */
    private void setupSelectedAdapter(){
        if(selectedDoctorAdapter != null && selectedDoctors.size() >0){
            selectedDoctorAdapter.setDataList(selectedDoctors);
            selectedDoctorAdapter.notifyDataSetChanged();
            // Posting defers the scroll until the strip has laid out the new items, so the last
            // position exists when smoothScrollToPosition runs.
            selectedDoctorsView.post(new Runnable(){
                @Override
                public void run(){
                    if(selectedDoctorsView.getAdapter() != null && selectedDoctorsView.getAdapter().getItemCount() > 0){
                        //滚动到最后一个医生人儿去
                        selectedDoctorsView.smoothScrollToPosition(selectedDoctorsView.getAdapter().getItemCount() - 1);
                    }
                }
            });
        }else{
            ArrayList<Integer> viewIds = new ArrayList<>();
            viewIds.add(AppResources.id.iv_delete_select);
            // bindDataToView returns the id of the delete icon, which is the id the item click
            // listener below checks for.
            selectedDoctorAdapter = new BaseRecyclerViewAdapter<Doctor>(selectedDoctors, AppResources.layout.ngr_consult_item_select_doctor_gallery){
                @Override
                public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor s){
                    DoctorUiHelper.loadDoctorAvatar(s, (ImageView) vh.getView(AppResources.id.id_index_gallery_item_image));
                    return viewIds;
                }
            };
            selectedDoctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>(){
                @Override
                public void onItemClick(View view, int position, Doctor doctor){
                    if(view.getId() == AppResources.id.iv_delete_select){
                        selectedDoctors.remove(doctor);
                        // Rows are matched on getDoctorId().equals, so a row is unchecked even
                        // when it is a different Doctor object from the strip entry.
                        for(Doctor d : doctorListAdapter.getData()){
                            if(d.getDoctorId().equals(doctor.getDoctorId())){
                                d.isChecked = false;
                            }
                        }
                        refreshSelectedState();
                    }
                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedDoctorsView.setLayoutManager(linearLayoutManager);
            selectedDoctorsView.setItemAnimator(new DefaultItemAnimator());
            selectedDoctorsView.setAdapter(selectedDoctorAdapter);
        }
    }

    /**
     * isFree chooses between fetchDoctorsWithPaging and fetchDoctors; both send the same request
     * with the current loadedCount offset.
     */
    private void loadDoctors(){
        if(isFree){
            fetchDoctorsWithPaging();
        }else{
            fetchDoctors();
        }

    }

    /**
     * The first call creates doctorList, the row adapter and the click handler; later calls append
     * the new page to doctorList and recompute flags for every row.
     */
    private void bindDoctorList(List<Doctor> doctorList_){
        // A null page is treated as empty, so the merge and flag loops still run and the adapter
        // is still notified.
        if(doctorList_ == null){
            doctorList_ = new ArrayList<Doctor>();
        }
        if(doctorListAdapter != null){
            doctorList.addAll(doctorList_);
            for(Doctor doctor : doctorList){
                if(groupMembers.contains(doctor) ){
                    doctor.unDischeckable = true;
                    doctor.isChecked =true;
                }

                // This test runs last for every row, so isChecked ends up matching membership in
                // selectedDoctors; group members stay marked through unDischeckable.
                if(selectedDoctors.contains(doctor)){
                    doctor.isChecked = true;
                }else{
                    doctor.isChecked = false;
                }
            }
            doctorListAdapter.notifyDataSetChanged();
        }else{
            // The ids returned by bindDataToView are the photo and the row, the two ids the click
            // listener below handles.
            ArrayList<Integer> viewIds = new ArrayList<>();
            viewIds.add(AppResources.id.iv_photo);
            viewIds.add(AppResources.id.list_item);
            doctorList = new ArrayList<>();
            doctorList.addAll(doctorList_);
            for(Doctor doctor : doctorList){
                if(groupMembers.contains(doctor)){
                    doctor.unDischeckable = true;
                    doctor.isChecked =true;
                }
                if(selectedDoctors.contains(doctor)){
                    doctor.isChecked = true;
                }else{
                    doctor.isChecked = false;
                }
            }

            doctorListAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, AppResources.layout.ngr_consult_item_invite_doctor_for_center){
                @Override
                public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor doctor){
                    TextView attendingDiseaseTextView = (TextView) vh.getView(AppResources.id.tv_attending_disease);
                    TextView departmentHospitalTextView = (TextView) vh.getView(AppResources.id.tv_department_hospital);
                    TextView doctorNameTextView = (TextView) vh.getView(AppResources.id.tv_name);
                    ImageView iv_Photo = (ImageView) vh.getView(AppResources.id.iv_photo);
                    CheckBox checkBox =(CheckBox)vh.getView(AppResources.id.chbox);
                    // The signed-in doctor's own row is flagged unDischeckable while it is bound,
                    // so it is drawn locked and the click handler ignores it.
                    if(doctor.getDoctorId().equals(AppSession.doctor.getDoctorId())){
                        doctor.unDischeckable = true;//排除自己
                    }

                    // Locked rows get the grey selected drawable, and their checked state is left
                    // as it was.
                    if(doctor.unDischeckable){
                        checkBox.setButtonDrawable(AppResources.drawable.ngr_consult_checkbox_selected_grey);
                    } else{
                        checkBox.setButtonDrawable(AppResources.drawable.checkbox);
                        if(doctor.isIschecked()){
                            checkBox.setChecked(true);
                        }else{
                            checkBox.setChecked(false);
                        }
                    }
                    // An empty title leaves the name followed by two spaces, never the text
                    // "null".
                    String proTitle = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                    doctorNameTextView.setText(doctor.name+"  "+proTitle);
                    attendingDiseaseTextView.setText("擅长:" + doctor.domain);

                    attendingDiseaseTextView.setVisibility(View.VISIBLE);
                    departmentHospitalTextView.setText(doctor.organProfessionText+"  "+doctor.organText);
                    DoctorUiHelper.loadDoctorAvatar(doctor, iv_Photo);
                    return viewIds;
                }
            };


            doctorListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>(){
                @Override
                public void onItemClick(View view, int position, Doctor m){
                    int i = view.getId();
                    if(i == AppResources.id.iv_photo){//查看医生详情
                        DoctorUiHelper.startDoctorInfoDefault(InviteDoctorListForMeetCenterActivity.this, m.doctorId.intValue());
                    }else if(i == AppResources.id.list_item){//选择医生
                        if(m.unDischeckable){
                            return;
                        }
                        //会诊中心自己不能邀请自己.
                        if(AppSession.doctor.doctorId.intValue() == m.doctorId.intValue()){
                            return;
                        }
                        // Rows where getTeams() is true are refused with a toast and never enter
                        // selectedDoctors.
                        if(m.getTeams()){
                            ToastUtil.show(getString(AppResources.string.ngr_consult_message_doctor_teams_cannot_add));
                            return;
                        }
                        //群聊成员和已选择的成员
                        int groupPersonalsize = groupMembers.size() + selectedDoctors.size();
                        if(!m.isChecked && groupPersonalsize >= 4){
                            ToastUtil.show("会诊中心最多能邀请4位医生");
                            return;
                        }
                        // The flag flips first; then selectedDoctors gains or loses m according to
                        // contains, so the list and the check mark change together.
                        m.isChecked =! m.isChecked;
                        if(selectedDoctors.contains(m)){
                            selectedDoctors.remove(m);
                        }else{
                            selectedDoctors.add(m);
                        }
                        refreshSelectedState();
                    }
                }
            });
            doctorListView.setItemAnimator(new DefaultItemAnimator());
            doctorListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            doctorListView.setAdapter(doctorListAdapter);
        }
    }

    /**
     * A department chosen elsewhere becomes the filter, and the list restarts from offset 0.
     */
    public void onEventMainThread(Department department){
        departmentText.setText(department.getName());
        departmentId = department.getDeptId();
        reloadList();
    }

    /**
     * Picking a hospital opens the department list for that organ through ARouter, passing on
     * KEY_DATA_INTEGER from this screen's intent with 4 as its default.
     */
    public void onEventMainThread(Organ organ){
        ARouter.getInstance().build("/select/departlist").withBoolean("needDepartment", Boolean.valueOf(true)).withBoolean("needShowHospitalDetail", Boolean.valueOf(true)).withInt("organId", Integer.valueOf(organ.getOrganId()))
                .withSerializable("routePath", "/consult/SelectDepartForTalkConsumer").withInt("KEY_DATA_INTEGER", Integer.valueOf(getIntent().getIntExtra("KEY_DATA_INTEGER", 4))).navigation(getActivity());
    }

    /**
     * Check marks are recomputed from the shared SelectedTalkDoctors lists, groupSelectedDoctors
     * when groupId is non-empty and selectedDoctors otherwise; this activity's own selectedDoctors
     * list is not touched.
     */
    public void onEventMainThread(SelectedTalkDocChangeEvent event){
        if(!StringUtils.isEmpty(groupId)){
            for(Doctor doctor : doctorList){
                if(SelectedTalkDoctors.groupSelectedDoctors.contains(doctor)){
                    doctor.isChecked = true;
                }else{
                    doctor.isChecked = false;
                }
            }
        }else{
            for(Doctor doctor : doctorList){
                if(SelectedTalkDoctors.selectedDoctors.contains(doctor)){
                    doctor.isChecked = true;
                }else{
                    doctor.isChecked = false;
                }
            }
        }
        selectedDoctorsView.getAdapter().notifyDataSetChanged();
        doctorListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v){
        int i = v.getId();
        // Opens the department picker for organId; its choice comes back through the Department
        // event handler.
        if(i == AppResources.id.layout_select_department){
            ConsultSelectDepartmentActivity.launch(getActivity(), organId, 2, ConsultSelectDepartmentActivity.SearchFrom.CLINICONSULT, true, "选择科室");
        }else if(i == AppResources.id.iv_delete){
            // Department id 0 goes with the "all" label and is also the default read from the
            // intent.
            departmentText.setText("全部");
            departmentId = 0;
            reloadList();
        }else if(i == AppResources.id.llsearchdoc){
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregistering here stops EventBus from delivering further events to this activity.
        ActivityNavigator.onActivityFinish(this, newIntentReceived);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish(){
        super.finish();
        ActivityNavigator.onActivityFinish(this, newIntentReceived);
    }

    /**
     * Redraws everything that depends on selectedDoctors: the avatar strip, the row check marks,
     * the count button, the strip's visibility and the action bar confirm action.
     */
    private void refreshSelectedState(){
        //刷新选中医生的下方列表
        selectedDoctorsView.getAdapter().notifyDataSetChanged();
        // The scroll is posted so it runs after the strip has laid out the data it was just
        // notified about.
        selectedDoctorsView.post(new Runnable(){
            @Override
            public void run(){
                if(selectedDoctorsView.getAdapter() != null && selectedDoctorsView.getAdapter().getItemCount() > 0){
                    selectedDoctorsView.smoothScrollToPosition(selectedDoctorsView.getAdapter().getItemCount() - 1);
                }
            }
        });

        //刷新人员列表是否选中显示
        doctorListAdapter.notifyDataSetChanged();

        // Example: three selected doctors give "已选3人" on the button.
        confirmButton.setText(String.format("已选%s人",selectedDoctors.size()));

        // The strip's container is hidden while nothing is selected.
        if(selectedDoctors.size() == 0){
            selectDoctorLayout.setVisibility(View.GONE);
        }else{
            selectDoctorLayout.setVisibility(View.VISIBLE);
        }
        // The last action bar view is read as the confirm action; with an empty selection it turns
        // grey and disabled, otherwise white and enabled.
        int count = mHintView.getActionBar().getActionCount();
        View view = mHintView.getActionBar().getActionView(count - 1);
        if(view instanceof TextView){
            TextView rightAction = (TextView) view;
            if(selectedDoctors.size() == 0){
                rightAction.setTextColor(getResources().getColor(AppResources.color.gray));
                rightAction.setEnabled(false);
            }else{
                rightAction.setTextColor(getResources().getColor(AppResources.color.white));
                rightAction.setEnabled(true);
            }
        }

    }


    /**
     * 确认邀请医生
     */
    private void submitInvite(){
        // The loading dialog is dismissed in both the success and the error handler.
        LoadingDialog.show(getActivity());
        // Each selected doctor becomes one TargetDoctorDTO holding its organ, department and
        // doctor id.
        ArrayList<TargetDoctorDTO> targetDoctors = new ArrayList<>();
        for(Doctor doctor : selectedDoctors){
            targetDoctors.add(new TargetDoctorDTO(doctor.getOrgan(), doctor.getDepartment(), doctor.getDoctorId()));
        }
        // The request is bound to the activity lifecycle until DESTROY, so its callbacks stop once
        // the screen is destroyed.
        HttpClient.getInstance().create(ConsultationApi.class).addTargetDoctors(meetClinicId, targetDoctors).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver(){
            @Override
            public void onNext(Object o){
                handleResult((Boolean) o);
            }

            @Override
            public void onError(Throwable e){
                LoadingDialog.dismiss();
                ToastUtil.show(e.getMessage());
            }

            // The returned Boolean does not change the path: the dialog closes, InformRefreshEvent
            // is posted and the screen finishes.
            public void handleResult(Boolean aBoolean){
                LoadingDialog.dismiss();
                // 发出需要刷新数据的信号.
                EventBus.getDefault().post(new InformRefreshEvent());
                InviteDoctorListForMeetCenterActivity.this.finish();
            }
        });
    }

    private void showConfirmDialog(){
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setTitle("确认选择");
        // The message shows how many doctors are selected, using the count at the moment the
        // dialog is built.
        builder.setMessage(String.format("确认邀请所选的%d位医生吗？", selectedDoctors.size()));
        builder.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int i){
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppResources.string.sure, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int i){
                // The dialog is dismissed before the request starts, so the loading dialog
                // replaces it on screen.
                dialog.dismiss();
                submitInvite();
            }
        });
        builder.create().show();
    }

    // 收尾工作
    private void finishRefresh(){
        // Shows the empty hint when the adapter holds no rows, otherwise hides it, and ends both
        // the refresh and the load-more indicators.
        if(doctorListAdapter.getData().size() == 0){
            refreshHandler.getHintView().showEmpty(AppResources.drawable.ngr_consult_nodoctor, getString(AppResources.string.ngr_consult_apppint_hint_nodoctor), null);
        }else{
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();

    }



    /**
     * 免费会诊时加载医生列表
     */
    private void fetchDoctorsWithPaging() {
        // Captures the generation so that handleResponse can tell whether reloadList ran while
        // this page was loading.
        final int generation = listGeneration;
        mHintView.showLoading();
        // loadedCount is sent as the paging offset; after a first page of 20 rows the next
        // load-more asks from 20.
        HttpClient.getInstance().create(ConsultationApi.class).queryDoctorList(meetClinicId, departmentId, organId, loadedCount)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver(){
            @Override
            public void onNext(Object o){
                handleResponse((DoctorListResponse) o);
            }

            @Override
            public void onError(Throwable e){
                mHintView.hideLoading();
                ToastUtil.show(e.getMessage());
                finishRefresh();
            }

            public void handleResponse(DoctorListResponse doctorListResponse){
                // A response for an older generation returns here, before binding or changing
                // loadedCount, so rows from a replaced filter never get in.
                if(generation != listGeneration){ return; }
                mHintView.hideLoading();
                bindDoctorList(doctorListResponse);
                // The offset advances by the number of rows received; an empty page leaves it
                // unchanged.
                loadedCount += doctorListResponse.size();
                finishRefresh();
            }
        });
    }


    private void fetchDoctors() {
        // Same generation capture as in fetchDoctorsWithPaging, so a reload also discards this
        // request's late result.
        final int generation = listGeneration;
        mHintView.showLoading();
        HttpClient.getInstance().create(ConsultationApi.class).queryDoctorList(meetClinicId, departmentId, organId, loadedCount)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver(){
            @Override
            public void onNext(Object o){
                handleResponse((DoctorListResponse) o);
            }

            @Override
            public void onError(Throwable e){
                mHintView.hideLoading();
                ToastUtil.show(e.getMessage());
                finishRefresh();
            }

            public void handleResponse(DoctorListResponse doctorListResponse){
                // A response older than the latest reloadList is dropped before any rows are
                // bound.
                if(generation != listGeneration){ return; }
                mHintView.hideLoading();
                bindDoctorList(doctorListResponse);
                loadedCount += doctorListResponse.size();
                finishRefresh();
            }
        });
    }




}
