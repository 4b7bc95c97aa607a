package com.android.sys.component.hintview;

import android.content.Context;

/**
 * Rounded corners of 4dp (see GlideRoundTransform).
 */
public class CornerTransform extends GlideRoundTransform {

    public CornerTransform(Context context) {
        super(context);
    }
}
