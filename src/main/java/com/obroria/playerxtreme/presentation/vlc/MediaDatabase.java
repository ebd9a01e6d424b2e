package com.obroria.playerxtreme.presentation.vlc;

import android.database.Cursor;

import com.orm.SugarRecord;

import java.util.ArrayList;

/**
 * Stream history ("Via URL"): the MRLs the user played, newest first, kept in the app's Sugar
 * database. Sugar names a class's table after the class, so the history lives in the table
 * MEDIA_DATABASE (columns URI, DATE) that getCursor(MediaDatabase.class, ...) reads.
 */
public class MediaDatabase {

    private static final String TABLE = "MEDIA_DATABASE";
    private static MediaDatabase instance = null;

    private MediaDatabase() {
    }

    /** The history; its table is made in the app's database when that database doesn't have it yet. */
    public static synchronized MediaDatabase getInstance() {
        if (instance == null) {
            instance = new MediaDatabase();
        }
        // This runs on every call, not only the first. IF NOT EXISTS makes the repeats harmless.
        SugarRecord.executeQuery("CREATE TABLE IF NOT EXISTS " + TABLE + " (URI TEXT PRIMARY KEY NOT NULL, DATE INTEGER)");
        return instance;
    }

    /**
     * Returns the history, newest first.
     */
    public synchronized ArrayList<String> getMrlhistory() {
        ArrayList<String> history = new ArrayList<>();
        // Items saved in the same millisecond fall back to the newest row id.
        Cursor cursor = SugarRecord.getCursor(MediaDatabase.class, null, null, null, "DATE DESC, ROWID DESC", null);
        try {
            while (cursor.moveToNext()) {
                history.add(cursor.getString(cursor.getColumnIndex("URI")));
            }
        } finally {
            cursor.close();
        }
        return history;
    }

    /**
     * Adds an MRL; one already in the history moves to the top.
     */
    public synchronized void addMrlhistoryItem(String mrl) {
        // URI is the primary key, so REPLACE deletes the old row and inserts a new one with the
        // current time. There are never duplicates, and a replayed MRL rises to the top.
        SugarRecord.executeQuery("INSERT OR REPLACE INTO " + TABLE + " (URI, DATE) VALUES (?, ?)", mrl, String.valueOf(System.currentTimeMillis()));
    }

    public synchronized void deleteMrlUri(String mrl) {
        SugarRecord.executeQuery("DELETE FROM " + TABLE + " WHERE URI = ?", mrl);
    }
}
