/*
 * Hosts the appointment source selection screen, using the fragment returned by the
 * "/source/transfersource" ARouter route as its root. Every touch on the window is first posted to
 * greenrobot EventBus as a TouchEvent, then passed on for normal dispatch. An analytics event is
 * logged on first creation.
 */
package com.syteza.ngaridoctor.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.Analytics;
import com.syteza.ngaridoctor.event.TouchEvent;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@Route(path = "/select/appointsource")
public class SelectAppointSource extends SysFragmentActivity {
    private ArrayList<AppointSourceDate> normalSources = new ArrayList<>();
    private ArrayList<AppointSourceDate> clinicSources = new ArrayList<>();
    private ArrayList<AppointSourceDate> allSources = new ArrayList<>();
    private SourceType sourceType = SourceType.NORMAL;

    @Override
    public Fragment initRootFragment() {
        SysFragment fragment;
        fragment = (SysFragment) ARouter.getInstance()
                .build("/source/transfersource")
                .navigation(this.getActivity());
        return fragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Posted before normal dispatch, so subscribers see every touch, including ones a child
        // view later consumes.
        EventBus.getDefault().post(new TouchEvent(event));
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity is being recreated, so the analytics event is not
        // logged a second time.
        if (savedInstanceState == null) {
            Analytics.onEvent(this, "NRD_NRD_Source_select");
        }
    }

    enum SourceType {NORMAL, CLINIC, ALL}
}
