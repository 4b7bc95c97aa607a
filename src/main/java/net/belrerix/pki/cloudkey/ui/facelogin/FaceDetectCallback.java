/*
 * Defines the callback that receives the captured face image as a Bitmap.
 */
package net.belrerix.pki.cloudkey.ui.facelogin;

import android.graphics.Bitmap;

public interface FaceDetectCallback {
    void onFaceDetected(Bitmap bitmap);
}
