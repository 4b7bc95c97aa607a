package com.android.sys.component.hintview;

import android.content.Context;

/**
 * Rounded corners of the given dp (see GlideRoundTransform).
 */
public class CornerBitmapTransformation extends GlideRoundTransform {

    public CornerBitmapTransformation(Context context, int dp) {
        super(context, dp);
    }
}
