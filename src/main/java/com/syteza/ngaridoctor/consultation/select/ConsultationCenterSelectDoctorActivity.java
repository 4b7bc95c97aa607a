/*
 * Lets a doctor pick further doctors to invite into an existing consultation identified by
 * meetClinicId, then submits them in one request. Pages of candidates are fetched into `doctors`
 * and shown through `selectAdapter`. Tapping a row toggles it into `selectedDoctors`, which also
 * feeds the horizontal strip (`zanCunAdapter`) and enables the confirm action. A department
 * picker, a search screen and the strip feed back into the same selection, partly through EventBus
 * events. Success posts InformRefreshEvent and closes the screen. The list must exist before any
 * reload, so onCreate builds it empty before the first fetch.
 */
package com.syteza.ngaridoctor.consultation.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.data.SelectDoctorAdapter;
import com.syteza.ngaridoctor.consultation.data.ZanCunAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.TargetDoctorDTO;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.InviteDoctorEvent;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Department;
import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/consult/doctorselect")
public class ConsultationCenterSelectDoctorActivity extends SysFragmentActivity {
  /**
   * Set in onCreate and cleared in onDestroy only while it still points at the instance being
   * destroyed, so a newer instance is not wiped out.
   */
  public static ConsultationCenterSelectDoctorActivity instance;
  boolean isHideBadge;
  boolean isReceive;
  RecyclerView dateList;
  SelectDoctorAdapter selectAdapter;
  ZanCunAdapter zanCunAdapter;
  protected int consultType;
  /**
   * Running total of doctors received since the last reload; passed as the last argument of every
   * list query and reset to 0 by reloadDoctors.
   */
  private int loadedCount;
  /**
   * Chooses the query in loadNextPage and, when false, bars doctors whose getTeams() is true from
   * being selected.
   */
  private boolean isFree;
  protected int organId;
  /**
   * Null means no department filter; an intent value of 0 is turned into null in onCreate, and the
   * cancel button resets it to null.
   */
  protected Integer departmentId = null;
  protected int meetClinicId;
  private LinearLayout zanCunLayout;
  private LinearLayout searchLayout;
  private TextView selectedCountView;
  /**
   * Doctors picked on this screen; only these are sent by inviteSelectedDoctors and counted in the
   * confirm dialog.
   */
  private ArrayList<Doctor> selectedDoctors = new ArrayList<>();
  /**
   * Doctors already in the consultation; never null after onCreate, shown checked and locked, and
   * counted against the selection limit.
   */
  private ArrayList<Doctor> alreadySelectedDoctors;
  private RefreshHandler refreshHandler;
  private RecyclerView doctorListView;
  private RecyclerView zanCunListView;
  /**
   * All candidates loaded since the last reload; created by the first showDoctors call, so
   * reloadDoctors must not run before it.
   */
  private ArrayList<Doctor> doctors;
  private TextView departmentNameView;
  private ImageView cancelDepartmentButton;
  private ImageView arrowView;
  private SearchFrom searchFrom;

  /**
   * Launches the screen with no transition animation and passes the current members so they appear
   * locked.
   */
  public static void start(Activity activity, int meetClinicId, int organId, int departmentId, boolean isFree, ArrayList<Doctor> alreadySelectedDoctors) {
    Intent intent = new Intent(activity, ConsultationCenterSelectDoctorActivity.class);
    intent.putExtra("meetClinicId", meetClinicId);
    intent.putExtra("organId", organId);
    intent.putExtra("departmentId", departmentId);
    intent.putExtra("isFree", isFree);
    intent.putExtra("alreadyselectdoctors", alreadySelectedDoctors);
    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
  }

  /**
   * Same as the other overload minus the member list; onCreate then falls back to an empty list,
   * so nobody is locked.
   */
  public static void start(Activity activity, int meetClinicId, int organId, int departmentId, boolean isFree) {
    Intent intent = new Intent(activity, ConsultationCenterSelectDoctorActivity.class);
    intent.putExtra("meetClinicId", meetClinicId);
    intent.putExtra("organId", organId);
    intent.putExtra("departmentId", departmentId);
    intent.putExtra("isFree", isFree);
    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
  }

