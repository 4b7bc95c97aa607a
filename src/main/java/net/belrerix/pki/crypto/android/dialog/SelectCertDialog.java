/*
 * Modal certificate picker that hands the chosen Certificate back to a thread waiting on lockObj.
 * Picking a row keeps that certificate and frees every other one in the list; cancelling frees all
 * of them and leaves getSelectCert null. On either path the list then holds only freed
 * certificates apart from the selected one, so getSelectCert's result is the only one still
 * usable.
 */
package net.belrerix.pki.crypto.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.crypto.android.adapters.SelectCertAdapter;
import net.belrerix.pki.crypto.android.netcacrypto.R;

/**
 * 选择证书列表框
 */
public class SelectCertDialog extends Dialog {
    private Context context;
    private SelectCertAdapter listAdapter;
    private List<Certificate> certslist;
    private ListView mListView;
    private Button btn_interface_dialog_cancel;
    private Object lockObj;
    private Certificate selectCert;
    public SelectCertDialog(Context context, List<Certificate> mCertsList, Object lockObj) {
        super(context, R.style.belrerix_passwordDialog);
        this.context = context;
        this.certslist = mCertsList;
        this.lockObj = lockObj;
        initView();
    }

    public void initView() {
        this.setContentView(R.layout.interface_select_cert_dialog);
        // Not cancelable, so the only ways out are the Cancel button and a row click, and both
        // free certificates and notify.
        this.setCancelable(false);
        Window w = getWindow();
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView = (ListView) findViewById(R.id.select_cert_listview);
        btn_interface_dialog_cancel = (Button) findViewById(R.id.btn_interface_dialog_cancel);
        btn_interface_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCert= null;
                //更新证书引用计数，释放资源
                freeOtherCert(-1);
                cancel();
                synchronized (lockObj) {
                    lockObj.notifyAll();
                }
            }
        });
        listAdapter = new SelectCertAdapter(getContext(), certslist);
        mListView.setAdapter(listAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected certificate is read before freeOtherCert and skipped by it, so it
                // stays alive for the caller. E.g. with three certificates and position 1, entries
                // 0 and 2 are freed.
                selectCert = certslist.get(position);
                //更新证书引用计数，释放资源
                freeOtherCert(position);
                cancel();
                synchronized (lockObj) {
                    lockObj.notifyAll();
                }
            }
        });

        // Outside an Activity the window is switched to an overlay type chosen by API level, the
        // same as in the password dialogs.
        if (!(context instanceof Activity))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            else {
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
    }

    /**
     * 更新证书引用计数，释放资源
     */
    private void freeOtherCert(int flag){
        for (int i = 0; i < certslist.size(); i++) {
            if (i != flag) {
                certslist.get(i).free();
            }
        }
    }

    public Certificate getSelectCert() {
        return selectCert;
    }
}
