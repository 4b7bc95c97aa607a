package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.bus.AppointRecord;

/**
 * One appointment record: patient, doctor and department, time and status; the transfer hint shows
 * when the record came from a transfer. A record still waiting for its visit (status 0) can be
 * cancelled with a reason (/appoint/cancelreason, by the record id and its telClinicFlag).
 */
public class AppointDetailFragment extends SysFragment {

    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.ngr_appoint_fragment_appointdetail, container, false);
        return root;
    }

    public void bindRecord(AppointRecordResponse response, int transferVisibility) {
        if (root == null) {
            return;
        }
        final AppointRecord record = response.appointRecord;
        ((TextView) root.findViewById(R.id.tv_patient)).setText(record.getPatientName());
        ((TextView) root.findViewById(R.id.tv_doctor)).setText(
                (response.doctor == null ? "" : response.doctor.getName() + "  ") + record.appointDepartName);
        ((TextView) root.findViewById(R.id.tv_time)).setText(record.getStartTime());
        ((TextView) root.findViewById(R.id.tv_status)).setText(record.getAppointStatusText());
        root.findViewById(R.id.tv_transfer).setVisibility(transferVisibility);
        View cancel = root.findViewById(R.id.btn_cancel);
        cancel.setVisibility(record.appointStatus == 0 ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/appoint/cancelreason").withInt("KEY_DATA_INTEGER", record.getAppointRecordId())
                        .withInt("telClinicFlag", record.getTelClinicFlag()).navigation(getActivity());
            }
        });
    }
}
