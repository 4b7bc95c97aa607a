/*
 * Shows the all-courses screen by hosting a new AllLiveRoomActivity fragment, which
 * initRootFragment returns and also keeps in roomFragment; onCreate only sets the layout with a
 * hint action bar and its title.
 */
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
}
