/*
 * Keeps analytics events awaiting upload in one SQLite table that holds an autoincrement id, the
 * event JSON as text, the failed-try count and the last try time; reads return rows in id order,
 * and writes of lists run in one transaction. Every method is synchronized on the helper, so the
 * list forms can call the single-row forms while they hold the lock.
 */
package com.valderia.core.func.analysis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valderia.core.func.analysis.comman.Event;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics events not uploaded yet, in SQLite (database jm_events.db, table events).
 */
public class EventDAO extends SQLiteOpenHelper {
    private static final String TABLE = "events";

    public EventDAO(Context context) {
        super(context, "jm_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by id gives insertion order, oldest first.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL,"
                + " try_times INTEGER NOT NULL DEFAULT 0, last_try_time INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every stored event, oldest first, in a list the caller may change. */
    public synchronized List<Event> getAllEvent() {
        List<Event> events = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "data", "try_times", "last_try_time"},
                null, null, null, null, "id")) {
            while (c.moveToNext()) {
                try {
                    events.add(new Event(c.getLong(0), new JSONObject(c.getString(1)), c.getInt(2), c.getLong(3)));
                } catch (Exception ignored) {
                    // a row that is not JSON is skipped
                }
            }
        }
        return events;
    }

    /** Stores the event and gives it its row id. */
    public synchronized boolean add(Event event) {
        ContentValues values = new ContentValues();
        values.put("data", event.getData().toString());
        values.put("try_times", event.getTryTimes());
        values.put("last_try_time", event.getLastTryTime());
        // insert returns -1 on failure; the event then keeps its old id and false is returned.
        long id = getWritableDatabase().insert(TABLE, null, values);
        if (id >= 0) {
            event.setId(id);
        }
        return id >= 0;
    }

    public synchronized boolean add(List<Event> events) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // A failed row neither stops the loop nor rolls back the others: the transaction is
            // still marked successful, and only the returned flag tells the caller that some row
            // was not stored.
            boolean ok = true;
            for (Event event : events) {
                ok &= add(event);
            }
            db.setTransactionSuccessful();
            return ok;
        } finally {
            db.endTransaction();
        }
    }

    public synchronized boolean delete(Event event) {
        // An event that was never stored has id -1, matches no row and yields false.
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(event.getId())}) > 0;
    }

    public synchronized boolean delete(List<Event> events) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            boolean ok = true;
            for (Event event : events) {
                ok &= delete(event);
            }
            db.setTransactionSuccessful();
            return ok;
        } finally {
            db.endTransaction();
        }
    }
}
