package com.android.sys.component.hintview;

import android.content.Context;

/**
 * Rounded corners of the given dp (see GlideRoundTransform).
 */
public class RoundTransform extends GlideRoundTransform {

    public RoundTransform(Context context, int dp) {
        super(context, dp);
    }
}
