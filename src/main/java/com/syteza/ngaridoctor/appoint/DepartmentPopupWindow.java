/*
 * Drops a pop-up below an anchor view and lets the user pick a department of one organ in two
 * steps: first a pinned list of professions, then the departments of the chosen profession.
 * setOrgan must run first; it fetches the organ's professions, puts a "全部科室" entry with id 0 in
 * front of them, binds the list and loads departments for the selected profession. Picking a
 * department reports it to the DepartmentSelectListener and dismisses the window, and each show
 * and dismiss is passed on to the VisibilityListener. Both requests are bound to the activity's
 * DESTROY event, which needs the activity to be a SysFragmentActivity.
 */
package com.syteza.ngaridoctor.appoint;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedSectionAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.appointment.R;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.popup.BasePopWindow;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Department;
import eh.entity.base.Organ;
import eh.entity.base.Profession;

import java.util.ArrayList;
import java.util.List;

public class DepartmentPopupWindow extends BasePopWindow {

    protected PinnedSectionListView professionList;
    protected List<Profession>      professions = new ArrayList<>();
    private PinnedSectionAdapter<Profession> professionAdapter;
    /**
     * Index into professions of the highlighted row; it starts at 0, the "全部科室" entry, and is not
     * reset when a new organ is loaded.
     */
    private int                             selectedProfession;
    private RecyclerView                    departmentList;
    private BaseRecyclerViewAdapter<Department> departmentAdapter;
    private HintViewFramelayout                              hintView;
    private VisibilityListener                               visibilityListener;
    private Organ                                            organ;
    private DepartmentSelectListener                         departmentListener;
    private View                                             anchorView;

    public interface DepartmentSelectListener {
        void onDepartmentSelected(Department department);
    }

    public interface VisibilityListener {
        void onShow();

        void onHide();
    }

    public DepartmentPopupWindow(Activity activity, View anchorView, DepartmentSelectListener listener, VisibilityListener
            visibilityListener) {
        super(activity, R.layout.ngr_appoint_view_popwin_select_dep);
        this.departmentListener = listener;
        this.anchorView = anchorView;
        this.visibilityListener = visibilityListener;
    }

