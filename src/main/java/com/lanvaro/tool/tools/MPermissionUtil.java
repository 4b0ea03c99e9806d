/*
 * Wraps run-time permission checks for one activity. checkPermissions either calls havePermission
 * at once or asks the system for only the missing permissions under request code 0x20. The
 * activity must forward its onRequestPermissionsResult here, or onGranted never fires. Two static
 * checks cover drawing overlays and usage access, which are granted in system settings rather than
 * through this request flow.
 */
package com.lanvaro.tool.tools;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for run-time permissions and reports when all of them are held.
 */
public class MPermissionUtil {
    private static final int REQUEST_PERMISSIONS = 0x20;

    private final Activity activity;
    private final PermissionCallback callback;

    public MPermissionUtil(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * havePermission when all are held already; otherwise the missing ones are asked for, and
     * onRequestPermissionsResult reports.
     */
    public void checkPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.havePermission();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * onGranted only when every asked permission was granted; a refusal reports nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, and an empty result array, which the system
        // delivers when the request was interrupted, reports nothing.
        if (requestCode != REQUEST_PERMISSIONS || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onGranted();
    }

    public static boolean canDrawOverlays(Context context) {
        // Before Android 6.0 the overlay permission is granted at install, so the answer is true
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean canGetUsageStatus(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts, so MODE_DEFAULT, which is the state before the user has
        // chosen, is treated as no access.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public interface PermissionCallback {
        void havePermission();

        void onGranted();
    }
}
