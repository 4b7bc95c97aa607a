package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;

/**
 * Searches doctors for an online clinic: the remote clinic search with the online source type.
 */
public class SearchForOnlineClinicActivity extends SearchForRemoteClinicActivity {

    public static void start(Context context, String searchType, int sourceType) {
        context.startActivity(new Intent(context, SearchForOnlineClinicActivity.class)
                .putExtra("KEY_DATA_STRING", searchType).putExtra("KEY_DATA_INTEGER", sourceType));
    }
}
