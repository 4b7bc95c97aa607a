/*
 * Shows one doctor team's QR card. The Groups record arrives as the "group" extra, and its member
 * doctor goes to a full-screen QrCodeFragment with position 0, the same arguments the personal
 * card uses.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;

/**
 * QR card of one doctor team (the team's member doctor record).
 */
public class QRCodeSingleTeamActivity extends SysFragmentActivity {

    public static void start(Activity activity, GetLoginUserInfoResponse.Groups group) {
        // The group travels as a Serializable extra, so Groups must stay serializable.
        activity.startActivity(new Intent(activity, QRCodeSingleTeamActivity.class).putExtra("group", group));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored fragment is kept, so the group extra is read only on the
        // first launch.
        if (savedInstanceState == null) {
            GetLoginUserInfoResponse.Groups group = (GetLoginUserInfoResponse.Groups) getIntent().getSerializableExtra("group");
            Bundle args = new Bundle();
            args.putSerializable("doctor", group.getMemberDoctor());
            args.putInt("QrPosition", 0);
            QrCodeFragment fragment = new QrCodeFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
