/*
 * Shows the picture at the "url" extra full screen in a zoomable PhotoView: startActivity packs
 * the url into the intent, onCreate loads it with Glide behind a placeholder, and a tap on the
 * photo finishes the activity.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.sys.component.SysFragmentActivity;
import com.bumptech.glide.Glide;
import com.hyphenate.easeui.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One picture on the whole screen, zoomable; a tap closes it.
 */
public class EaseShowBigImageActivity extends SysFragmentActivity {

    /**
     * @param view the small picture tapped; its image shows while the full one loads
     */
    public static void startActivity(ImageView view, Activity activity, String url) {
        Intent intent = new Intent(activity, EaseShowBigImageActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_big_image);
        PhotoView image = (PhotoView) findViewById(R.id.image);
        // Glide ties the load to this activity's lifecycle, and the default image shows until the
        // picture arrives.
        Glide.with(this).load(getIntent().getStringExtra("url")).placeholder(R.drawable.ease_default_image).into(image);
        image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
    }
}
