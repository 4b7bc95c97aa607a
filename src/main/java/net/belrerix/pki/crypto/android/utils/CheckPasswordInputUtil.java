/*
 * Asks the user for a password on the main thread and hands it back to a caller that blocks until
 * then. Each getPassword overload posts creation of a CheckPasswordDialog to the main looper and
 * passes it the shared lockObj. It then waits on lockObj for up to 60 seconds and reads the
 * password from whatever dialog the field holds at that point. It must be called off the main
 * thread, because waiting there keeps the posted dialog from showing until the wait times out.
 */
package net.belrerix.pki.crypto.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.crypto.android.dialog.CheckPasswordDialog;
import net.belrerix.pki.crypto.android.netcacrypto.R;

/**
 * 密码确认对话框的辅助类
 */

public class CheckPasswordInputUtil {
    private Object lockObj=new Object();
    private Certificate certificate;
    private Context service;
    private GeneralDevice generalDevice;
    /**
     * Written by the main-thread runnable and read by the waiting thread; volatile makes that
     * write visible to the reader.
     */
    private volatile CheckPasswordDialog checkPasswordDialog;
    public CheckPasswordInputUtil(Context service, Certificate certificate, GeneralDevice generalDevice){
        this.certificate=certificate;
        this.service=service;
        this.generalDevice=generalDevice;
    }
    public String getPassword(){
        // This default tip is kept when there is no certificate or when building the
        // certificate-specific tip throws.
        String tips= service.getResources().getString(R.string.belrerix_dialog_set_password);
        try {
            if(certificate!=null){
                tips=String.format(service.getResources().getString(R.string.interface_input_key_password),certificate.getAttribute(16));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String t=tips;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkPasswordDialog=new CheckPasswordDialog(generalDevice,service, t,lockObj);
                checkPasswordDialog.show();
            }
        });
        synchronized (lockObj) {
            try {
                // Ends when lockObj is notified or after 60000 ms; in both cases the code below
                // reads the dialog.
                lockObj.wait(1000 * 60);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return null;
            }
        }
        CheckPasswordDialog dialog = checkPasswordDialog;
        if (dialog == null) {
            // The dialog had not been created yet when the wait ended, so there is no password.
            return null;
        }
        return dialog.getPwdString();
    }

    /**
     * Same flow as the no-argument overload, but the caller's tip is shown unchanged.
     */
    public String getPassword(final String uiTips) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkPasswordDialog=new CheckPasswordDialog(generalDevice,service, uiTips,lockObj);
                checkPasswordDialog.show();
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
        CheckPasswordDialog dialog = checkPasswordDialog;
        if (dialog == null) {
            return null;
        }
        return dialog.getPwdString();
    }
}
