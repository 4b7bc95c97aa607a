package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.nnzhys.R;

/**
 * 粉丝: the doctors and patients who follow me, under the bar with its title and back.
 */
public class GuanzhuActivity extends SysFragmentActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GuanzhuActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_guanzhu, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FensiByDoctorListFragment()).commit();
        }
    }

    @Override
    public Object getInstanceParam(Object tag) {
        return topbarParam(this, tag, R.string.me_fans);
    }

    /** The bar of 我的's 粉丝 and 关注 pages: the back icon and the title; null for other tags. */
    static TopbarFragment.TopbarParam topbarParam(Activity activity, Object tag, int titleId) {
        if (tag.getClass() != TopbarFragment.class) {
            return null;
        }
        TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
        param.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
        param.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
        param.setText(activity.getString(titleId));
        return param;
    }

    @Override
    public void handle(View view, Object params) {
        if (view != null && view.getId() == com.tortalix.common.R.id.left) {
            finish();
        }
    }
}
