/*
 * Shows one image, from a web URL or a local file path, in a zoomable PhotoView with a progress
 * bar and a tap-to-retry failure message. All three children are built in code and stacked in add
 * order: progress bar, photo view, then failure text on top. Each setUrl call starts a load
 * through ImageLoader with a fresh callback that remembers the URL; the callback shows the
 * progress bar on start, and on finish either sets the drawable or shows the failure text, whose
 * tap calls setUrl again with the same URL.
 */
package com.tortalix.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalix.common.R;
import com.tortalix.lib.common.imageloader.ImageLoader;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class UrlPhotoView extends RelativeLayout {
    private PhotoView photoView;

    private ProgressBar progressBar;
    private TextView failText;

    public UrlPhotoView(Context context) {
        super(context);
        initView(context);
    }

    public UrlPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        LayoutParams progressBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressBarLp.addRule(CENTER_VERTICAL);
        // These margins are raw pixels and are not scaled by screen density.
        progressBarLp.setMargins(30, 0, 30, 0);
        progressBar.setLayoutParams(progressBarLp);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        addView(progressBar);

        photoView = new PhotoView(context);
        LayoutParams photoViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        photoView.setLayoutParams(photoViewLp);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(photoView);

        // A transparent placeholder keeps the full-size photo view from hiding the progress bar
        // beneath it until an image is set.
        photoView.setImageResource(android.R.color.transparent);

        failText = new TextView(context);
        LayoutParams errorBtnLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorBtnLp.addRule(CENTER_IN_PARENT);
        failText.setLayoutParams(errorBtnLp);
        failText.setVisibility(View.GONE);
        addView(failText);

        failText.setText("图片加载失败，点击重试");
        failText.setTextColor(Color.WHITE);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_image_load_failure);
        // setCompoundDrawables uses the drawable's bounds, here its minimum size, to draw the icon
        // above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        failText.setCompoundDrawables(null, drawable, null, null);
        failText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setUrl(String url) {
        // Only these two prefixes count as network addresses; any other string is opened as a file
        // path, and a null url throws NullPointerException.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            ImageLoader.loadImage(getContext(), url, photoView, new ImageLoadCallback(url));
        } else {
            ImageLoader.loadImage(getContext(), new File(url), photoView, new ImageLoadCallback(url));
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType){
        photoView.setScaleType(scaleType);
    }

    public PhotoView getImageView(){
        return photoView;
    }

    final class ImageLoadCallback implements ImageLoader.LoadListener {
        /**
         * Kept so a retry tap reloads exactly the address that failed.
         */
        private String url;

        ImageLoadCallback(String url) {
            this.url = url;
        }

        @Override
        public final void onStart() {
            progressBar.setVisibility(View.VISIBLE);
            failText.setVisibility(View.GONE);
        }

        @Override
        public final void onLoadFinish(boolean isSuccess, @Nullable Drawable drawable) {
            if (isSuccess) {
                photoView.setImageDrawable(drawable);
                progressBar.setVisibility(View.GONE);
                failText.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);

                failText.setVisibility(View.VISIBLE);
                // The listener is set again on each failure, replacing the one from any earlier
                // failure.
                failText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        setUrl(url);
                    }
                });
            }
        }
    }

}
