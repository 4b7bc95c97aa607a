package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;

/**
 * Drug search listing names only; type tells the receiver which usage editor flow to run.
 */
public class MedicationNameActivity extends MedicationListActivity {

    public static void start(Context context, int recipeType, int organId, int type) {
        Intent intent = new Intent(context, MedicationNameActivity.class);
        intent.putExtra("recipeType", recipeType);
        intent.putExtra("organId", organId);
        intent.putExtra("type", type);
        intent.putExtra("mode", 3);
        context.startActivity(intent);
    }
}
