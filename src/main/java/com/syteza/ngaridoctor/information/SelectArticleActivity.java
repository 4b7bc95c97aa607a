package com.syteza.ngaridoctor.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.article.R;

/**
 * The patient-education centre: picks an article to read, share or send (SelectArticleFragment,
 * which reads the "bottomeType", "event" and "need" extras).
 */
@Route(path = "/article/selectarticle")
public class SelectArticleActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_article_activity_fragment);
    }

    @Override
    public Fragment initRootFragment() {
        return new SelectArticleFragment();
    }
}
