/*
 * Shows the permission guide layout. Tapping open_settings opens the system details page for this
 * app's own package and closes the guide.
 */
package com.normeno.videochat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.normeno.R;

/**
 * Tells the doctor which permissions video calls need, and opens the app's settings to grant them.
 */
@Route(path = "/video/user_guide_permission")
public class UserGuidePermissionActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_video_activity_user_guide_permission, -1, -1);
        setClickableItems(R.id.open_settings);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_settings) {
            // The package URI built from getPackageName points the settings page at this app.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            finish();
        }
    }
}
