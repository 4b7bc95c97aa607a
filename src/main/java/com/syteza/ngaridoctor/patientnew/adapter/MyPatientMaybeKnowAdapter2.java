/*
 * Renders a patient's business records and chooses which detail lines to show from busType.
 * bindDataToView casts each item to BussItem and passes it to fillBussItem. That method always
 * sets the title and request date, then lays out one of three variants. Types 10 and 11 show the
 * visit date and doctor, type 12 adds the hospital, and any other type shows only the condition
 * text. Fixed labels use the primary text color and values use the secondary color, combined
 * through colored-text pairs.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.support.v4.util.Pair;
import android.view.View;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.http.model.BussItem;
import com.syteza.ngaridoctor.patient.PatientResources;

import java.util.ArrayList;
import java.util.List;

public class MyPatientMaybeKnowAdapter2 extends BaseRecyclerViewAdapter {
    public MyPatientMaybeKnowAdapter2(List dataList, int layoutId) {
        super(dataList, layoutId);
    }

    public ArrayList<Integer> fillBussItem(VH holder, final int position, final BussItem item) {
        // Both colors are read from the row view's resources on each bind. They are used only by
        // the two detail branches.
        int color333 = holder.itemView.getResources().getColor(PatientResources.Color2.ngr_textColorPrimary);
        int color666 = holder.itemView.getResources().getColor(PatientResources.Color2.ngr_textColorSecondary);
        holder.setText(PatientResources.IdRes2.tv_title, item.busName);
        holder.setText(PatientResources.IdRes2.tv_date, item.requestDate);
        // Every branch sets the visibility of all four optional views. This keeps a recycled row
        // from carrying lines over from a previous busType.
        if (item.busType == 10 || item.busType == 11) {
            holder.setVisibility(PatientResources.IdRes2.tv_content, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.tv_doctorName, View.VISIBLE);
            holder.setVisibility(PatientResources.IdRes2.tv_hospital, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.tv_visitDate, View.VISIBLE);
            Pair iVisitDate1 = new Pair("就诊日期 : ", color333);
            Pair iVisitDate2 = new Pair(item.workDate, color666);
            // Each Pair is a text piece with its color, shown in order inside one TextView. Here
            // the label "就诊日期 : " (visit date) in the primary color is followed by workDate in the
            // secondary color.
            holder.setColoredText(PatientResources.IdRes2.tv_visitDate, new Pair[]{iVisitDate1, iVisitDate2});
            Pair iDoctorName1 = new Pair("就诊医生 : ", color333);
            Pair iDoctorName2 = new Pair(item.docName, color666);
            holder.setColoredText(PatientResources.IdRes2.tv_doctorName, new Pair[]{iDoctorName1, iDoctorName2});
        } else if (item.busType == 12) {
            holder.setVisibility(PatientResources.IdRes2.tv_content, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.tv_doctorName, View.VISIBLE);
            holder.setVisibility(PatientResources.IdRes2.tv_hospital, View.VISIBLE);
            holder.setVisibility(PatientResources.IdRes2.tv_visitDate, View.VISIBLE);

            // A null workDate becomes an empty string, so the line shows only the visit-date
            // label.
            String workDate = item.workDate == null ? "" : item.workDate;
            Pair iVisitDate1 = new Pair("就诊日期 : ", color333);
            Pair iVisitDate2 = new Pair(workDate, color666);
            holder.setColoredText(PatientResources.IdRes2.tv_visitDate, new Pair[]{iVisitDate1, iVisitDate2});
            Pair iHospital1 = new Pair("就诊医院 : ", color333);
            // Type 12 is the only branch that fills the hospital line, pairing the label "就诊医院 : "
            // with organName.
            Pair iHospital2 = new Pair(item.organName, color666);
            holder.setColoredText(PatientResources.IdRes2.tv_hospital, new Pair[]{iHospital1, iHospital2});
            Pair iDoctorName1 = new Pair("就诊医生 : ", color333);
            Pair iDoctorName2 = new Pair(item.docName, color666);
            holder.setColoredText(PatientResources.IdRes2.tv_doctorName, new Pair[]{iDoctorName1, iDoctorName2});
        } else {
            holder.setVisibility(PatientResources.IdRes2.tv_content, View.VISIBLE);
            holder.setVisibility(PatientResources.IdRes2.tv_doctorName, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.tv_hospital, View.GONE);
            holder.setVisibility(PatientResources.IdRes2.tv_visitDate, View.GONE);
            // Only this fallback branch shows patientCondition, and the three detail lines are
            // hidden.
            holder.setText(PatientResources.IdRes2.tv_content, item.patientCondition);
        }

        // Returns null rather than a list of view ids.
        return null;
    }

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return fillBussItem(holder, position, (BussItem) item);
    }
}
