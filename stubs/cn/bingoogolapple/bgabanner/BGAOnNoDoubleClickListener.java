// Stand-in for BGABanner (cn.bingoogolapple.bgabanner), which no registry serves: a click listener that
// ignores a second click within one second.
package cn.bingoogolapple.bgabanner;

import android.os.SystemClock;
import android.view.View;

public abstract class BGAOnNoDoubleClickListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick == 0 || now - lastClick > 1000) {
            lastClick = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
