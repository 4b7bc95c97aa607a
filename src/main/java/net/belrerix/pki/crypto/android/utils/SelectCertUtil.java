/*
 * Lets the user pick one certificate from a list through a dialog shown on the main thread.
 * Meanwhile the calling thread waits up to 60 seconds on lockObj for the choice.
 */
package net.belrerix.pki.crypto.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.crypto.android.dialog.SelectCertDialog;

/**
 * 选择证书的对话框
 */

public class SelectCertUtil {
    Object lockObj=new Object();
    Context context;
    List<Certificate> certificateList;
    SelectCertDialog selectCertDialog;
    public SelectCertUtil(Context context, List<Certificate> certificateList){
        this.context=context;
        this.certificateList=certificateList;
    }
    public Certificate getCert(){
        synchronized (lockObj) {
            // Cleared first so a dialog left from an earlier call is not returned when this call's
            // dialog was not created in time.
            selectCertDialog=null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SelectCertDialog dialog=new SelectCertDialog(context,certificateList,lockObj);
                synchronized (lockObj) {
                    selectCertDialog=dialog;
                }
                dialog.show();
            }
        });
        SelectCertDialog dialog;
        synchronized (lockObj) {
            try {
                lockObj.wait(1000 * 60);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return null;
            }
            // Read under the same lock the runnable writes it under; it is null if the dialog was
            // not created yet, which gives a null result.
            dialog=selectCertDialog;
        }
        return dialog==null ? null : dialog.getSelectCert();
    }
}
