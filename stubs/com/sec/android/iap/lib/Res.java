/*
 * Stand-in for Samsung IAP's resource lookup (com.sec.android.iap.lib.Res), which is not served:
 * it finds a string of the app's resources by its name.
 */
package com.sec.android.iap.lib;

import android.content.Context;

public class Res {
    public static int getStringResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
