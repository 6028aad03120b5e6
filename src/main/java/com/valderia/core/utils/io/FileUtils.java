package com.valderia.core.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFileAsString(String path) {
        return path == null ? null : readFile2String(new File(path));
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFile2String(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readFile2String(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end; the caller closes it. */
    public static String readFile2String(InputStream in, String charsetName) throws IOException {
        return new String(readAll(in), charsetName);
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFile2BytesByStream(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces the file's content with the text (UTF-8), creating the parent directories. */
    public static void writeString2File(File file, String content) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Copies the file at from to to; false when it fails. */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
