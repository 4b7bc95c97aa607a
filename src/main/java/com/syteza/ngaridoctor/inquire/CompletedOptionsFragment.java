/*
 * Shows four follow-up actions (appointment, examination, referral, prescription) and forwards
 * each click to the hosting InquireDetailActivity, which it must be attached to. Appointment and
 * referral first set the host's entryMode to 0 and 1 respectively, and the appointment entry is
 * hidden when AppKey.isZlys() is true.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.AppKey;

public class CompletedOptionsFragment extends SysFragment {
    private InquireDetailActivity inquireDetail;

    @Override
    protected void init(Object object) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ngr_inquire_fragment_options_completed, null);
        // Casts the host before initViews registers the clicks, so onClick can reach it.
        inquireDetail = (InquireDetailActivity) getActivity();
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llOrder) {
            inquireDetail.entryMode = 0;
            inquireDetail.openAppoint();
        } else if (id == R.id.llJiancha) {
            inquireDetail.openCheck();
        } else if (id == R.id.llTransfer) {
            inquireDetail.entryMode = 1;
            inquireDetail.openReferral();
        } else if (id == R.id.llChufang) {
            inquireDetail.openRecipe();
        }
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        setRootView(view);
        // Registers the four item ids so onClick receives their taps.
        setClickableItems(new int[]{R.id.llOrder, R.id.llJiancha, R.id.llTransfer, R.id.llChufang});
        // 屏蔽【去预约】功能
        if (AppKey.isZlys()) {
            findViewById(R.id.llOrder_view).setVisibility(View.GONE);
            findViewById(R.id.llOrder).setVisibility(View.GONE);
        }
    }

}
