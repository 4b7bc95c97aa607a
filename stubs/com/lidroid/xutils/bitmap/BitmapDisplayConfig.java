// Stand-in for xUtils 2 (not served): how BitmapUtils shows a bitmap (placeholders, largest size, rotation).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
    public int loadingImage;
    public int loadFailedImage;
    public BitmapSize maxSize;
    public boolean autoRotation;
}
