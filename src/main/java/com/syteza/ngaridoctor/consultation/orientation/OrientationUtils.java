/*
 * Reports whether an activity's current resource configuration is landscape; any other orientation
 * value counts as not landscape.
 */
package com.syteza.ngaridoctor.consultation.orientation;

import android.app.Activity;
import android.content.res.Configuration;

public class OrientationUtils {
    public static boolean isLandscape(Activity activity){
        int screenOrientation =activity.getResources().getConfiguration().orientation;
        return screenOrientation== Configuration.ORIENTATION_LANDSCAPE;
    }

}
