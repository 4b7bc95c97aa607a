/*
 * Hint layout that, after its normal setup, converts the given dp to pixels and applies it as
 * equal padding on all four sides.
 */
package com.android.sys.component.hintview;

import android.content.Context;

import com.android.sys.utils.DensityUtils;

/**
 * 提示层，四周留出 padding(dp)。
 */
public class LoadingHintView extends HintViewFramelayout {

    public LoadingHintView(Context context, int paddingDp) {
        super(context);
        int padding = DensityUtils.dp2px(paddingDp);
        setPadding(padding, padding, padding, padding);
    }
}
