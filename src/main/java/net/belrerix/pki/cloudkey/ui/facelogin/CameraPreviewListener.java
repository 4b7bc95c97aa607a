/*
 * Defines the callbacks a camera uses to pass on its preview size and each preview frame.
 */
package net.belrerix.pki.cloudkey.ui.facelogin;

import android.graphics.RectF;

public interface CameraPreviewListener {
    void onPreviewSize(int width,int height);
    void onPreviewData(byte[] data,RectF faceRect);
}
