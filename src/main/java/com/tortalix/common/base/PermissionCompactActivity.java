/*
 * Activity base that asks only for the runtime permissions not yet granted and remembers a denial
 * message for each request code. When the result arrives, it folds all grant results into one
 * flag, shows the message if the request was denied, then passes the flag to an overridable hook.
 * A subclass calls requestPermissionsIfNeed and waits for onRequestPermissionsCertaintyResult only
 * when that call returns true.
 */
package com.tortalix.common.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 带运行时权限申请的Activity基类
 */
public abstract class PermissionCompactActivity extends BaseActivity {

    /**
     * 每个请求码对应的拒绝提示
     */
    private final SparseArray<String> deniedToasts = new SparseArray<>();

    /**
     * 有未授予的权限时发起申请并返回true, 全部已授予时返回false; 被拒绝时以toast提示
     */
    public boolean requestPermissionsIfNeed(String toast, int requestCode, String... permissions) {
        // Collects only the permissions still missing, so the system dialog asks only for those;
        // e.g. with CAMERA granted and RECORD_AUDIO not, only RECORD_AUDIO is requested.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        // Stored before the request so the result callback can find it; a second request with the
        // same code replaces the earlier message.
        deniedToasts.put(requestCode, toast);
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the system delivers when the request is interrupted, counts
        // as not granted; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        String toast = deniedToasts.get(requestCode);
        // Removed on each result so a message is used once; codes never registered here give null
        // and show no toast but still reach the hook.
        deniedToasts.remove(requestCode);
        if (!granted && toast != null) {
            showShortToast(toast);
        }
        onRequestPermissionsCertaintyResult(requestCode, granted);
    }

    /**
     * 权限申请结果, granted表示所申请的权限全部授予
     */
    protected void onRequestPermissionsCertaintyResult(int requestCode, boolean granted) {
    }
}
