/*
 * Lets the user pick a department from an organ's professions and departments, then either returns
 * that department or opens a doctor list for it. onCreate reads the intent extras and calls
 * loadProfessions. Its response fills the pinned profession list through showProfessions, which in
 * turn requests the departments of the selected profession. showDepartments shows those in the
 * RecyclerView, and a tap goes to onDepartmentSelected. selectedIndex, organId and dataInteger are
 * shared by these steps, so they must be set before the requests run.
 */
package com.syteza.ngaridoctor.consultation.select;

import com.alibaba.android.arouter.launcher.ARouter;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.MultiTypeListAdapter;
import com.android.sys.component.adapter.ViewHolderHelper;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindValidDepartmentOrganRequest;
import com.syteza.ngaridoctor.http.request.FindValidOrganProfessionNewRequest;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.syteza.ngaridoctor.res.AppResources;
import de.greenrobot.event.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Profession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会诊中心科室列表
 */

@Route(path = "/consult/doctorselectdepartment")
public class ConsultationCenterSelectDoctorDepartmentActivity extends SysFragmentActivity {

    /**
     * Assigned from the profession response. The profession adapter is built on this same list.
     */
    protected List<Profession> professions;
    protected int organId;
    protected String professionCode;
    private RecyclerView recyclerView;
    /**
     * Comes from the KEY_DATA_INTEGER extra, with a default of 4. It picks the request's bussType
     * and which doctor screen opens.
     */
    protected int dataInteger;
    BaseRecyclerViewAdapter<Department> departmentAdapter;
    protected PinnedSectionListView pinnedListView;
    /**
     * Index of the highlighted profession row. It starts at 0, so the first profession is used
     * unless professionCode matches a later one.
     */
    protected int selectedIndex;
    private MultiTypeListAdapter<Profession> professionAdapter;
    /**
     * Counts department requests so that responses to older requests can be dropped.
     */
    private int departmentRequestSeq;

    /**
     * 是否只需要返回科室，否则跳转到医生列表
     */
    private boolean needDepartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the session is not logged in, setup stops here and no view or request is created.
        if (!AppSession.getInstance().checkLogin(this)) return;
        setContentViewWithHintActionBar(AppResources.layout.ngr_consult_select_doctor_department_consuliation_center);
        professionCode = getIntent().getStringExtra("professionCode");
        recyclerView = (RecyclerView) findViewById(AppResources.id.mRecyclerview);
        pinnedListView = (PinnedSectionListView) findViewById(AppResources.id.mPinnedlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
        // A missing organId becomes -1, which is sent as-is in both requests.
        this.organId = getIntent().getIntExtra("organId", -1);
        dataInteger = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        needDepartment = getIntent().getBooleanExtra("needDepartment", false);
        mHintView.showLoading();
        setActionBarTitle();

        loadProfessions();
    }


