/*
 * Opens article search through two start overloads. Both use a shared helper that puts the bottom
 * bar type and the share event, and then each adds one extra of its own: "onlyorgandoc" as an int,
 * or "need" as a boolean. The activity hosts SearchArticleFragment as its root, and that fragment
 * reads these extras.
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
 * Article search (SearchArticleFragment reads the extras put here).
 */
public class SearchArticleActivity extends SysFragmentActivity {

    /** From the article list: only the organ's own articles when onlyOrganDoc is 1. */
    public static void start(Context context, BottomType bottomType, ShareToPatientsEvent shareEvent, int onlyOrganDoc) {
        Intent intent = intent(context, bottomType, shareEvent);
        // Only this overload sets "onlyorgandoc", so a search started through the boolean overload
        // carries no such extra.
        intent.putExtra("onlyorgandoc", onlyOrganDoc);
        context.startActivity(intent);
    }

    /** From the education centre; in select mode a tapped article is confirmed and posted. */
    public static void start(Context context, BottomType bottomType, ShareToPatientsEvent shareEvent, boolean selectMode) {
        Intent intent = intent(context, bottomType, shareEvent);
        // Only this overload sets "need". The type of the last argument, int or boolean, decides
        // which start overload a caller reaches.
        intent.putExtra("need", selectMode);
        context.startActivity(intent);
    }

    private static Intent intent(Context context, BottomType bottomType, ShareToPatientsEvent shareEvent) {
        Intent intent = new Intent(context, SearchArticleActivity.class);
        intent.putExtra("bottomType", bottomType);
        intent.putExtra("event", shareEvent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_article_activity_fragment);
    }

    @Override
    public Fragment initRootFragment() {
        return new SearchArticleFragment();
    }
}
