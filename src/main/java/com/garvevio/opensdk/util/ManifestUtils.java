/*
 * Reads this application's manifest meta-data through the PackageManager.
 */
package com.garvevio.opensdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtils {

    private ManifestUtils() {
    }

    /**
     * The application's meta-data from AndroidManifest.xml, or null when there is none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data entries, so callers must
            // handle null from either path.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.error("no meta-data: " + e.getMessage());
            return null;
        }
    }
}
