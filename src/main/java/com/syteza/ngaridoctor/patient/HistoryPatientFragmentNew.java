/*
 * Lists the session doctor's history patients as one item per server record, with no expansion
 * into separate rows. It sends the same FindHistoryPatientsForDoctor query as
 * HistoryPatientFragment. It returns the parsed records unchanged and gives them to
 * AddPaitentOutAdapter together with the activity and two layout ids. No item click listener is
 * attached in this class.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindHistoryPatientsForDoctor;
import com.syteza.ngaridoctor.patient.data.AddPaitentOutAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryPatientFragmentNew extends SysListFragment<FindConcernPatientItem> {

    /**
     * Query for one page: the session's doctor id, with the paging value i stored as the start
     * field.
     */
    @Override
    protected BaseRequest createRequest(int i) {
        FindHistoryPatientsForDoctor findHistoryPatientsForDoctor = new FindHistoryPatientsForDoctor();
        findHistoryPatientsForDoctor.doctorId = AppSession.doctorId;
        findHistoryPatientsForDoctor.start = i;
        return findHistoryPatientsForDoctor;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the background colour is set here, with no side padding; the first page is
        // requested once super has set up refreshHandler.
        refreshHandler.getRecyclerView().setBackgroundColor(getResources().getColor(PatientResources.Color2.ngr_windowBackground));
        loadNextPage();
    }

    @Override
    public List<FindConcernPatientItem> parseList2(Object o) {
        // The response is cast unchecked, and null becomes an empty list; the records are
        // otherwise returned as received.
        ArrayList<FindConcernPatientItem> mModels = (ArrayList<FindConcernPatientItem>) o;
        if (mModels == null) {
            mModels = new ArrayList<>();
        }
        return mModels;
    }

    @Override
    public BaseRecyclerViewAdapter<FindConcernPatientItem> createAdapter(List<FindConcernPatientItem> list) {
        // Two layout ids, passed to AddPaitentOutAdapter in this order along with the activity.
        ArrayList<Integer> res = new ArrayList<>();
        res.add(PatientResources.LayoutRes.ngr_patient_item_follow_patientdetail_layout);
        res.add(PatientResources.LayoutRes.ngr_patient_recycleview);
        AddPaitentOutAdapter adapter = new AddPaitentOutAdapter(getActivity(), list, res);
        Class curClass = this.getClass();
        // The comparison is on the exact class, so subclasses get no header; the header is a
        // TextView with fixed text, space_10 top padding and the window background colour.
        if (curClass == HistoryPatientFragmentNew.class) {
            TextView headerView = new TextView(getActivity());
            headerView.setText("以下患者与您有业务往来");
            headerView.setPadding(0, AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_10), 0, 0);
            headerView.setBackgroundColor(getResources().getColor(PatientResources.Color2.ngr_windowBackground));
            adapter.addHeader(headerView);//添加头部
            adapter.getHeaderView(1);
        }
        return adapter;
    }

    @Override
    public void bindHintView(HintViewFramelayout hint) {
        hint.setRetryListener((View.OnClickListener) null);
    }


    /**
     * The list has no dividers, supports swipe refresh and loads further pages.
     */
    @Override
    public boolean isDividerEnabled() {

        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean isPageable() {
        return true;
    }


}
