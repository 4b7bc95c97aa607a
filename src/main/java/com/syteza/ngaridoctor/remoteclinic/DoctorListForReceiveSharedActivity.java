/*
 * Lets a doctor pick a receiving doctor for a remote clinic, either to arrange one (type 1) or to
 * change one (type 2), both read from the launching intent. Doctors are fetched in pages of 10 and
 * shown in a list. A choice can come from a tap on a row or from an event-bus selection raised by
 * the search screen. Either way it is stored in selectedDoctor and goes through a reminder dialog,
 * then checkAppoints, and then arrangeDoctor or changeDoctor. A success, or one of two server
 * error codes, posts RefreshAppointListEvent and closes this screen.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/remote/receiveDoctor")
public class DoctorListForReceiveSharedActivity extends SysFragmentActivity {

    /**
     * Stays null until the first page arrives; setDoctorList uses this to decide between building
     * the list and updating it.
     */
    BaseRecyclerViewAdapter<Doctor> adapter;

    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;
    /**
     * A copy of the first page only; later pages are handed straight to the adapter.
     */
    private ArrayList<Doctor> doctorList;
    /**
     * Offset for the next load-more request: the running total of doctors received since the last
     * reset to 0.
     */
    private int pageStart;
    // set once a pull-to-refresh starts; load-more is skipped while it is set
    private boolean refreshing;
    /**
     * Sent to the arrange and change calls; it is -1 when the intent lacks the extra.
     */
    private int clinicId;
    // 1: arrange a receiving doctor, 2: change the receiving doctor
    private int type;
    /**
     * Set by onDoctorSelected and dereferenced without a null check by checkAppoints,
     * arrangeDoctor and changeDoctor, so those may only run after a selection.
     */
    private Doctor selectedDoctor;
    /**
     * Passed only to hasAppointsForMe; it is null when the intent lacks the extra.
     */
    private String telClinicId;
    private PtrClassicFrameLayout ptrFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_remoteclinic_activity_receive_shared);
        initViews();
        // First page: offset 0 and append false, so the list is built from scratch.
        loadDoctors(0, false);
        setClickableItems(R.id.iv_search, R.id.ll_back);
        // The subscription lives until DESTROY, so no event reaches this activity after it is
        // destroyed.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                // Only selections tagged 8 are handled, the same value onClick passes to the
                // search screen, so picks from other flows are ignored here.
                if (doctor.bussType == 8) {
                    DoctorListForReceiveSharedActivity.this.onDoctorSelected(doctor);
                }
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Stores the doctor before any dialog opens, because the dialog callbacks and checkAppoints
     * read it later; a type other than 1 or 2 (e.g. the -1 default) only logs and shows nothing.
     */
    private void onDoctorSelected(Doctor doctor) {
        this.selectedDoctor = doctor;
        if (1 == this.type) {
            showArrangeAlert();
        } else if (2 == this.type) {
            showChangeAlert();
        } else {
            LogUtils.e("error type is " + this.type);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Each missing extra falls back to -1 for the ints and null for the string.
        this.clinicId = intent.getIntExtra("clinicId", -1);
        this.type = intent.getIntExtra("type", -1);
        this.telClinicId = intent.getStringExtra("telClinicId");
    }

    private void initViews() {
        this.ptrFrame = (PtrClassicFrameLayout) findView(R.id.rotate_header_list_view_frame);
        this.refreshHandler = new RefreshHandler(this.ptrFrame, RefreshHandler.ContentType.RecylerView);
        // Both gestures start disabled; loadDoctors turns load-more on after a non-empty page.
        this.refreshHandler.setRefreshEnabled(false);
        this.refreshHandler.setLoadMoreEnabled(false);
        this.refreshHandler.setAutoRefresh(false);
        this.refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoctorListForReceiveSharedActivity.this.refreshing = true;
                // Resetting the offset before reloading makes onNext rebuild pageStart from zero;
                // append false replaces the shown rows.
                DoctorListForReceiveSharedActivity.this.pageStart = 0;
                DoctorListForReceiveSharedActivity.this.loadDoctors(0, false);
            }
        });
        this.refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!DoctorListForReceiveSharedActivity.this.refreshing) {
                    // Continues from the current total with append true, so the new rows are added
                    // under the existing ones.
                    DoctorListForReceiveSharedActivity.this.loadDoctors(DoctorListForReceiveSharedActivity.this.pageStart, true);
                }
            }
        });
        this.recyclerView = this.refreshHandler.getRecyclerView();
        this.recyclerView.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        this.recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }

    /**
     * Fills the list and switches the hint view between hidden and the no-doctor empty state. The
     * first call creates the adapter and wires the RecyclerView; later calls only update the
     * adapter's data.
     */
    private void setDoctorList(List<Doctor> doctors, final boolean append) {
        if (doctors == null) {
            // A null page is treated as empty, so it falls through to the empty-state hint instead
            // of failing.
            doctors = new ArrayList<>();
        }
        if (this.adapter != null) {
            if (append) {
                this.adapter.addDataList(doctors);
            } else {
                this.adapter.setDataList(doctors);
            }
            this.adapter.notifyDataSetChanged();
            // Checks the adapter's whole data set, not this page: appending an empty page to 10
            // existing rows keeps the hint hidden.
            if (CollectionUtils.isNotEmpty(this.adapter.getData())) {
                this.refreshHandler.getHintView().hide();
                return;
            } else {
                this.refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_apppint_hint_nodoctor), null);
                return;
            }
        }
        // The same one-element id list is returned for every row, and the click listener reacts
        // only to that id.
        final ArrayList<Integer> iids = new ArrayList<>();
        iids.add(Integer.valueOf(R.id.list_item));
        this.doctorList = new ArrayList<>();
        // Copied, so later changes to the response list do not reach the adapter's backing list.
        this.doctorList.addAll(doctors);
        if (CollectionUtils.isNotEmpty(this.doctorList)) {
            this.refreshHandler.getHintView().hide();
        } else {
            this.refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_apppint_hint_nodoctor), null);
        }
        this.adapter = new BaseRecyclerViewAdapter<Doctor>(this.doctorList, R.layout.ngr_remoteclinic_item_select_shared_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, Doctor data) {
                TextView professionTitle = (TextView) holder.getView(R.id.tv_protitle);
                TextView department = (TextView) holder.getView(R.id.tv_department);
                TextView name = (TextView) holder.getView(R.id.tv_name);
                ImageView avatar = (ImageView) holder.getView(R.id.iv_photo);
                // A missing professional title shows as blank text.
                String professionTitleStr = StringUtils.isEmpty(data.proTitleText) ? "" : data.proTitleText;
                name.setText(data.name);
                professionTitle.setText(professionTitleStr);
                department.setText(data.organProfessionText);
                DoctorUiHelper.loadDoctorAvatar(data, avatar);
                return iids;
            }
        };
        this.adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            public void handleItemClick(View v, int position, Doctor data) {
                // Taps on any view other than the row container are ignored.
                if (v.getId() == R.id.list_item) {
                    DoctorListForReceiveSharedActivity.this.onDoctorSelected(data);
                }
            }

            @Override
            public void onItemClick(View view, int position, Object data) {
                handleItemClick(view, position, (Doctor) data);
            }
        });
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_search) {
            // Opens search with 8, the value the event subscriber in onCreate filters on, so a
            // doctor picked there returns through onDoctorSelected.
            ARouter.getInstance().build("/remoteclinic/search").withString("KEY_DATA_STRING", "searchdoctor").withInt("KEY_DATA_INTEGER", 8).navigation(getActivity());
        } else if (id == R.id.ll_back) {
            finish();
        }
    }

    private void showArrangeAlert() {
        // Built on ActivityNavigator's current activity, not on this instance.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
        builder.setTitle("安排提醒").setMessage(getString(R.string.ngr_remoteclinic_clinic_center_schedule_alert_hint)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Arrange and change alerts both lead to checkAppoints; type is consulted only
                // after that request returns.
                DoctorListForReceiveSharedActivity.this.checkAppoints();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();
    }

    private void showChangeAlert() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
        builder.setTitle("变更提醒").setMessage(getString(R.string.ngr_remoteclinic_clinic_center_change_alert_hint)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                DoctorListForReceiveSharedActivity.this.checkAppoints();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();
    }

    /**
     * Reached only when arrangeDoctor gets -1 back; confirming switches to changeDoctor for the
     * same selectedDoctor.
     */
    private void showConfirmChangeDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
        builder.setTitle("变更提醒").setMessage("当前预约已经有接诊医生，确认变更？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                DoctorListForReceiveSharedActivity.this.changeDoctor();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();
    }

    private void loadDoctors(final int offset, final boolean append) {
        // Requests 10 doctors from the session doctor's organ starting at offset; the call is
        // dropped on DESTROY.
        HttpClient.getInstance().create(CloudClinicApi.class).findAllRecDoctorsForCenter(AppSession.doctor.organ.intValue(), offset, 10).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<DoctorListResponse>() {
            @Override
            public void onNext(DoctorListResponse doctors) {
                // Called before pageStart is updated, and append decides whether this page
                // replaces or extends the list.
                DoctorListForReceiveSharedActivity.this.setDoctorList(doctors, append);
                if (CollectionUtils.isNotEmpty(doctors)) {
                    DoctorListForReceiveSharedActivity.this.refreshHandler.setLoadMoreEnabled(true);
                    // Example: first page 10 gives pageStart 10; load-more with offset 10 returns
                    // 3, giving 13; the next empty page disables load-more and leaves 13.
                    DoctorListForReceiveSharedActivity.this.pageStart += doctors.size();
                } else {
                    DoctorListForReceiveSharedActivity.this.refreshHandler.setLoadMoreEnabled(false);
                }
                // Both indicators are cleared whatever gesture started the load, so neither
                // spinner stays visible.
                DoctorListForReceiveSharedActivity.this.refreshHandler.refreshComplete();
                DoctorListForReceiveSharedActivity.this.refreshHandler.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the list and pageStart stay as they were, so the next load-more asks
                // for the same offset again.
                DoctorListForReceiveSharedActivity.this.refreshHandler.refreshComplete();
                DoctorListForReceiveSharedActivity.this.refreshHandler.loadMoreComplete();
            }
        });
    }

    private void arrangeDoctor() {
        LoadingDialog.show(getActivity());
        // Unboxed with intValue below, so a doctor without an id throws here.
        final Integer doctorId = this.selectedDoctor.getDoctorId();
        HttpClient.getInstance().create(CloudClinicApi.class).cloudCenterArrangeRemind(this.clinicId, doctorId.intValue(), AppSession.doctor.doctorId.intValue()).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Integer>() {
            @Override
            public void onNext(Integer res) {
                LoadingDialog.dismiss();
                // Result -1 asks to confirm a change, 1 means success, and any other value shows a
                // failure toast and keeps the screen open.
                if (-1 == res.intValue()) {
                    DoctorListForReceiveSharedActivity.this.showConfirmChangeDialog();
                } else if (1 == res.intValue()) {
                    ToastUtil.show("安排接诊成功");
                    // The event goes out before the screen closes, so subscribers can refresh
                    // their appointment lists.
                    EventBus.getDefault().post(new RefreshAppointListEvent());
                    ActivityNavigator.finishActivity(DoctorListForReceiveSharedActivity.class);
                } else {
                    ToastUtil.show("安排接诊失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
                ToastUtil.show(throwable.getMessage());
                // The message toast always shows, but only these two server codes also refresh and
                // close; any other error leaves the list open for another choice.
                if (throwable instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable error = (ExceptionHandle.ResponeThrowable) throwable;
                    if (1000001 == error.code) {
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                        ActivityNavigator.finishActivity(DoctorListForReceiveSharedActivity.class);
                    } else if (1000002 == error.code) {
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                        ActivityNavigator.finishActivity(DoctorListForReceiveSharedActivity.class);
                    }
                }
            }
        });
    }

    private void changeDoctor() {
        LoadingDialog.show(getActivity());
        final Integer doctorId = this.selectedDoctor.getDoctorId();
        // Unlike arrangeDoctor, the ids are passed as boxed Integers.
        HttpClient.getInstance().create(CloudClinicApi.class).cloudCenterChangeReDocRemind(this.clinicId, doctorId, AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Integer>() {
            @Override
            public void onNext(Integer res) {
                LoadingDialog.dismiss();
                // Only 1 counts as success here; there is no -1 branch, so every other value shows
                // the failure toast.
                if (1 == res.intValue()) {
                    ToastUtil.show("安排接诊成功");
                    EventBus.getDefault().post(new RefreshAppointListEvent());
                    ActivityNavigator.finishActivity(DoctorListForReceiveSharedActivity.class);
                } else {
                    ToastUtil.show("安排接诊失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
                ToastUtil.show(throwable.getMessage());
                if (throwable instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable error = (ExceptionHandle.ResponeThrowable) throwable;
                    if (1000001 == error.code) {
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                        ActivityNavigator.finishActivity(DoctorListForReceiveSharedActivity.class);
                    } else if (1000002 == error.code) {
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                        ActivityNavigator.finishActivity(DoctorListForReceiveSharedActivity.class);
                    }
                }
            }
        });
    }

    private void checkAppoints() {
        // The selected doctor's id is unboxed here, so a selection must exist before this request
        // starts.
        HttpClient.getInstance().create(CloudClinicApi.class).hasAppointsForMe(this.telClinicId, this.selectedDoctor.getDoctorId().intValue()).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean hasAppointsForMe) {
                LoadingDialog.dismiss();
                // A true result proceeds at once: type 1 calls arrangeDoctor and type 2 calls
                // changeDoctor.
                if (hasAppointsForMe.booleanValue()) {
                    if (1 == DoctorListForReceiveSharedActivity.this.type) {
                        DoctorListForReceiveSharedActivity.this.arrangeDoctor();
                        return;
                    } else {
                        if (2 == DoctorListForReceiveSharedActivity.this.type) {
                            DoctorListForReceiveSharedActivity.this.changeDoctor();
                            return;
                        }
                        // Any other type ends here without a request.
                        return;
                    }
                }
                // A false result asks for confirmation first; cancelling dismisses the dialog and
                // nothing is sent.
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
                builder.setMessage("该医生在相近的时间内有预约，确定安排吗？");
                builder.setNegativeButton(DoctorListForReceiveSharedActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(DoctorListForReceiveSharedActivity.this.getString(R.string.ngr_remoteclinic_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming uses the same type dispatch as the true path, so any other
                        // type does nothing.
                        if (1 == DoctorListForReceiveSharedActivity.this.type) {
                            DoctorListForReceiveSharedActivity.this.arrangeDoctor();
                        } else if (2 == DoctorListForReceiveSharedActivity.this.type) {
                            DoctorListForReceiveSharedActivity.this.changeDoctor();
                        }
                    }
                });
                builder.create().show();
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // On failure only the message is shown; neither arrange nor change is called, and
                // the selection stays for another try.
                LoadingDialog.dismiss();
                ToastUtil.show(throwable.getMessage());
            }
        });
    }
}
