package com.android.sys.component.dialog;

import com.syteza.ngaridoctor.res.AppResources;

import android.app.Dialog;
import android.content.Context;

/**
 * 不可取消的等待对话框(转圈)。
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Context context) {
        super(context, com.syteza.ngaridoctor.res.AppResources.StyleResources.loading_dialog);
        setContentView(new android.widget.ProgressBar(context));
        setCancelable(false);
    }
}
