/*
 * Shows the logged-in doctor's QR card by hosting a QrCodeFragment as the whole screen, giving it
 * the session's doctor record under "doctor" and position 0 under "QrPosition".
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;

/**
 * The logged-in doctor's QR card.
 */
public class AllQrCodeActivity extends SysFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AllQrCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("doctor", AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor());
            args.putInt("QrPosition", 0);
            QrCodeFragment fragment = new QrCodeFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
