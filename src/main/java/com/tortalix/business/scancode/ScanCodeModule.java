package com.tortalix.business.scancode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.common.module.RouterImpl;
import com.tortalix.lib.common.log.L;
import com.tortalix.modules.impl.IScanCodeModule;

/**
 * The scan module the ward round asks for: its scan page is the app's scanner
 * (qrcode.CaptureActivity, routed as "/scancode/activity/ScanCodeActivity"), told to hand the
 * read text back to the caller as "scanResult".
 */
@Route(path = "/scancode/ScanCodeModule")
public class ScanCodeModule extends RouterImpl implements IScanCodeModule {
    /** Boolean extra: the scanner returns the text to its caller instead of acting on it. */
    public static final String RETURN_RESULT = "returnResult";

    @Override
    public void init(Context context) {
        L.d(this, "init", "context = " + context);
    }

    @Override
    public void startActivityForResult(String path, Bundle args, int flag, Activity context, int requestCode) {
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putBoolean(RETURN_RESULT, true);
        super.startActivityForResult(path, bundle, flag, context, requestCode);
    }
}
