/*
 * Activity whose only work is inflating the history recipe layout; everything it shows comes from
 * that layout.
 */
package com.syteza.ngaridoctor.recipe;

import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;

public class HistoryRecipeActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_history_recipe);
    }
}
