package com.syteza.ngaridoctor.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.syteza.ngaridoctor.res.R;

/**
 * Glide keeps its request on an image view under its own tag id, so the app's adapters can keep
 * their view holders in the view's plain tag (the manifest names this module).
 */
public class GlideTagModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
