/*
 * Gives the app a per-installation ID: the first call writes a random UUID string to a file in the
 * app's private files directory if the file is absent, then reads the file back and caches the
 * text in a static field for later calls. Because the value lives in a file, it stays the same
 * across restarts; any failure yields "[null]" instead.
 */
package com.garvevio.opensdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    /**
     * Set on the first call, including the "[null]" fallback, so a failure is not retried during
     * the life of the process.
     */
    private static String installationId;
    private static final String installationFileName = "GARVEVIO_SDK_INSTALLATION";

    /**
     * Synchronized on the class so two threads cannot both create the file and cache different
     * values.
     */
    public synchronized static String getInstallationId() {
        if (installationId == null) {
            Context context = SdkContext.getContext();
            File installation = new File(context.getFilesDir(),
                    InstallationId.installationFileName);
            try {
                // An existing file is reused as it is; only a missing file gets a fresh UUID.
                if (!installation.exists())
                    writeRandomId(installation);
                installationId = readFile(installation);
            } catch (Exception e) {
                installationId = "[null]";
            }
        }
        return installationId;
    }

    private static String readFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file into one array sized from its length.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the platform default charset, matching the getBytes call in writeRandomId.
        return new String(bytes);
    }

    private static void writeRandomId(File installation) throws IOException {
        try {
            FileOutputStream out = new FileOutputStream(installation);
            try {
                String id = UUID.randomUUID().toString();
                out.write(id.getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removing a partly written file means a later launch sees no file and writes a new ID
            // instead of reading truncated text.
            installation.delete();
            throw e;
        }
    }

}
