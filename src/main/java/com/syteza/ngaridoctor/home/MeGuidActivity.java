/*
 * Shows a one-screen guide overlay that records the guide as shown in preferences the moment it
 * opens. A tap anywhere on the content closes it, and transitions run without animation.
 */
package com.syteza.ngaridoctor.home;

import android.os.Bundle;
import android.view.View;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.nnzhys.R;

public class MeGuidActivity extends SysFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_guid);
        // Writing false when the screen is created counts the guide as seen, even if the user
        // never taps it.
        PrefsWriter.put(PrefKeys.PREFS_GROUP, PrefKeys.ME_GUIDE, false);
        findViewById(android.R.id.content).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                finish();
            }
        });
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and always passes 0, 0, so no transition animation
        // plays.
        super.overridePendingTransition(0, 0);
    }

    /**
     * Back presses are swallowed, so a tap on the content is the only way out.
     */
    @Override
    public void onBackPressed() {

    }
}
