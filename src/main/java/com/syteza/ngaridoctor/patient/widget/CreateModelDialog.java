package com.syteza.ngaridoctor.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.syteza.ngaridoctor.patient.PatientResources;

/**
 * The group menu at the foot of a patient list: add patients, rename, delete, cancel. Each tap
 * goes to the listener, which decides whether to close the menu.
 */
public class CreateModelDialog extends Dialog {

    public interface CreateModelDialogClickListener {
        void onClick(View view);
    }

    public CreateModelDialog(Context context, int theme, final CreateModelDialogClickListener listener) {
        super(context, theme);
        setContentView(PatientResources.LayoutRes.ngr_patient_dialog_group_menu);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        for (int id : new int[]{PatientResources.IdRes2.tv_add, PatientResources.IdRes2.tv_modify, PatientResources.IdRes2.tv_delete, PatientResources.IdRes2.tv_cancel}) {
            findViewById(id).setOnClickListener(click);
        }
    }
}
