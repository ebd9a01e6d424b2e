/*
 * Stand-in for Android's media store (the "media" content provider), which the host has and Robolectric lacks.
 * Each query walks the device's storage folder (Environment.getExternalStorageDirectory()) and answers from a
 * table of its files (_id, _data, _size, date_modified) with the caller's projection, selection and order.
 * Start and the tests register it for the media authority.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase index;

    @Override
    public boolean onCreate() {
        index = SQLiteDatabase.create(null);
        index.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        index.delete("files", null, null);
        scan(Environment.getExternalStorageDirectory());
        return index.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child);
            } else {
                ContentValues row = new ContentValues();
                row.put("_data", child.getAbsolutePath());
                row.put("_size", child.length());
                row.put("date_modified", child.lastModified() / 1000);
                index.insert("files", null, row);
            }
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        index.delete("files", null, null);
        scan(Environment.getExternalStorageDirectory());
        // Only rows are deleted: the files stay on disk and the next scan lists them again, unlike
        // the media store, which deletes the file too.
        return index.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
