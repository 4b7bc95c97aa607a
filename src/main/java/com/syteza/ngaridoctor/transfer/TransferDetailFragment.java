/*
 * Loads one transfer and shows it in a scroll view. loadTransfer sends a TransferDetailAction for
 * the session doctor and parses a 200 answer into model. If the view already exists it fills it,
 * then tells the OnLoadedListener. If the answer comes before onCreateView, the view is filled
 * there instead. A failed load leaves the page and model unchanged.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.utils.JsonUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.TransferDetailAction;
import com.syteza.ngaridoctor.nnzhys.R;

import org.json.JSONObject;

import eh.entity.bus.Transfer;

/**
 * One transfer as getTransferDetail answers it: patient, status, requesting and target doctor,
 * times, diagnosis, condition, and once accepted the visit and its receiving doctor. The host is
 * told through OnLoadedListener when it arrives.
 */
public class TransferDetailFragment extends SysFragment {

    public interface OnLoadedListener {
        void onTransferLoaded(TransferDetailModel model);
    }

    /**
     * Null until onCreateView, so show is only called once it exists.
     */
    private View root;
    /**
     * The last successfully loaded transfer; null before the first one.
     */
    private TransferDetailModel model;
    private OnLoadedListener onLoadedListener;

    public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
        this.onLoadedListener = onLoadedListener;
    }

    public TransferDetailModel getModel() {
        return model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.ngr_appoint_fragment_transferdetail, container, false);
        // Covers an answer that arrived before the view was created.
        if (model != null) {
            show();
        }
        return root;
    }

    /**
     * Loads the transfer for the session doctor and shows it; a failure leaves the page as it was.
     */
    public void loadTransfer(Integer transferId) {
        // Uses the hosting activity and the session doctor's id.
        TransferDetailAction action = new TransferDetailAction(getActivity(), transferId, AppSession.doctor.doctorId);
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    // A non-200 answer or a parse error returns before the model changes or the
                    // listener is called, so the buttons keep their state.
                    if (result.getInt("code") != 200) {
                        return;
                    }
                    model = JsonUtils.fromJson(result.getJSONObject("body").toString(), TransferDetailModel.class);
                } catch (Exception e) {
                    return;
                }
                // The model is kept even without a view; onCreateView shows it later.
                if (root != null) {
                    show();
                }
                // Called after every successful load, reloads included, so the host can update its
                // buttons each time.
                if (onLoadedListener != null) {
                    onLoadedListener.onTransferLoaded(model);
                }
            }
        });
        action.send();
    }

    /**
     * The sliding panel closed over the page: back to its top.
     */
    public void onPanelCollapsed() {
        // Does nothing before the view exists.
        if (root != null) {
            ((ScrollView) root.findViewById(R.id.scrollview)).scrollTo(0, 0);
        }
    }

    private void show() {
        // The model must carry a transfer, because its fields are read without a null check.
        Transfer transfer = model.transfer;
        setText(R.id.tv_patient, model.patient == null ? "" : model.patient.getPatientName());
        // The server's showStatusText wins; the plain status text is used only when it is null.
        setText(R.id.tv_status, transfer.showStatusText != null ? transfer.showStatusText : transfer.getTransferStatusText());
        setText(R.id.tv_request, transfer.getRequestOrganText() + " " + transfer.getRequestDepartText() + " " + transfer.getRequestDoctorText());
        setText(R.id.tv_target, transfer.getTargetOrganText() + " " + transfer.getTargetDepartText() + " " + transfer.getTargetDoctorText());
        setText(R.id.tv_time, transfer.getRequestTime());
        setText(R.id.tv_diagnosis, transfer.getDiagianName());
        setText(R.id.tv_condition, transfer.getPatientCondition());
        // A set confirm time shows with its address, or with nothing after it when the address is
        // null; a null time shows as empty.
        setText(R.id.tv_confirm, transfer.getConfirmClinicTime() == null ? ""
                : transfer.getConfirmClinicTime() + " " + (transfer.getConfirmClinicAddr() == null ? "" : transfer.getConfirmClinicAddr()));
        setText(R.id.tv_confirm_doctor, transfer.getConfirmDoctorText());
    }

    /**
     * Null, or text that is exactly "null" after trimming, shows as empty.
     */
    private void setText(int id, String text) {
        ((TextView) root.findViewById(id)).setText(text == null || "null".equals(text.trim()) ? "" : text);
    }
}
