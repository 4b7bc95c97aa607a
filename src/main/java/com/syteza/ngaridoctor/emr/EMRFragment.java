/*
 * Keeps one list of rows that initView gives to the RecyclerView adapter, and that a tap passes,
 * with the tapped position, to the detail screen. loadData posts a document query for a patient
 * and a type code. On success, showDocs clears and refills that same list and refreshes the
 * adapter if it already exists; on failure, only a toast appears. The nested request class names
 * the remote service and method, and declares the response as a list of DocIndex.
 */
package com.syteza.ngaridoctor.emr;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.sys.component.SysFragment;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.DateUtils;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.emr.data.EMRGeneralListAdapter;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.patient.PatientResources;

import eh.entity.cdr.DocIndex;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * One tab of the medical record: the patient's documents of one type, newest first, with the
 * date shown on the first document of each day. Tapping a document opens it in EMRDetailActivity.
 */
public class EMRFragment extends SysFragment {

    /**
     * One row of the list: the document, its creation time and whether the row starts a day.
     */
    public static class Content implements Serializable {
        public DocIndex docIndex;
        /**
         * Full date and time text from DateUtils.DATE_TIME, shown on the row itself.
         */
        public String createDate;
        /**
         * True when this row's day text differs from the previous row's, so the first row is
         * always true.
         */
        public boolean showDate;
    }

    /**
     * Only stored here; loadData takes the type code as its own argument.
     */
    private int typeIndex;
    private ArrayList<Content> contents = new ArrayList<>();
    private EMRGeneralListAdapter<Content> adapter;

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    @Override
    public int getLayoutResource() {
        return PatientResources.LayoutRes.ngr_patient_fragment_emr;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) rootView.findViewById(PatientResources.IdRes2.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EMRGeneralListAdapter<>(contents, PatientResources.LayoutRes.ngr_patient_item_emr_general);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {
            @Override
            public void onItemClick(View view, int position, Content item) {
                // The whole list goes with the tapped index, so the pager can page across every
                // row of this tab.
                EMRDetailActivity.start(getActivity(), contents, position);
            }
        });
        list.setAdapter(adapter);
    }

    /**
     * Loads the documents of this tab's type (again after an upload); docType is the type code.
     */
    public void loadData(String mpiId, String docType) {
        DocIndexListRequest request = new DocIndexListRequest();
        request.mpiId = mpiId;
        request.docType = docType;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<DocIndex>>() {
            @Override
            public void onSuccess(ArrayList<DocIndex> result) {
                showDocs(result);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // A failure shows only the server message and leaves the current rows as they
                // were.
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showDocs(ArrayList<DocIndex> docs) {
        // Cleared rather than replaced, because the adapter and later detail launches use this
        // same list object. A null result leaves the list empty.
        contents.clear();
        String lastDay = null;
        if (docs != null) {
            for (DocIndex doc : docs) {
                Content content = new Content();
                content.docIndex = doc;
                content.createDate = DateUtils.format(doc.getCreateDate(), DateUtils.DATE_TIME);
                String day = DateUtils.format(doc.getCreateDate(), DateUtils.DATE);
                // Only neighbouring rows are compared. Days A, A, B give true, false, true, but A,
                // B, A gives true for all three.
                content.showDate = !day.equals(lastDay);
                lastDay = day;
                contents.add(content);
            }
        }
        // The adapter is null when data arrives before initView; the rows are still kept in
        // contents.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The list lives in the retained fragment itself, so nothing is written apart.
     */
    public void saveState() {
    }

    /**
     * Jackson writes the two fields in this order.
     */
    @JsonPropertyOrder({"mpiId", "docType"})
    public static class DocIndexListRequest implements BaseRequest {
        public String mpiId;
        public String docType;

        @Override
        public Type getResponseClass() {
            // The anonymous TypeReference subclass keeps the generic element type, which a plain
            // ArrayList class would lose.
            return new TypeReference<ArrayList<DocIndex>>() {
            }.getType();
        }

        @Override
        public String getServiceId() {
            return "ecdr.otherdocService";
        }

        @Override
        public String getMethod() {
            return "findDocIndexs";
        }

        @Override
        public String getUrl() {
            return null;
        }
    }
}
