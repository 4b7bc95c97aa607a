/*
 * The screen for the doctor's collected articles. start packs the bottom bar type, the share event
 * and the select-mode flag into the intent. The activity then hosts a CollectionArticleList as its
 * root fragment, and that fragment reads those extras back.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.intentextra.BottomType;

/**
 * The doctor's collected articles (CollectionArticleList reads the extras put here).
 */
public class CollectionArticleActivity extends SysFragmentActivity {

    public static void start(Context context, BottomType bottomType, ShareToPatientsEvent shareEvent, boolean selectMode) {
        Intent intent = new Intent(context, CollectionArticleActivity.class);
        // The keys "bottomType", "event" and "need" must match what the fragment reads, because
        // renaming one here drops that setting without any error.
        intent.putExtra("bottomType", bottomType);
        intent.putExtra("event", shareEvent);
        intent.putExtra("need", selectMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_article_activity_fragment);
    }

    @Override
    public Fragment initRootFragment() {
        return new CollectionArticleList();
    }
}
