/*
 * Binds one flat list that mixes section titles and received records, told apart only by whether
 * request is null. getItemViewType classifies each position, and bindItemView fills a title from
 * the row's status or a record from its appointment. The adapter keeps its own reference to the
 * list next to the base class's copy, and setRecords swaps both together so positions agree.
 */
package com.syteza.ngaridoctor.remoteclinic.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.MultiTypeAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.syteza.ngaridoctor.http.model.AppointRecordCR;
import com.syteza.ngaridoctor.http.response.FindReceiveClinicRecordResponse;
import com.syteza.ngaridoctor.remoteclinic.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * History of received remote clinics: rows without a request are pinned section titles (type 0),
 * the others are records (type 1).
 */
public class CloudClinicHistoryReceiveRecordAdapter extends MultiTypeAdapter<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> {
    private List<ClouldClinicHistoryReceiveRecordParam> records;
    private Context context;

    public CloudClinicHistoryReceiveRecordAdapter(List<ClouldClinicHistoryReceiveRecordParam> records, int[] types, Context context) {
        super(records, types);
        this.records = records;
        this.context = context;
    }

    public List<ClouldClinicHistoryReceiveRecordParam> getRecords() {
        return records;
    }

    /**
     * Both references must change together, or getItemViewType and bindItemView would index a list
     * other than the one the base class counts.
     */
    public void setRecords(List<ClouldClinicHistoryReceiveRecordParam> records) {
        this.records = records;
        setDataList(records);
    }

    @Override
    public ArrayList<Integer> bindItemView(int position, View itemView, ViewGroup parent, int type) {
        ClouldClinicHistoryReceiveRecordParam param = records.get(position);
        if (type == 0) {
            TextView title = (TextView) ViewHolder.get(itemView, R.id.tv_title);
            // Only the exact string "completed" gives the completed heading; "unfinished", any
            // other value and null all give the unfinished one.
            title.setText(context.getString("completed".equals(param.status)
                    ? R.string.ngr_remoteclinic_cloudclinic_complete : R.string.ngr_remoteclinic_cloudclinic_unfinished));
            return null;
        }
        // Reached only for type 1, where request is already known to be non-null.
        AppointRecordCR record = param.request.appointrecord;
        ((TextView) ViewHolder.get(itemView, R.id.tv_patient_info)).setText(record.getPatientName());
        ((TextView) ViewHolder.get(itemView, R.id.tv_target_doctor_info)).setText(record.getOppdoctorText());
        ((TextView) ViewHolder.get(itemView, R.id.tv_date)).setText(record.getStartTime());
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // For [title, record, record, title, record] the types are 0, 1, 1, 0, 1.
        return records.get(position).request == null ? 0 : 1;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    /**
     * One row: a received record (null for a title row) and its section, "unfinished" or "completed".
     */
    public static class ClouldClinicHistoryReceiveRecordParam implements Serializable {
        /**
         * Null makes this a title row.
         */
        public FindReceiveClinicRecordResponse.Param1 request;
        public String status;

        public ClouldClinicHistoryReceiveRecordParam(FindReceiveClinicRecordResponse.Param1 request, String status) {
            this.request = request;
            this.status = status;
        }
    }
}
