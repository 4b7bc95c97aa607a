/*
 * Creates the two cloud key UI variants from an activity.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyUI;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyV3UI;

public final class CloudKeyUiFactory
{
    /**
     * The Context must be an AppCompatActivity; any other Context makes the cast throw
     * ClassCastException.
     */
    public static IBelrerixCloudKeyUI createCloudKeyUi(@NonNull Context context)
    {
         return new CloudKeyMainUi((AppCompatActivity) context);
    }

    public static IBelrerixCloudKeyV3UI createCloudKeyV3Ui(@NonNull AppCompatActivity context)
    {
        return new CloudKeyUiController(context);
    }
}
