/*
 * Checks whether another app is installed by asking the package manager for that package's info.
 */
package com.garlatra.helpers.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * True when a package with the given name is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only the lookup's success matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
