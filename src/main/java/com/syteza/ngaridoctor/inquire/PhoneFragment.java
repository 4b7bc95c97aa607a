/*
 * Fills the start and end dates of a phone inquiry from the host's consult model once, when the
 * view is created.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.utils.DateUtils;

import eh.entity.bus.ConsultModel;

/**
 * Shows when a finished phone inquiry started and ended. The host must be InquireDetailActivity.
 */
public class PhoneFragment extends SysFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_phone_finish, null);
        // A null model leaves both date texts as the layout defines them; the model's consult is
        // read without a further check.
        ConsultModel model = ((InquireDetailActivity) getActivity()).getConsultModel();
        if (model != null) {
            // Each date is written only when present; the start date goes through DateUtils.format
            // and the end date through DateUtils.formatDate.
            if (model.getConsult().getStartDate() != null) {
                ((TextView) view.findViewById(R.id.tv_startDate)).setText(DateUtils.format(model.getConsult().getStartDate()));
            }
            if (model.getConsult().getEndDate() != null) {
                ((TextView) view.findViewById(R.id.tv_endDate)).setText(DateUtils.formatDate(model.getConsult().getEndDate()));
            }
        }
        return view;
    }
}
