/*
 * Compresses a string's UTF-8 bytes into an in-memory gzip byte array.
 */
package com.valderia.core.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /** The text (UTF-8) compressed as gzip. */
    public static byte[] compressForGzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // Read only after the try has closed the gzip stream, which writes the gzip trailer.
        return out.toByteArray();
    }
}
