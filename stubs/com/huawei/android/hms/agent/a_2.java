// Stand-in for a helper of the Huawei HMSAgent kit (com.huawei.android.hms.agent, source kit, not served;
// named a_2 as the app's code calls it): keeps the number of unread pushes shown on the launcher badge.
package com.huawei.android.hms.agent;

import android.content.Context;

public class a_2 {
    static int badgeCount;

    /** Sets the badge number. */
    public static void a(int count, Context context) {
        badgeCount = count;
    }

    /** Sets the badge number once the app is in front (same as a here). */
    public static void d(int count, Context context) {
        badgeCount = count;
    }
}
