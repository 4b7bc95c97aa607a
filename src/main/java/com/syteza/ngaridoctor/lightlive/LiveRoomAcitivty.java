package com.syteza.ngaridoctor.lightlive;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;

/**
 * The course room: all live courses, filtered by the hot tags (AllLiveRoomActivity).
 */
@Route(path = "/lightlive/main")
public class LiveRoomAcitivty extends SysFragmentActivity {
    private AllLiveRoomActivity roomFragment;
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_article_activity_fragment);
        mHintView.getActionBar().setTitle("名医Live");
    }

    @Override
    public Fragment initRootFragment() {
        roomFragment = new AllLiveRoomActivity();
        return roomFragment;
    }

    /** The room's views exist once started; the first page of courses loads then, once. */
    @Override
    protected void onStart() {
        super.onStart();
        if (!loaded) {
            loaded = true;
            roomFragment.loadCourses();
        }
    }
}
