/*
 * Receives a decoded bitmap along with the ImageView it was requested for.
 */
package com.android.sys.component.photo;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {
    void onImageLoaded(ImageView imageView, Bitmap bitmap);
}