  /**
   * Reads the launch extras, builds the doctor list inside a RefreshHandler and the selection
   * strip, registers for EventBus events, then starts the first load.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    setContentViewWithHintActionBar(R.layout.ngr_consult_select_doctor_consuliation_center);
    searchLayout = (LinearLayout) findViewById(R.id.ll_search);
    organId = getIntent().getIntExtra("organId", -1);
    consultType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
    meetClinicId = getIntent().getIntExtra("meetClinicId", -1);
    isReceive = getIntent().getBooleanExtra("isReceive", false);
    isHideBadge = getIntent().getBooleanExtra("isHideBadge", false);
    isFree = getIntent().getBooleanExtra("isFree", true);
    // A missing extra reads as 0, the same value the next check turns into "no filter".
    departmentId = getIntent().getIntExtra("departmentId", 0);
    if (departmentId == 0) {
      departmentId = null;
    }
    departmentNameView = (TextView) findViewById(R.id.name_keshi);
    cancelDepartmentButton = (ImageView) findViewById(R.id.select_department_cancle);
    arrowView = (ImageView) findViewById(R.id.jiantou);
    searchFrom = (SearchFrom) getIntent().getSerializableExtra("searchFrom");
    alreadySelectedDoctors = (ArrayList<Doctor>) getIntent().getSerializableExtra("alreadyselectdoctors");
    // The second start overload sends no list, so an empty one is substituted and later loops can
    // iterate without null checks.
    alreadySelectedDoctors = null == alreadySelectedDoctors ? new ArrayList<Doctor>() : alreadySelectedDoctors;
    setClickableItems(new int[]{R.id.ll_selectkeshi, R.id.textview_all, R.id.select_department_cancle});
    LinearLayout rootLayout = (LinearLayout) findViewById(R.id.layout_root);
    zanCunLayout = (LinearLayout) findView(R.id.zancunlan);
    selectedCountView = (TextView) findView(R.id.number);
    dateList = (RecyclerView) findView(R.id.list_h_dates);
    zanCunListView = (RecyclerView) findViewById(R.id.zancun);
    refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rootLayout.addView(refreshHandler.getView(), lp);
    // With auto refresh off, the explicit reloadDoctors call near the end of onCreate is the only
    // first load.
    refreshHandler.setAutoRefresh(false);
    doctorListView = refreshHandler.getRecyclerView();
    doctorListView.addItemDecoration(new DividerDecoration(this, 1));
    refreshHandler.setRefreshEnabled(true);
    refreshHandler.setLoadMoreEnabled(true);
    refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
      @Override
      public void onRefresh() {
        reloadDoctors();
      }
    });
    refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        loadNextPage();
      }
    });
    LinearLayoutManager lim2 = new LinearLayoutManager(this);
    lim2.setOrientation(LinearLayoutManager.HORIZONTAL);
    zanCunListView.setLayoutManager(lim2);
    // The strip is given the selection list itself and is notified after each change to it.
    zanCunAdapter = new ZanCunAdapter(selectedDoctors, !isHideBadge && !isReceive);
    zanCunListView.setAdapter(zanCunAdapter);
    // Builds the empty `doctors` list and the adapter; reloadDoctors below clears `doctors`, which
    // would throw a NullPointerException if this ran later.
    showDoctors(new ArrayList<Doctor>());
    EventBus.getDefault().register(this);
    showSearchEntry();
    initActionBar();
    reloadDoctors();
    bindZanCunListener();
    updateConfirmButton();
  }

  private void showSearchEntry() {
    searchLayout.setVisibility(View.VISIBLE);
    setClickableItems(new int[]{R.id.llsearchdoc});
  }

  /**
   * The confirm action is added here; updateConfirmButton later finds it as the last action of the
   * action bar.
   */
  private void initActionBar() {
    mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_consultation_yaoqingyisheng));
    mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("确认选择") {
      @Override
      public void performAction(View view) {
        // Backup check for a tap that gets through; updateConfirmButton already disables the
        // action while nothing is selected.
        if (selectedDoctors.size() == 0) {
          ToastUtil.show("您还未选择医生");
          return;
        }
        showConfirmInviteDialog();
      }
    });
  }

  @Override
  public void onClick(View v) {
    // Handles the search entry, the department picker and the department cancel button registered
    // through setClickableItems.
    int id = v.getId();
    if (id == R.id.llsearchdoc) {
      int meetClinicId = getIntent().getIntExtra("meetClinicId", -1);
      // Both lists are handed over so the search screen can show current members and picks;
      // changes come back as InviteDoctorEvent.
      ConsultationCenterSearchDoctorActivity.start(this, getIntent().getIntExtra("organId", -1), meetClinicId, consultType, isFree, alreadySelectedDoctors, selectedDoctors);
    } else if (id == R.id.ll_selectkeshi) {
      // The chosen department is not returned here; it arrives as a Department event in
      // onEventMainThread(Department).
      ARouter.getInstance().build("/consult/doctorselectdepartment")
              .withInt("organId", organId)
              .withInt("meetClinicId", meetClinicId)
              .withBoolean("isHideBadge", true)
              .withInt("KEY_DATA_INTEGER", 10)
              .withSerializable("searchFrom", SearchFrom.CLINICONSULT)
              .withBoolean("needDepartment", true)//需要科室
              .withString("title", getString(R.string.ngr_consult_consultation_yaoqingyisheng))
              .navigation(getActivity());

    } else if (id == R.id.select_department_cancle) {
      // Reverses the icon swap done when a department was chosen, shows "全部" and reloads without a
      // filter.
      cancelDepartmentButton.setVisibility(View.GONE);
      arrowView.setVisibility(View.VISIBLE);
      departmentId = null;
      departmentNameView.setText("全部");
      reloadDoctors();
    }
  }


  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Unregistering avoids events reaching a destroyed activity; the selection is cleared before the
   * static reference is released.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    selectedDoctors.clear();
    if (instance == this) {
      instance = null;
    }
  }

  /**
   * Both branches append to the same list and share loadedCount; only the first query argument
   * differs between them.
   */
  private void loadNextPage() {
    if (isFree) {
      fetchDoctors(false);
    } else {
      fetchZanCunDoctors(false);
    }
  }


  /**
   * Fetches one page with a fixed first argument of 2; the call is tied to the DESTROY event so it
   * stops with the activity.
   */
  private void fetchDoctors(boolean refresh) {
    // Every current caller passes false, so the loading view is shown on each fetch.
    if (!refresh) {
      mHintView.showLoading();
    }
    HttpClient.getInstance().create(ConsultationApi.class)
            .queryDoctorList(2, departmentId, organId, loadedCount)
            .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
            .subscribe(new ResponseObserver<DoctorListResponse>() {
              @Override
              public void onNext(DoctorListResponse data) {
                mHintView.hideLoading();
                showDoctors(data);
                // Counting after showDoctors means the next request carries the number received so
                // far; for example pages of 10 then 7 give 0, 10, 17.
                loadedCount += data.size();
                updateEmptyState();
              }

              @Override
              public void onError(Throwable e) {
                // updateEmptyState runs on failure too, so the pull-to-refresh and load-more
                // indicators are stopped either way.
                mHintView.hideLoading();
                ToastUtil.show(e.getMessage());
                updateEmptyState();
              }
            });
  }

  /**
   * Same flow as fetchDoctors, except the first query argument is meetClinicId.
   */
  private void fetchZanCunDoctors(boolean refresh) {
    if (!refresh) {
      mHintView.showLoading();
    }
    HttpClient.getInstance().create(ConsultationApi.class)
            .queryDoctorList(meetClinicId, departmentId, organId, loadedCount)
            .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
            .subscribe(new ResponseObserver<DoctorListResponse>() {
              @Override
              public void onNext(DoctorListResponse data) {
                mHintView.hideLoading();
                showDoctors(data);
                loadedCount += data.size();
                updateEmptyState();
              }

              @Override
              public void onError(Throwable e) {
                mHintView.hideLoading();
                ToastUtil.show(e.getMessage());
                updateEmptyState();
              }
            });
  }

  /**
   * First call builds the list and adapter; later calls append a page to `doctors` and mark
   * entries. A loaded doctor matches a selected one only when both doctorId and department are
   * equal.
   */
  private void showDoctors(List<Doctor> doctorList) {
    if (doctorList == null) {
      doctorList = new ArrayList<>();
    }
    // Append path: the empty view follows the adapter's current data, then every loaded entry, old
    // and new, is marked again.
    if (selectAdapter != null) {

      doctors.addAll(doctorList);

      if (CollectionUtils.isNotEmpty(selectAdapter.getData())) {
        refreshHandler.getStatusView().hide();
      } else {
        refreshHandler.getStatusView().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_apppint_hint_nodoctor), null);
      }
      for (Doctor doctors1 : doctors) {
        for (int i = 0; i < alreadySelectedDoctors.size(); i++) {
          if (alreadySelectedDoctors.get(i).doctorId.equals(doctors1.doctorId) && alreadySelectedDoctors.get(i).department.equals(doctors1.department)) {
            // Current members become checked and locked, so the row click handler ignores them.
            doctors1.unDischeckable = true;
            doctors1.isChecked = true;
          }
        }
        for (int i = 0; i < selectedDoctors.size(); i++) {
          if (selectedDoctors.get(i).doctorId.equals(doctors1.doctorId) && selectedDoctors.get(i).department.equals(doctors1.department)) {
            doctors1.isChecked = true;
          }
        }
      }
      selectAdapter.notifyDataSetChanged();
    } else {
      // Build path, reached once from onCreate: the click listener is set up a single time and
      // reads the shared fields on each tap.
      List<Integer> childrenIds = new ArrayList<Integer>();
      childrenIds.add(R.id.iv_photo);
      childrenIds.add(R.id.list_item);
      doctors = new ArrayList<Doctor>();
      doctors.addAll(doctorList);
      for (Doctor doctors1 : doctors) {
        for (int i = 0; i < alreadySelectedDoctors.size(); i++) {
          if (alreadySelectedDoctors.get(i).doctorId.equals(doctors1.doctorId) && alreadySelectedDoctors.get(i).department.equals(doctors1.department)) {
            doctors1.unDischeckable = true;
            doctors1.isChecked = true;
          }
        }
        for (int i = 0; i < selectedDoctors.size(); i++) {
          if (selectedDoctors.get(i).doctorId.equals(doctors1.doctorId) && selectedDoctors.get(i).department.equals(doctors1.department)) {
            doctors1.isChecked = true;
          } else {
            doctors1.isChecked = false;
          }
        }

      }
      selectAdapter = new SelectDoctorAdapter(doctors);
      selectAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
        @Override
        public void onItemClick(View view, int position, Doctor data) {
          int id = view.getId();
          Doctor doctor = data;
          if (id == R.id.iv_photo) {
            DoctorUiHelper.startDoctorInfoDefault(getActivity(), doctor.doctorId.intValue());
          } else if (id == R.id.list_item) {

            // Locked members and the signed-in doctor (AppSession.doctor) cannot be toggled.
            if (doctor.unDischeckable) {
              return;
            }
            if (AppSession.doctor.doctorId.intValue() == doctor.doctorId.intValue()) {
              return;
            }
            // Team doctors are refused only on the non-free path.
            if (!isFree) {
              if (doctor.getTeams()) {
                ToastUtil.show(getString(R.string.ngr_consult_message_doctor_teams_cannot_add));
                return;
              }

            }
            // Picks and members count together. A new check is refused once the sum reaches 5,
            // e.g. 3 members plus 2 picks; unchecking is always allowed.
            int possibleChosenSize = selectedDoctors.size() + alreadySelectedDoctors.size();
            if (!doctor.isChecked && possibleChosenSize >= 5) {
              ToastUtil.show("会诊中心最多能邀请4位医生");
              return;
            }
            doctor.isChecked = !doctor.isChecked;
            // Membership in the selection follows the toggle; the strip and count are then redrawn
            // through refreshSelectionUi.
            if (selectedDoctors.contains(doctor)) {
              selectedDoctors.remove(doctor);
            } else {
              selectedDoctors.add(doctor);
            }
            refreshSelectionUi();
            // Under consultType 2 (read from KEY_DATA_INTEGER, default 4), picking a doctor whose
            // isOpen is false still keeps the pick and only shows a notice.
            if (consultType == 2 && !doctor.isOpen) {
              CustomDialog.showConfirm(getActivity(), getString(R.string.ngr_consult_hint_dialog_doctor_notopen), null);
            }
          }
        }
      });
      doctorListView.setItemAnimator(new DefaultItemAnimator());
      doctorListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
      doctorListView.setAdapter(selectAdapter);
      selectAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Single redraw point after any selection change. The strip is hidden at zero, otherwise it
   * shows "已选N人"; both lists are notified and the confirm action is re-enabled or disabled.
   */
  private void refreshSelectionUi() {
    if (selectedDoctors.size() == 0) {
      zanCunLayout.setVisibility(View.GONE);
    } else {
      zanCunLayout.setVisibility(View.VISIBLE);
      selectedCountView.setText("已选" + selectedDoctors.size() + "人");
    }
    selectAdapter.notifyDataSetChanged();
    zanCunAdapter.notifyDataSetChanged();
    updateConfirmButton();
  }

  /**
   * The message repeats the number of picks; only the positive button goes on to send them.
   */
  private void showConfirmInviteDialog() {
    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
    builder.setTitle("确认选择");
    builder.setMessage(String.format("确认邀请所选的%d位医生吗？", selectedDoctors.size()));
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        //发送邀请
        inviteSelectedDoctors();
      }
    });
    builder.create().show();
  }

  /**
   * Sends one TargetDoctorDTO (organ, department, doctorId) per pick; members already in the
   * consultation are not sent again.
   */
  private void inviteSelectedDoctors() {
    LoadingDialog.show(getActivity());
    ArrayList<TargetDoctorDTO> targetdoctors = new ArrayList<>();
    for (Doctor doctor : selectedDoctors) {
      TargetDoctorDTO targetDoctorDTO = new TargetDoctorDTO(doctor.getOrgan(), doctor.getDepartment(), doctor.getDoctorId());
      targetdoctors.add(targetDoctorDTO);
    }
    HttpClient.getInstance().create(ConsultationApi.class).addTargetDoctors(meetClinicId, targetdoctors)
            .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
            .subscribe(new ResponseObserver<Boolean>() {
              @Override
              public void onNext(Boolean data) {
                LoadingDialog.dismiss();
                // Other screens listening for InformRefreshEvent are told to reload before this
                // screen closes.
                EventBus.getDefault().post(new InformRefreshEvent());
                finish();
              }

              @Override
              public void onError(Throwable e) {
                // On failure the screen and the selection stay as they are, so the user can
                // confirm again.
                LoadingDialog.dismiss();
                ToastUtil.show(e.getMessage());
              }
            });
  }


  /**
   * Receives the department chosen on the picker opened from onClick, applies it as the filter,
   * swaps the arrow for the cancel icon and reloads.
   */
  public void onEventMainThread(Department department) {
    departmentNameView.setText(department.getName());
    departmentId = department.getDeptId();
    arrowView.setVisibility(View.GONE);
    cancelDepartmentButton.setVisibility(View.VISIBLE);
    reloadDoctors();
  }

  /**
   * Starts again from the first page; clearing `doctors` and zeroing loadedCount before the fetch
   * keeps pages from piling onto an old filter.
   */
  private void reloadDoctors() {
    doctors.clear();
    loadedCount = 0;
    loadNextPage();
  }

  /**
   * Handles the delete icon on the strip; unchecking happens on the adapter's data so rows in the
   * main list update.
   */
  private void bindZanCunListener() {
    zanCunAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
      @Override
      public void onItemClick(View view, int position, Doctor data) {

        int id = view.getId();
        Doctor doctor = data;
        if (id == R.id.iv_delete_select) {
          selectedDoctors.remove(doctor);
          // Removing a doctor from the strip unchecks every loaded entry with the same doctorId
          // and department.
          for (Doctor loadedDoctor : (List<Doctor>) selectAdapter.getData()) {
            if (loadedDoctor.getDoctorId().equals(doctor.getDoctorId()) && loadedDoctor.getDepartment().equals(doctor.getDepartment())) {
              loadedDoctor.isChecked = false;
            }
          }
          refreshSelectionUi();
        }

      }
    });
  }

  /**
   * Chooses between the empty view and the list from the adapter's data, then ends both the
   * refresh and the load-more indicator, whichever was running.
   */
  private void updateEmptyState() {

    if (selectAdapter.getData().size() == 0) {
      refreshHandler.getStatusView().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_apppint_hint_nodoctor), null);

    } else {
      refreshHandler.getStatusView().hide();

    }
    refreshHandler.refreshComplete();
    refreshHandler.loadMoreComplete();
  }

  /**
   * Applies a pick or removal made elsewhere, matched by doctorId and department. Additions append
   * without a limit or duplicate check; removals take out only the first matching pick and uncheck
   * only the first matching loaded row.
   */
  public void onEventMainThread(InviteDoctorEvent event) {
    if (event.isAdd) {
      selectedDoctors.add(event.doctor);
      for (int i = 0; i < doctors.size(); i++) {
        if (doctors.get(i).getDoctorId().equals(event.doctor.getDoctorId()) && doctors.get(i).getDepartment().equals(event.doctor.getDepartment())) {
          doctors.get(i).isChecked = true;
          break;
        }
      }
    } else {
      for (int i = 0; i < selectedDoctors.size(); i++) {
        if (selectedDoctors.get(i).getDoctorId().equals(event.doctor.getDoctorId()) && selectedDoctors.get(i).getDepartment().equals(event.doctor.getDepartment())) {
          selectedDoctors.remove(i);
          break;
        }
      }
      for (int i = 0; i < doctors.size(); i++) {
        if (doctors.get(i).getDoctorId().equals(event.doctor.getDoctorId()) && doctors.get(i).getDepartment().equals(event.doctor.getDepartment())) {
          doctors.get(i).isChecked = false;
          break;
        }
      }
    }
    refreshSelectionUi();

  }

  /**
   * Reads the last action of the action bar, which is taken to be the confirm action; if that view
   * is not a TextView, nothing changes.
   */
  private void updateConfirmButton() {
    int index = mHintView.getActionBar().getActionCount() - 1;
    View actionView = mHintView.getActionBar().getActionView(index);
    if (actionView instanceof TextView) {
      TextView textView = (TextView) actionView;
      if (selectedDoctors.size() == 0) {
        textView.setTextColor(getResources().getColor(R.color.gray));
        textView.setEnabled(false);
      } else {
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setEnabled(true);
      }
    }
  }

  /**
   * Origin tag passed to the department picker; this screen sends CLINICONSULT.
   */
  public enum SearchFrom {
    CLINICONSULT,
    ORDINARYCONSULT;
  }
}