    @Override
    protected void initView() {
        hintView = (HintViewFramelayout) findViewById(R.id.fm_hint);
        departmentList = (RecyclerView) findViewById(R.id.mRecyclerview);
        professionList = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        // There is no show or hide animation, and the window ignores outside touches; the mask
        // view in the layout does the dismissing instead.
        popupWindow.setAnimationStyle(0);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        // Every dismiss, whether from a mask tap or a department pick, passes through here, so
        // onHide is reported on each one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (visibilityListener != null) {
                    visibilityListener.onHide();
                }
            }
        });
        View mask = contentView.findViewById(R.id.mask);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Setting the organ re-requests its professions at once, which in turn rebinds both lists.
     */
    public void setOrgan(Organ organ) {
        this.organ = organ;
        loadProfessions();
    }

    /**
     * Example: a server list [A (id 5), B (id 7)] becomes [全部科室 (0), A, B], so position 0 is
     * always the added entry and the real professions are shifted down by one.
     */
    private void setProfessionList(ArrayList<Profession> professionList) {
        professions.clear();
        Profession profession = new Profession();
        profession.id = 0;
        profession.name = "全部科室";
        professions.add(profession);
        professions.addAll(professionList);

    }

    public void loadProfessions() {
        // Requests the organ's valid professions; the response arrives as an untyped ArrayList and
        // is treated as a list of Profession items.
        HttpClient.getInstance().create(DoctorRpcApi.class).findValidOrganProfessionForTransfer(organ.organId, 0, organ.transferCenter).compose(RxTransformers.bindLifecycle
                (((SysFragmentActivity) activity).bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object object) {
                handleProfessions((ArrayList) object);
            }

            public void handleProfessions(ArrayList<Profession> professionList) {
                setProfessionList(professionList);
                bindProfessionList(professions);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the loading dialog is dismissed, and the profession list bound
                // before stays in place.
                LoadingDialog.dismiss();
            }
        });
    }

    protected void bindProfessionList(final List<Profession> items) {
        // A new adapter is built on every reload; it is given the professions field while its rows
        // read from items, which are the same list when called from loadProfessions.
        professionAdapter = new PinnedSectionAdapter<Profession>(professions, R.layout.ngr_appoint_item_profession_2, R.layout
                .ngr_appoint_item_selectdepartment_profession_2) {
            @Override
            public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int type) {
                TextView lblprofession = ViewHolder.get(convertView, R.id.lblprofession);
                lblprofession.setText(items.get(position).name);
                return null;
            }

            @Override
            public boolean isPinned(int position) {
                // The first row, the "全部科室" entry, stays pinned at the top while the list scrolls.
                return position == 0;

            }

            @Override
            public int getItemViewType(int position) {
                // The selected row gets view type 0 and every other row type 1, so the two layouts
                // passed to the adapter set the highlighted profession apart.
                if (position == selectedProfession) {
                    return 0;
                } else {
                    return 1;
                }

            }


        };
        professionList.setAdapter(professionAdapter);
        professionList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                selectedProfession = position;
                // Refreshing re-evaluates the view types so the highlight moves before the
                // departments are requested.
                professionAdapter.notifyDataSetChanged();
                loadDepartments(items.get(position).id);
            }
        });
        // Departments for the current selection load as soon as the list is bound, without waiting
        // for a tap.
        if (CollectionUtils.isNotEmpty(items)) {
            loadDepartments(items.get(selectedProfession).id);
        }
    }

    public void loadDepartments(int professionId) {
        // Profession id 0 needs no request: a single local department named "全部科室" with dept id 0
        // is bound, and picking it hands that dept id 0 to the listener.
        if (professionId == 0) {
            ArrayList<Department> list = new ArrayList<>();
            Department department = new Department();
            department.setName("全部科室");
            department.setDeptId(0);
            list.add(department);
            bindDepartmentList(list);
        } else {
            HttpClient.getInstance().create(DoctorRpcApi.class).findValidDepartmentOrgan(organ.organId, professionId, 1, organ.transferCenter).compose
                    (RxTransformers.bindLifecycle(((SysFragmentActivity) activity).bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                @Override
                public void onNext(Object object) {
                    handleDepartments((ArrayList) object);
                }

                public void handleDepartments(ArrayList<Department> departmentList) {
                    bindDepartmentList(departmentList);
                }

                // On error the department list is emptied, so no previous department can be picked.
                @Override
                public void onError(Throwable e) {
                    bindDepartmentList(new ArrayList<Department>());
                }
            });
        }
    }

    protected void bindDepartmentList(final List<Department> arrays) {
        // Each call replaces the adapter and sets a new layout manager and item animator on the
        // same RecyclerView.
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(arrays, R.layout.ngr_appoint_item_selectdepartment_profession) {

            @Override
            public ArrayList bindDataToView(VH vh, int position, Department data) {
                TextView lblprofession = vh.getView(R.id.lblprofession);
                // TextView.setTextSize(float) takes sp, so the pixel dimension is converted to sp
                // first to keep the size the resource defines.
                lblprofession.setTextSize(DensityUtils.px2sp(activity.getResources().getDimensionPixelSize(R.dimen.textsize_32)));
                lblprofession.setText(data.getName());
                return null;
            }
        };
        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, int position, Department data) {
                if (departmentListener != null) {
                    departmentListener.onDepartmentSelected(data);
                }
                // The dismiss comes after the callback, so onHide fires after
                // onDepartmentSelected.
                popupWindow.dismiss();
            }
        });
        departmentList.setAdapter(departmentAdapter);
        departmentList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        departmentList.setItemAnimator(new DefaultItemAnimator());
        departmentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void show() {
        // onShow is reported before the window appears below the anchor.
        if (visibilityListener != null) {
            visibilityListener.onShow();
        }
        popupWindow.showAsDropDown(anchorView);
    }
}
