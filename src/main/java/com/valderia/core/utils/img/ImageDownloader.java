/*
 * Keeps downloaded images as files named after each bean's file name in one directory under the
 * app's files dir, and answers whether an image is already there. download copies the list and
 * walks it on a background thread, counting already cached images as succeeded and fetching the
 * rest one at a time, then hands both result lists to the listener on the main thread. fetch
 * writes into a ".part" file and renames it into place, so getImageCache, which also rejects empty
 * files, does not report a half-written image. checkImageCacheValidity deletes files not named by
 * the given beans.
 */
package com.valderia.core.utils.img;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads images into the app's image cache (files/image_cache/&lt;file name&gt;) and finds them
 * there.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    /** Told on the main thread when a download batch ends. */
    public interface DownloadListener {
        void onComplete(List<ImageDownloadBean> succeeded, List<ImageDownloadBean> failed);
    }

    /**
     * Not created here; fetch makes it on the first download, and until then listFiles in the
     * validity check returns null and the check returns early.
     */
    private final File cacheDir;

    ImageDownloader(Context context) {
        cacheDir = new File(context.getFilesDir(), "image_cache");
    }

    private File fileOf(ImageDownloadBean bean) {
        return new File(cacheDir, bean.getFileName());
    }

    /** The cached file's path, or null when the image is not (fully) cached. */
    public String getImageCache(ImageDownloadBean bean) {
        if (bean == null || bean.getFileName() == null) {
            return null;
        }
        File file = fileOf(bean);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    /** Deletes cached images that are empty or no longer in the given list. */
    public void checkImageCacheValidity(List<ImageDownloadBean> beans) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Set<String> keep = new HashSet<>();
        for (ImageDownloadBean bean : beans) {
            keep.add(bean.getFileName());
        }
        for (File file : files) {
            // Names are matched exactly, so leftover ".part" files are deleted too unless a bean's
            // file name equals them.
            if (file.length() == 0 || !keep.contains(file.getName())) {
                file.delete();
            }
        }
    }

    /** Downloads, in the background, every image not cached yet; listener may be null. */
    public void download(final List<ImageDownloadBean> beans, final DownloadListener listener) {
        // Copied on the calling thread so later changes to the caller's list do not affect the
        // background pass.
        final List<ImageDownloadBean> todo = new ArrayList<>(beans);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<ImageDownloadBean> succeeded = new ArrayList<>();
                final List<ImageDownloadBean> failed = new ArrayList<>();
                for (ImageDownloadBean bean : todo) {
                    // A cached, non-empty file short-circuits the fetch, so only missing or empty
                    // images reach the network.
                    if (getImageCache(bean) != null || fetch(bean)) {
                        succeeded.add(bean);
                    } else {
                        failed.add(bean);
                    }
                }
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(succeeded, failed);
                        }
                    });
                }
            }
        });
    }

    /**
     * True only when the response is 200 and the rename into the final name succeeds; a non-200
     * answer returns before any file is opened, and an exception deletes the partial file.
     */
    private boolean fetch(ImageDownloadBean bean) {
        File target = fileOf(bean);
        File part = new File(cacheDir, bean.getFileName() + ".part");
        HttpURLConnection conn = null;
        try {
            cacheDir.mkdirs();
            conn = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return part.renameTo(target);
        } catch (Exception e) {
            LogUtil.d(TAG, "download " + bean.getUrl() + " failed: " + e);
            part.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
