// Stand-in for xUtils 2 (not served): the largest size a loaded bitmap is decoded to.
package com.lidroid.xutils.bitmap;

public class BitmapSize {
    public final int width;
    public final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public BitmapSize scaleDown(int factor) {
        return new BitmapSize(width / factor, height / factor);
    }
}
