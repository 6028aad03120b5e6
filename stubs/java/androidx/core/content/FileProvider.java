// Stand-in for AndroidX core's FileProvider (no usable jar): getUriForFile maps a file under the app's files,
// cache or external files/cache directory to content://<authority>/<root>/<path>, as the real one does for
// those roots; a file elsewhere is refused with IllegalArgumentException.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Object[][] roots = {
                {"files", context.getFilesDir()},
                {"cache", context.getCacheDir()},
                {"external_files", context.getExternalFilesDir(null)},
                {"external_cache", context.getExternalCacheDir()},
        };
        for (Object[] root : roots) {
            File dir = (File) root[1];
            if (dir == null) {
                continue;
            }
            String rootPath;
            try {
                rootPath = dir.getCanonicalPath();
            } catch (IOException e) {
                continue;
            }
            if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
                String rel = path.substring(rootPath.length());
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath(Uri.encode((String) root[0]) + Uri.encode(rel, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }
}
