/*
 * Hosts the drug search screen: start() packs recipe type, organ id and type 3 into the intent,
 * onCreate puts an empty container under a titled action bar, and initRootFragment reads the
 * extras back to build the search fragment.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;

/**
 * Drug search with the full drug cards (picture, prices, detail link).
 */
public class MedicationListActivity extends SysFragmentActivity {

    /**
     * Sets no mode extra, so the fragment gets mode 0 and the full drug card layout.
     */
    public static void start(Context context, int recipeType, int organId) {
        Intent intent = new Intent(context, MedicationListActivity.class);
        intent.putExtra("recipeType", recipeType);
        intent.putExtra("organId", organId);
        intent.putExtra("type", 3);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a bare container for the search fragment, under the title bar
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentViewWithHintActionBar(container);
        mHintView.getActionBar().setTitle("添加药品");
    }

    @Override
    public Fragment initRootFragment() {
        Intent intent = getIntent();
        return MedicationListFragment.newInstance(intent.getIntExtra("recipeType", 1), intent.getIntExtra("organId", 0),
                intent.getIntExtra("type", 3), intent.getIntExtra("mode", 0));
    }
}
