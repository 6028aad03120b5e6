package com.valderia.core.utils.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks images to a size limit in KB by lowering the JPEG quality, then the scale.
 */
public class DrawableUtil {

    /** The image re-encoded as JPEG within maxKb; the input when it is already small enough or not an image. */
    public static byte[] compressImageForSize(byte[] data, int maxKb) {
        if (data == null || data.length <= maxKb * 1024L) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return data;
        }
        return compress(bitmap, maxKb);
    }

    /** The path of a copy of the image within maxKb in the cache dir; the original path when small enough or unreadable. */
    public static String compressImageForSizeByPath(Context context, String path, int maxKb) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.length() <= maxKb * 1024L) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        File out = new File(context.getCacheDir(), "compressed_" + file.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(compress(bitmap, maxKb));
            return out.getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }

    private static byte[] compress(Bitmap bitmap, int maxKb) {
        long limit = maxKb * 1024L;
        int quality = 90;
        byte[] result;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result = out.toByteArray();
            if (result.length <= limit) {
                return result;
            }
            if (quality > 10) {
                quality -= 10;
            } else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            } else {
                return result;
            }
        }
    }
}
