/*
 * Shows a reply button for a text inquiry in progress and forwards its click to the host's
 * openChat().
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

/**
 * Options of a text inquiry in progress: reply in chat (hidden when hideButton is set). The host must be InquireDetailActivity.
 */
public class PerformingOptionsFragment extends SysFragment {
    /**
     * Read only in onCreateView, so it must be set before the view is created; setting it later
     * does not hide the button.
     */
    public boolean hideButton;
    private InquireDetailActivity inquireDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_options_performing, null);
        // This cast throws ClassCastException if the fragment sits in any other activity, and
        // onClick depends on the field it sets.
        inquireDetail = (InquireDetailActivity) getActivity();
        setRootView(view);
        setClickableItems(new int[]{R.id.btn_reply});
        if (hideButton) {
            findViewById(R.id.btn_reply).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_reply) {
            inquireDetail.openChat();
        }
    }
}
