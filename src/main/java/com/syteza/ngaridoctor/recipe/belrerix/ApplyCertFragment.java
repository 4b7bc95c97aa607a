/*
 * Fills the screen with the signed-in doctor's name, mobile number and ID number from AppSession.
 * Clicks on the download button go to the hosting BelreRixActivity, whose downloadCert does the
 * actual fetch.
 */
package com.syteza.ngaridoctor.recipe.belrerix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.base.Doctor;

public class ApplyCertFragment extends SysFragment implements View.OnClickListener {

    protected TextView nameView;

    protected TextView phoneView;

    protected TextView idView;

    protected Button downloadButton;

    protected View rootView;

    private BelreRixActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_recipe_fragment_apply_belrerix, container,
                false);
        // The cast requires the host to be BelreRixActivity, or a ClassCastException is thrown
        // here; onClick uses this reference to start the download.
        activity = (BelreRixActivity) getActivity();
        bindViews(rootView);
        return rootView;
    }


    private void bindViews(View rootView) {
        nameView = (TextView) rootView.findViewById(R.id.tv_apply_name);
        phoneView = (TextView) rootView.findViewById(R.id.tv_apply_phone);
        idView = (TextView) rootView.findViewById(R.id.tv_apply_id);

        downloadButton = (Button) rootView.findViewById(R.id.btn_apply_download);
        downloadButton.setOnClickListener(this);

        // The doctor is read straight from AppSession, so a doctor must already be in session when
        // this view is built.
        Doctor doctor = AppSession.doctor;
        this.nameView.setText(doctor.getName());
        this.phoneView.setText(doctor.getMobile());
        this.idView.setText(doctor.idNumber);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_apply_download) {
            activity.downloadCert();
        }
    }

}
