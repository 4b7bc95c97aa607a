/*
 * A clickable text span that dials the configured service phone number when tapped. It draws its
 * text in the blue text colour over a white background, both taken from the hosting activity's
 * resources.
 */
package com.syteza.ngaridoctor.recipe.common;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.recipe.R;

public class ActivityLinkSpan extends ClickableSpan {
    private final Activity activity;

    public ActivityLinkSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.callPhone(activity, Config.servicePhone);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super.updateDrawState is not called, so the span sets only these two colours and adds no
        // underline of its own.
        ds.setColor(ContextCompat.getColor(activity, R.color.textColorBlue));
        ds.bgColor = ContextCompat.getColor(activity, R.color.white);
    }
}
