package com.garrero.libbase;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test double for the system media provider ("media"): rows in memory, written files in a temp folder, newest row first. */
public class FakeMediaProvider extends ContentProvider {
    /**
     * Public so tests can inspect what was inserted; a row's list index plus one is its id.
     */
    public final List<ContentValues> rows = new ArrayList<>();
    private final File dir;

    public FakeMediaProvider() {
        // One temp folder per provider instance, with files named by row id.
        try { dir = Files.createTempDirectory("media").toFile(); } catch (IOException e) { throw new RuntimeException(e); }
    }

    /** Adds an image as the camera or the screenshot tool would, and notifies observers. */
    public void addImage(String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, path);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    public File file(ContentValues row) { return new File(dir, row.getAsString("_id")); }

    @Override public boolean onCreate() { return true; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        // Ids count from 1 by list size, and the URI returned below carries the same number. This
        // holds because rows are never removed.
        v.put("_id", rows.size() + 1L);
        v.put("collection", uri.toString());
        // Seconds, which is the unit the media store uses for DATE_ADDED.
        v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        rows.add(v);
        Uri item = ContentUris.withAppendedId(uri, rows.size());
        try {
            // Code that opens an output stream on the returned URI writes into the temp file named
            // by the row's id.
            shadowOf(getContext().getContentResolver()).registerOutputStream(item, new FileOutputStream(file(v)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = rows.size() - 1; i >= 0; i--) {
            ContentValues v = rows.get(i);
            // A row matches only when the URI string it was inserted under equals the query URI
            // exactly. selection, its arguments and sortOrder are ignored.
            if (!v.getAsString("collection").equals(uri.toString())) continue;
            Object[] r = new Object[projection.length];
            // Columns that the row lacks come back as null.
            for (int k = 0; k < projection.length; k++) r[k] = v.get(projection[k]);
            c.addRow(r);
        }
        return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
