/*
 * Shows the transfers fetched from findTransferList for the signed-in doctor and opens a detail
 * page for the tapped row. The view is built once in onCreateView, and every onResume reloads.
 * Each load clears and refills patients and the adapter's strings together, so row position i
 * always maps to patients entry i. Subclasses override listType, which feeds the request, and
 * detailPath, which sets where a tap navigates.
 */
package com.syteza.ngaridoctor.audit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.utils.JsonUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.TransferListAction;
import com.syteza.ngaridoctor.http.response.TransferListResponse;
import com.syteza.ngaridoctor.nnzhys.R;

import org.json.JSONObject;

import java.util.ArrayList;

import eh.entity.bus.Transfer;
import eh.entity.mpi.TransferPatient;

/**
 * The transfers waiting for this doctor's review (list type 5); a tap opens the review page.
 */
public class AuditPendingFragment extends SysFragment {

    /**
     * Parallel to the adapter's rows: entry i backs row i and supplies the transfer id when that
     * row is tapped.
     */
    private final ArrayList<TransferPatient> patients = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * The list type asked of findTransferList.
     */
    protected int listType() {
        return 5;
    }

    /**
     * The page a tap opens, with the transfer id.
     */
    protected String detailPath() {
        return "/audit/auditdetail";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_appoint_activity_simple_list, container, false);
        ListView list = (ListView) root.findViewById(R.id.lv_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes patients directly; this holds because load rebuilds both lists
                // from the same entries in the same order.
                ARouter.getInstance().build(detailPath())
                        .withInt("transferid", patients.get(position).transfer.getTransferId()).navigation(getActivity());
            }
        });
        return root;
    }

    /**
     * Loaded each time the page shows, so a transfer audited on its page has left the pending list.
     */
    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // Asks for this doctor's transfers of listType(), with the fixed 0 and empty arguments;
        // the answer arrives in processSuccess.
        TransferListAction action = new TransferListAction(getActivity(), AppSession.doctorId, listType(), 0, "");
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    // A non-200 code returns before anything is cleared, so the previous list
                    // stays on screen.
                    if (result.getInt("code") != 200) {
                        return;
                    }
                    TransferListResponse response = JsonUtils.fromJson(result.getJSONObject("body").toString(), TransferListResponse.class);
                    patients.clear();
                    adapter.clear();
                    // Unfinished transfers come before completed ones; either part may be null and
                    // is then skipped.
                    if (response.unfinished != null) {
                        patients.addAll(response.unfinished);
                    }
                    if (response.completed != null) {
                        patients.addAll(response.completed);
                    }
                } catch (Exception e) {
                    // Returning here also skips rebuilding the rows from patients.
                    return;
                }
                for (TransferPatient item : patients) {
                    Transfer transfer = item.transfer;
                    // Each row reads patient, two spaces, requester → target, two spaces, status;
                    // a missing patient gives an empty name, and showStatusText, when set, wins
                    // over the computed status text.
                    adapter.add((item.patient == null ? "" : item.patient.getPatientName()) + "  "
                            + transfer.getRequestDoctorText() + " → " + transfer.getTargetDoctorText() + "  "
                            + (transfer.showStatusText != null ? transfer.showStatusText : transfer.getTransferStatusText()));
                }
            }
        });
        action.send();
    }
}
