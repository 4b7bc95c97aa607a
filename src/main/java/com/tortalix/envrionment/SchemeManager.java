/*
 * Opens a URI scheme in whichever app handles it and keeps a pending SchemeWait through
 * RuntimeInfoManager. getSchemeString returns SchemeWait.newUnableInstance() when none is stored.
 */
package com.tortalix.envrionment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tortalix.envrionment.model.SchemeWait;
import com.tortalix.lib.common.runtime_info.InstanceEmptyException;
import com.tortalix.lib.common.runtime_info.RuntimeInfoManager;

import java.util.List;

public class SchemeManager {
    public static void useSchemeGoDetail(Context pContext, String scheme) {
        PackageManager packageManager = pContext.getPackageManager();
        Intent data = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that is not
        // an Activity. CLEAR_TOP closes the activities above an existing instance of the target in
        // its task instead of stacking a new one.
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only start when some activity can handle the scheme
        List<ResolveInfo> apps = packageManager.queryIntentActivities(data, 0);
        if (!apps.isEmpty()) {
            pContext.startActivity(data);
        }
    }

    public static void updateSchemeString(Context pContext, SchemeWait schemeString) {
        RuntimeInfoManager.set(pContext, schemeString);
    }

    public static SchemeWait getSchemeString(Context context) {
        try {
            return RuntimeInfoManager.get(context, SchemeWait.class);
        } catch (InstanceEmptyException e) {
            return SchemeWait.newUnableInstance();
        }
    }
}
