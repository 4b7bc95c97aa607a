/*
 * Shows a VerifyUserpwdUI on the main thread and blocks the calling thread until it returns a
 * password. getPassword posts creation of the UI with the shared lockObj and waits on that lock
 * for up to 60 seconds. It then reads the password from the UI held in the field. It must run off
 * the main thread, or the posted UI cannot appear before the wait times out.
 */
package net.belrerix.pki.crypto.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.crypto.android.dialog.VerifyUserpwdUI;
import net.belrerix.pki.crypto.android.netcacrypto.R;

/**
 * 对话框的辅助类
 */

public class PasswordInputUtil {
    private Object lockObj=new Object();
    private Certificate certificate;
    private Context context;
    private GeneralDevice generalDevice;
    private volatile VerifyUserpwdUI verifyUserpwdUI;
    public PasswordInputUtil(Context context, Certificate certificate, GeneralDevice generalDevice){
        this.certificate=certificate;
        this.context=context;
        this.generalDevice=generalDevice;
    }
    public String getPassword(){
        // Default tip, replaced by a certificate-specific one when a certificate is present and
        // formatting succeeds.
        String tips=context.getResources().getString(R.string.interface_input_password);
        try {
            if(certificate!=null){
                tips=String.format(context.getResources().getString(R.string.interface_input_key_password),certificate.getAttribute(16));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String t=tips;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                verifyUserpwdUI=new VerifyUserpwdUI(generalDevice,context, t,lockObj);
                verifyUserpwdUI.show();
            }
        });
        synchronized (lockObj) {
            try {
                lockObj.wait(1000 * 60);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return null;
            }
        }
        VerifyUserpwdUI ui = verifyUserpwdUI;
        if (ui == null) {
            // The UI had not been created when the wait ended, so there is no password.
            return null;
        }
        return ui.getPwdString();
    }
}
