package com.huawei.onebox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The device's media store (Robolectric has none), as its scanner fills it: the images with their
 * path, type, name and date. Tests list pictures in it with AppTestBase.scanned.
 */
public class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table images (_id integer primary key, _data text, mime_type text, _display_name text,"
                + " date_modified integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            return db.query("images", projection, "_id=?", new String[] {uri.getLastPathSegment()}, null, null, null);
        }
        return db.query("images", projection, selection, args, null, null, order);
    }

    /** The scanner's answer for a file an app hands to another (Android turns file URIs into these). */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
