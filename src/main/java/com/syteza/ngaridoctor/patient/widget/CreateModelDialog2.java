/*
 * Shows a three-choice menu (select, create, cancel). Taps go to whichever of two listener
 * interfaces the caller passed in. Both constructors wrap their listener in one
 * View.OnClickListener and hand it to init, which sets the layout and binds the three views. The
 * listener sees the tapped view and must tell the choices apart by its id.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.PatientResources;

/**
 * The follow-up plan menu: use a template, create a new plan, cancel. Each tap goes to the
 * listener.
 */
public class CreateModelDialog2 extends Dialog {

    /**
     * Same shape as OnDialogClickListener; either one can be passed, depending on which
     * constructor is used.
     */
    public interface FollowUpDialogClickListener {
        void onClick(View view);
    }

    public interface OnDialogClickListener {
        void onClick(View v);
    }

    public CreateModelDialog2(Context context, int theme, final FollowUpDialogClickListener listener) {
        super(context, theme);
        // Wrapping lets both listener types share one init path.
        init(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public CreateModelDialog2(Context context, int theme, final OnDialogClickListener listener) {
        super(context, theme);
        init(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Names the two choices, e.g. a form and an article instead of a template and a new plan.
     */
    public void setTexts(String selectText, String createText) {
        ((TextView) findViewById(PatientResources.IdRes2.tv_select)).setText(selectText);
        ((TextView) findViewById(PatientResources.IdRes2.tv_create)).setText(createText);
    }

    /**
     * Same as setTexts; it can be called any time after construction, because init has already set
     * the content view.
     */
    public void setItemTexts(String selectText, String createText) {
        setTexts(selectText, createText);
    }

    private void init(View.OnClickListener click) {
        setContentView(PatientResources.LayoutRes.ngr_patient_dialog_follow_plan);
        // All three choices, cancel included, go to the same listener; none of them dismisses the
        // dialog here.
        for (int id : new int[]{PatientResources.IdRes2.tv_select, PatientResources.IdRes2.tv_create, PatientResources.IdRes2.tv_cancel}) {
            findViewById(id).setOnClickListener(click);
        }
    }
}
