/*
 * Queries StatFs for the total and free bytes of a storage root. The internal figures use the data
 * directory. The external figures use shared storage only while it is mounted.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes in bytes of the internal data storage and the external (shared) storage; 0 when unknown.
 */
public class StorageUtil {

    private static long total(File dir) {
        try {
            // StatFs throws for an unusable path, and that case is reported as 0.
            StatFs fs = new StatFs(dir.getPath());
            return fs.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    private static long available(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            return fs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null unless the state is exactly mounted, so read-only media report 0.
     */
    private static File ext() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : null;
    }

    public static long getInnerSDcardTotalSize(Context context) {
        // Environment.getDataDirectory() is the internal data partition.
        return total(Environment.getDataDirectory());
    }

    public static long getInnerSDcardAvailableSize(Context context) {
        return available(Environment.getDataDirectory());
    }

    public static long getExtSDcardTotalSize(Context context) {
        File dir = ext();
        return dir == null ? 0 : total(dir);
    }

    public static long getExtSDcardAvailableSize(Context context) {
        File dir = ext();
        return dir == null ? 0 : available(dir);
    }
}