    public void loadProfessions() {
        FindValidOrganProfessionNewRequest request = new FindValidOrganProfessionNewRequest();
        request.method = "findValidOrganProfessionForMeetClinic";
        request.organId = organId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                mHintView.hideLoading();
                professions = (List<Profession>) serializable;
                // Takes the index of the first profession whose code equals the passed
                // professionCode. With no match, the index stays at its previous value.
                if (!TextUtils.isEmpty(professionCode)) {
                    for (Profession profession : professions) {
                        if (profession.getProfessionCode().equals(professionCode)) {
                            selectedIndex = professions.indexOf(profession);
                            break;
                        }
                    }
                }
                // An empty list still goes to showProfessions, which then skips the department
                // request.
                if (!CollectionUtils.isNotEmpty(professions)) {
                    ToastUtil.show("该机构暂未配置科室");
                }
                showProfessions(professions);
                // Index 0 is already at the top, so only later rows need to be scrolled to.
                if (selectedIndex > 0) {
                    pinnedListView.setSelectionFromTop(selectedIndex, 0);
                }

            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                // On failure the loading view is hidden and the list stays empty.
                mHintView.hideLoading();
            }
        });
    }

    public void loadDepartments(int professionId) {
        FindValidDepartmentOrganRequest request = new FindValidDepartmentOrganRequest();
        request.organId = organId;
        request.id = professionId;
        // Values above 2 become 0, so the default 4 sends bussType 0, while 1 or 2 pass through
        // unchanged.
        request.bussType = dataInteger > 2 ? 0 : dataInteger;
        final int seq = ++departmentRequestSeq;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // When a user taps profession A (seq 1) and then profession B (seq 2), A's late
                // reply has seq 1, which is not 2, so it is ignored. The list therefore shows only
                // B's departments.
                if (seq != departmentRequestSeq) {
                    return;
                }
                showDepartments(((DepartmentListResponse) serializable));
            }
        }, new RequestHelper.ObjectFailCallback() {
            // Failures are ignored, so the department list keeps whatever it showed before.
            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    protected void showProfessions(final List<Profession> professionList) {
        // The adapter reads its data from the professions field, but binding reads professionList.
        // When called from loadProfessions, both refer to the same list.
        professionAdapter = new MultiTypeListAdapter<Profession>(professions, AppResources.layout.ngr_consult_select_item_profession_1, AppResources.layout.ngr_consult_select_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int viewType) {
                ((TextView) ViewHolderHelper.get(convertView, AppResources.id.lblprofession)).setText(professionList.get(position).name);
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // The selected row gets view type 0 and every other row gets type 1, so the
                // selected row can use its own layout.
                if (position == selectedIndex)
                    return 0;
                else
                    return 1;
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                // Only position 0 is treated as a pinned header row.
                if (position == 0)
                    return true;
                return false;
            }
        };
        pinnedListView.setAdapter(professionAdapter);

        pinnedListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {

                selectedIndex = position;
                // Redrawing recomputes getItemViewType, which moves the highlight to the tapped
                // row.
                professionAdapter.notifyDataSetChanged();
                loadDepartments(professionList.get(position).id);
            }
        });
        if (CollectionUtils.isNotEmpty(professionList)) {
            // Loads departments for the initial selection, either the matched professionCode or
            // row 0.
            loadDepartments(professionList.get(selectedIndex).id);
        }
    }

    protected void showDepartments(List<Department> departments) {
        // A new adapter is built for each response, which replaces the previous department list
        // completely.
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(departments, AppResources.layout.ngr_consult_select_item_selectdepartment_profession) {

            @Override
            public ArrayList bindDataToView(VH holder, int position, Department item) {
                return bindDepartmentView(holder, position, item);
            }

            public ArrayList<Integer> bindDepartmentView(VH holder, int position, Department item) {
                ((TextView) holder.getView(AppResources.id.lblprofession)).setText(item.getName());
                return null;
            }
        };
        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View v, int position, Department item) {
                handleDepartmentClick(v, position, item);
            }

            public void handleDepartmentClick(View v, int position, Department item) {
                final Department department = item;
                onDepartmentSelected(department);
            }
        });

        recyclerView.setAdapter(departmentAdapter);
    }

    /**
     * The outcome depends on needDepartment, then on dataInteger. With needDepartment set, the
     * department is posted on the EventBus and this screen closes. Otherwise a dataInteger of 10
     * opens the consultation-center doctor picker, and any other value opens the department doctor
     * list.
     */
    public void onDepartmentSelected(Department department) {
        if (needDepartment) {
            EventBus.getDefault().post(department);
            finish();
        } else {
            if (dataInteger == 10) {
                // KEY_DATA_INTEGER is read again from the intent with the same default, so it
                // matches dataInteger. A missing meetClinicId is passed as -1.
                ARouter.getInstance().build("/consult/doctorselect")
                        .withBoolean("test", false)
                        .withInt("organId", organId)
                        .withSerializable("KEY_DATA_SERIALIZABLE", department)
                        .withInt("KEY_DATA_INTEGER", getIntent().getIntExtra("KEY_DATA_INTEGER", 4))
                        .withBoolean("mHideDateList", Boolean.valueOf(false))
                        .withInt("meetClinicId", Integer.valueOf(getIntent().getIntExtra("meetClinicId", -1)))
                        .withSerializable("searchFrom", ConsultationCenterSelectDoctorActivity.SearchFrom.CLINICONSULT)
                        .navigation(getActivity());
            } else {
                ARouter.getInstance().build("/select/doctorlistfordepart")
                        .withSerializable("KEY_DATA_SERIALIZABLE", department)
                        .withInt("KEY_DATA_INTEGER", Integer.valueOf(getIntent().getIntExtra("KEY_DATA_INTEGER", 4)))
                        .withBoolean("mHideDateList", Boolean.valueOf(false))
                        .navigation(getActivity());
            }
        }
    }

    /**
     * Sets a fixed title from the string resources. It is called after the hint view exists,
     * because it uses that view's action bar.
     */
    private void setActionBarTitle() {
        mHintView.getActionBar().setTitle(getResources().getString(AppResources.string.ngr_consult_select_selectdepartment));
    }


}
