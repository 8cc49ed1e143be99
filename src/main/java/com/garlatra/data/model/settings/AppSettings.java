/*
 * Reports which build of the app is running by matching the package name exactly against "com."
 * plus a fixed postfix. Also reports whether the app is debuggable and reads the APP_KEY meta-data
 * value from the manifest. The package name is read once and cached for all later calls.
 */
package com.garlatra.data.model.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppSettings {
    /**
     * Static cache shared by every check; null or empty means it has not been read yet.
     */
    private static String mPackageName = null;

    private static final String PACKAGE_POSTFIX_CANADIAN = "garlatra";
    private static final String PACKAGE_POSTFIX_INTERNATIONAL = "garlatra_international";
    private static final String PACKAGE_POSTFIX_CHINESE = "garlatra_chinese";

    private static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

    private static String getPackageName(Context context) {
        if (mPackageName == null || mPackageName.equals(""))
            mPackageName = context.getPackageName();

        return mPackageName;
    }

    public static boolean isDebugMode(Context context) {
        // Nonzero only when the debuggable bit is set in the application flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isCanadianApp(Context context) {
        return getPackageName(context).equals("com." + PACKAGE_POSTFIX_CANADIAN);
    }

    public static boolean isInternationalApp(Context context) {
        // The match is exact, so "com.garlatra_international" does not also count as the Canadian
        // build.
        return getPackageName(context).equals("com." + PACKAGE_POSTFIX_INTERNATIONAL);
    }

    public static boolean isChineseApp(Context context) {
        return getPackageName(context).equals("com." + PACKAGE_POSTFIX_CHINESE);
    }

    public static String TalkingDataAppCpaApiKey(Context context) {
        String talkingDataAppCpaApiKey = "";

        ApplicationInfo ai;
        try {
            PackageManager pm = getPackageManager(context);
            // Returns an empty string when the package is not found or when there is no meta-data
            // bundle, since the null bundle throws NullPointerException. A missing key yields null
            // instead.
            ai = pm.getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA);
            talkingDataAppCpaApiKey = ai.metaData.getString("APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return talkingDataAppCpaApiKey;
    }
}
