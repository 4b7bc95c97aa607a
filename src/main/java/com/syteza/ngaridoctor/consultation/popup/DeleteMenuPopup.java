/*
 * Popup menu with delete and cancel items. It fills the screen width, wraps its content height,
 * closes on an outside touch, and sends both item clicks to the listener inherited from
 * BasePopWindow.
 */
package com.syteza.ngaridoctor.consultation.popup;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syteza.ngaridoctor.popup.BasePopWindow;
import com.syteza.ngaridoctor.res.AppResources;

public class DeleteMenuPopup extends BasePopWindow {

    /**
     * The given layout must contain tv_delete and tv_cancel views, because setupListeners looks
     * both of them up.
     */
    public DeleteMenuPopup(Activity context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void initView() {
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Forwards every dismissal, including closes caused by an outside touch, to the base
        // class's onPopDismiss hook.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopDismiss();
            }
        });
    }

    @Override
    protected void setupListeners() {
        // Both items share one inherited listener, so only the clicked view's id tells delete
        // apart from cancel.
        contentView.findViewById(AppResources.id.tv_delete).setOnClickListener(listener);
        contentView.findViewById(AppResources.id.tv_cancel).setOnClickListener(listener);
    }
}
