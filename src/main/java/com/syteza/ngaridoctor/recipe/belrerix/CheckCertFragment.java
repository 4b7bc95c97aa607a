/*
 * Displays the certificate held by BelreRixActivity, with its subject common name and validity
 * dates, and routes button clicks to the activity's bindDevice and changePassword. The bind button
 * shows only when the environment code is neither 1 nor 2 and the hasBind argument is false. When
 * the certificate parses and preferences record no successful seal upload for this login, it
 * starts the activity's authenticate flow.
 */
package com.syteza.ngaridoctor.recipe.belrerix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragment;
import com.android.sys.utils.DateUtils;
import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.R;

import java.util.Date;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

public class CheckCertFragment extends SysFragment implements View.OnClickListener {
    /**
     * Packs the bound flag into the arguments under hasBind, the key bindViews reads back with a
     * default of false.
     */
    public static CheckCertFragment newInstance(Boolean bound) {
        Bundle args = new Bundle();
        args.putBoolean("hasBind", bound);
        CheckCertFragment fragment = new CheckCertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected TextView nameView;

    protected TextView startTimeView;

    protected TextView endTimeView;

    protected Button bindButton;

    protected TextView changePassView;
    private BelreRixActivity activity;
    private Certificate certificate;
    private boolean hasBind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ngr_recipe_fragment_check_belrerix, container, false);
        activity = (BelreRixActivity) getActivity();
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cert_bind) {
            activity.bindDevice();
        } else if (v.getId() == R.id.tv_cert_change_pass) {
            activity.changePassword();
        }
    }


    private void bindViews(View view) {

        nameView = (TextView) view.findViewById(R.id.tv_cert_name);
        startTimeView = (TextView) view.findViewById(R.id.tv_cert_start_time);
        endTimeView = (TextView) view.findViewById(R.id.tv_cert_end_time);
        bindButton = (Button) view.findViewById(R.id.btn_cert_bind);
        bindButton.setOnClickListener(this);
        changePassView = (TextView) view.findViewById(R.id.tv_cert_change_pass);
        changePassView.setOnClickListener(this);

        if (Config.envCode == 1 || Config.envCode == 2) {
            bindButton.setVisibility(View.GONE);
        } else {
            // The argument is read only outside environments 1 and 2; there hasBind keeps its
            // default false, and it drives only this visibility choice.
            hasBind = getArguments().getBoolean("hasBind", false);
            if (hasBind) {
                bindButton.setVisibility(View.GONE);
            } else {
                bindButton.setVisibility(View.VISIBLE);
            }
        }

        // certData stays null until the activity has downloaded or matched a certificate; in that
        // case the text fields stay blank and authenticate is not started.
        byte[] data = activity.getCertData();
        if (data != null) {
            try {
                certificate = new Certificate(data);
                String name = certificate.getSubjectCN();
                nameView.setText(name);

                Date end = certificate.getValidityEnd();
                endTimeView.setText(DateUtils.format(end));

                Date start = certificate.getValidityStart();
                startTimeView.setText(DateUtils.format(start));

                // UPLOAD_IMAGE is written by the activity's uploadSeal, true on success and false
                // on failure. Authentication and seal upload therefore repeat every time this view
                // is built until one upload succeeds.
                if (!PrefsWriter.getBoolean("CERT", "UPLOAD_IMAGE" + AppSession.doctor.loginId, false)) {
                    activity.authenticate();
                }
            } catch (PkiException e) {
                // A PkiException while parsing or reading the certificate skips the seal check and
                // only shows a long toast saying the certificate data is invalid.
                e.printStackTrace();
                Toast.makeText(getActivity(), "证书数据无效", Toast.LENGTH_LONG).show();
            }
        }
    }
}
