/*
 * Thin wrappers over PackageManager.getPackageInfo that turn an unknown package into null, false
 * or 0.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /** null when the package is not installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 ask only for the basic package fields.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /** The app's own version code; 0 when unknown. */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // The int versionCode field, which leaves out the major version bits that
        // AppUtils.getVersionCode includes.
        return info == null ? 0 : info.versionCode;
    }
}
