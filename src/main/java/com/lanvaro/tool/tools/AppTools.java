/*
 * Static helpers that report this app's version name, or an empty string when the package can't be
 * found, and the device's model and Android release strings from Build.
 */
package com.lanvaro.tool.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppTools {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
