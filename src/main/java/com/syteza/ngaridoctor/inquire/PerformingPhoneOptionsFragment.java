package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

/**
 * Options of a phone inquiry in progress: call the patient, or end the inquiry. The host must be InquireDetailActivity.
 */
public class PerformingPhoneOptionsFragment extends SysFragment {
    private InquireDetailActivity inquireDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_options_phone, null);
        inquireDetail = (InquireDetailActivity) getActivity();
        setRootView(view);
        setClickableItems(new int[]{R.id.btn_call, R.id.btn_finish});
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_call) {
            // As the call icon that this screen hides: the call dialog, with the call-state listener.
            inquireDetail.wantCallPatient = true;
            inquireDetail.showCallDialog();
        } else if (id == R.id.btn_finish) {
            inquireDetail.startCallFlow();
        }
    }
}
