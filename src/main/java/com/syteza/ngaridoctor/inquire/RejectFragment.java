/*
 * Shows the consult's cancel cause, read from the host's model when the view is created.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;

import eh.entity.bus.ConsultModel;

/**
 * Shows why a refused or cancelled inquiry ended. The host must be InquireDetailActivity.
 */
public class RejectFragment extends SysFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_reject, null);
        ConsultModel model = ((InquireDetailActivity) getActivity()).getConsultModel();
        // With a null model or a null cause, the reason text keeps its layout default; the consult
        // inside the model is expected to exist.
        if (model != null && model.getConsult().getCancelCause() != null) {
            ((TextView) view.findViewById(R.id.tv_reason)).setText(model.getConsult().getCancelCause());
        }
        return view;
    }
}
