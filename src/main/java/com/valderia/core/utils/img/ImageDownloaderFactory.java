/*
 * Holds one process-wide ImageDownloader, built on the first create call from the application
 * context when there is one; later calls return that same instance and ignore their context.
 */
package com.valderia.core.utils.img;

import android.content.Context;

public class ImageDownloaderFactory {
    private static final ImageDownloaderFactory INSTANCE = new ImageDownloaderFactory();
    private ImageDownloader downloader;

    public static ImageDownloaderFactory getInstance() {
        return INSTANCE;
    }

    /** The app's one downloader, over its image cache. */
    public synchronized ImageDownloader create(Context context) {
        if (downloader == null) {
            downloader = new ImageDownloader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return downloader;
    }
}
