/*
 * Popup attached to an activity, built on a translucent-backed layout. It spans the full width,
 * wraps its height and closes on an outside touch. Clicks on the clinic, hospital and cancel views
 * all go to the base class's shared listener.
 */
package com.syteza.ngaridoctor.appoint;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syteza.ngaridoctor.popup.BasePopWindow;
import com.syteza.ngaridoctor.res.AppResources;

public class AppointPopWindow extends BasePopWindow{

    public AppointPopWindow(Activity activity) {
	super(activity, AppResources.LayoutRes.ngr_appoint_popwin_trans_back);
    }

    @Override
    protected void initView() {
	popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	popupWindow.setOutsideTouchable(true);
	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	    @Override
	    public void onDismiss() {
		// Every dismissal, including one caused by an outside touch, is forwarded to onPopDismiss.
		onPopDismiss();
	    }
	});
    }

    @Override
    protected void setupListeners() {
	contentView.findViewById(AppResources.IdRes2.tv_clinic).setOnClickListener(listener);
	contentView.findViewById(AppResources.IdRes2.tv_hos).setOnClickListener(listener);
	contentView.findViewById(AppResources.IdRes2.tv_cancel).setOnClickListener(listener);
    }
}
