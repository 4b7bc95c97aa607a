/*
 * Shows accept and ignore buttons for a pending phone inquiry and passes each click to the host:
 * accept to agreeConsult(), ignore to ignoreConsult().
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

/**
 * Options of a pending phone inquiry: accept it, or ignore it. The host must be InquireDetailActivity.
 */
public class PhonePendFragment extends SysFragment {
    private InquireDetailActivity inquireDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_options_pend, null);
        // The host is cast once here. Attaching this fragment to another activity throws
        // ClassCastException, and onClick relies on this field being set.
        inquireDetail = (InquireDetailActivity) getActivity();
        setRootView(view);
        setClickableItems(new int[]{R.id.btn_accept, R.id.btn_ignore});
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_accept) {
            inquireDetail.agreeConsult();
        } else if (id == R.id.btn_ignore) {
            inquireDetail.ignoreConsult();
        }
    }
}
