package com.android.sys.component.hintview;

import android.content.Context;

/**
 * Rounded corners of the given dp (see GlideRoundTransform).
 */
public class CornerTransformation extends GlideRoundTransform {

    public CornerTransformation(Context context, int dp) {
        super(context, dp);
    }
}
