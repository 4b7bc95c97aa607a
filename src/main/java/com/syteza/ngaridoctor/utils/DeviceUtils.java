package com.syteza.ngaridoctor.utils;

import android.hardware.Camera;

/**
 * What the device offers to a video call.
 */
public class DeviceUtils {

    /** True when there is no second camera to switch to. */
    public static boolean shouldHideSwitchCamera() {
        return Camera.getNumberOfCameras() < 2;
    }
}
