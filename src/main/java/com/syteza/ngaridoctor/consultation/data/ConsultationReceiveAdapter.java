/*
 * Binds the consultation requests other doctors have sent to this doctor, using the same two-kind
 * scheme as the sent-request list. Placeholder rows with a null request stay blank, and real rows
 * show patient, diagnosis, time, the receiving doctor's own execution status and who made the
 * request. getItemViewType and bindView both index the shared params list. Each
 * ConsultationReceiveAdapterParam wraps a Param1 record holding one patient, one MeetClinic and
 * this doctor's single MeetClinicResult.
 */
package com.syteza.ngaridoctor.consultation.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseMultiTypeAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.http.response_legency.FindMeetClinicResultResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import eh.entity.bus.MeetClinic;
import eh.entity.bus.MeetClinicResult;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 接收会诊Adapter
 */
public class ConsultationReceiveAdapter extends BaseMultiTypeAdapter<ConsultationReceiveAdapter.ConsultationReceiveAdapterParam> {
    /**
     * Same list object given to the base adapter; type lookup and binding index into it, so its
     * size and order must match what the base adapter shows.
     */
    private List<ConsultationReceiveAdapterParam> params = null;
    private Context context = null;

    public ConsultationReceiveAdapter(List<ConsultationReceiveAdapterParam> list, int[] ids, Context context) {
        super(list, ids);
        this.params = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        ConsultationReceiveAdapter.ConsultationReceiveAdapterParam cs = null;
        // A null or empty list yields the real-row type 1, not the placeholder type.
        if(params==null ||params.size() == 0){
            return 1;
        }
        cs = params.get(position);
        // A param with no request is a placeholder; case 0 in bindView leaves its row untouched.
        if (cs.request == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean isEmptyViewType(int position) {
        // Only position 0 is reported as the empty-view slot.
        return position == 0;
    }

    @Override
    public ArrayList<Integer> bindView(int position, View convertView,
                                ViewGroup parent, int type) {
        ConsultationReceiveAdapter.ConsultationReceiveAdapterParam cs = null;
        cs = params.get(position);
        switch (type) {
            case 0:
                break;
            case 1:
                // Case 1 needs request, patient, meetClinic and meetClinicResult to be non-null;
                // only the avatar and age steps catch exceptions.
                Patient patient = cs.request.patient;
                MeetClinic meetClinic = cs.request.meetClinic;
                MeetClinicResult meetClinicResult = cs.request.meetClinicResult;

                ImageView img = (ImageView) ViewHolder.get(convertView, R.id.imgPatient);
                TextView name = (TextView) ViewHolder.get(convertView, R.id.tv_patient_name);
                TextView age = (TextView) ViewHolder.get(convertView, R.id.tv_age);
                TextView desc = (TextView) ViewHolder.get(convertView, R.id.tv_describe);
                TextView time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
                TextView clinicStatus = (TextView) ViewHolder.get(convertView, R.id.tv_clinicStatus);
                TextView sex = (TextView) ViewHolder.get(convertView, R.id.tv_sex);
                TextView doctor = (TextView) ViewHolder.get(convertView, R.id.tv_doctor);
                TextView type_tv = (TextView) ViewHolder.get(convertView, R.id.tv_type);
                TextView group = (TextView) ViewHolder.get(convertView, R.id.tv_group);
                // Modes 1, 2 and 3 choose one of three labels; other values keep whatever text the
                // label already has.
                if (meetClinic.requestMode == 1) {
                    type_tv.setText(context.getString(R.string.ngr_consult_roll_call_consultation));
                } else if (meetClinic.requestMode == 2) {
                    type_tv.setText(context.getString(R.string.ngr_consult_consulation_center));
                } else if (meetClinic.requestMode == 3) {
                    type_tv.setText(context.getString(R.string.ngr_consult_remote_rounds));
                }
                // Avatar failure is only logged so the remaining views still bind.
                try {
                    PatientAvatarLoader.loadPatientAvatar(context, patient, img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                name.setText(AppUtils.truncate(patient.getPatientName(), 4));
                // The birthday must be in yyyy-MM-dd form. If parsing fails, the age view is
                // cleared.
                try {
                    Date birth = new SimpleDateFormat("yyyy-MM-dd").parse(patient.getBirthday());
                    String ageText = DateUtils.getAgeText(birth);
                    age.setText(ageText);
                } catch (Exception e) {
                    age.setText("");
                    e.printStackTrace();
                }
                // Only "1" maps to 男; any other value, including null, maps to 女.
                if ("1".equals(patient.getPatientSex())) {
                    sex.setText("男");
                } else {
                    sex.setText("女");
                }
                desc.setText(meetClinic.getDiagianName());
                // 超过三行时截断并追加省略号
                if (desc.getLineCount() > 3) {
                    // The third line's end offset minus one is kept, so the last character of that
                    // line is dropped before "..."; an end of 45 keeps characters 0–43.
                    int showEndIndex = desc.getLayout().getLineEnd(2);
                    desc.setText(desc.getText().subSequence(0, showEndIndex - 1) + "...");
                }
                time.setText(meetClinic.getRequestTime() == null ? "" : DateUtils.format(meetClinic.getRequestTime(), "yyyy-MM-dd HH:mm"));
                String Refunded = context.getResources().getString(R.string.ngr_consult_refunded);
                String RefundFailure = context.getResources().getString(R.string.ngr_consult_refund_failure);
                // Status comes from this doctor's execution record, not the whole consultation;
                // the refunded text wins when both refund strings are present.
                if (meetClinicResult.exeStatusText.contains(Refunded)) {
                    clinicStatus.setText(Refunded);
                } else if (meetClinicResult.exeStatusText.contains(RefundFailure)) {
                    clinicStatus.setText(RefundFailure);
                } else {
                    clinicStatus.setText(meetClinicResult.exeStatusText);
                }
                // Shows who asked, e.g. doctor, department and organ joined by single spaces; a
                // null part appears as "null".
                doctor.setText(meetClinic.requestDoctorText + " " + meetClinic.requestDepartText + " " + meetClinic.requestOrganText);
                // The team badge follows only this doctor's own result.
                if (cs.request.meetClinicResult.teamDoctor) {
                    group.setVisibility(View.VISIBLE);
                } else {
                    group.setVisibility(View.GONE);
                }
                break;
        }

        // Returns no child view ids for the row.
        return null;
    }

    /**
     * Serializable holder pairing one received-request record with a status string that this
     * adapter never reads.
     */
    public static class ConsultationReceiveAdapterParam implements Serializable {
        private static final long serialVersionUID = 3671408728949639321L;

        public ConsultationReceiveAdapterParam(FindMeetClinicResultResponse.Param1 request, String status) {
            this.request = request;
            this.status = status;
        }

        public FindMeetClinicResultResponse.Param1 request;
        public String status;
    }
}
