/*
 * Copies one files_inode row to fields and back: fromCursor reads each column by name from the
 * cursor's current row, and toContentValues puts the same thirteen columns under the same names
 * into values for an insert or update.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the files_inode table in a metadata database made by the server: a file (type 1) or
 * folder (type 0) with its parent, size, digest and times.
 */
public class NodeFiles {
    /**
     * Kept as a long; getStringId turns it into text, so 42 becomes "42".
     */
    private long id;
    private long parentId;
    private int type;
    private int status;
    private String name;
    private long size;
    private String sha1;
    private String objectId;
    /**
     * The four times are kept as the text read from the column, never parsed.
     */
    private String createdAt;
    private String modifiedAt;
    private String contentCreatedAt;
    private String contentModifiedAt;
    private long syncVersion;

    /**
     * The node id as text, the key of the maps built from the table.
     */
    public String getStringId() {
        return String.valueOf(id);
    }

    /**
     * The names here must match those read in fromCursor, so that a row written and read back
     * yields the same fields.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("parentId", parentId);
        values.put("type", type);
        values.put("status", status);
        values.put("name", name);
        values.put("size", size);
        values.put("sha1", sha1);
        values.put("objectId", objectId);
        values.put("createdAt", createdAt);
        values.put("modifiedAt", modifiedAt);
        values.put("contentCreatedAt", contentCreatedAt);
        values.put("contentModifiedAt", contentModifiedAt);
        values.put("syncVersion", syncVersion);
        return values;
    }

    /**
     * The cursor must already sit on a row, and every column must exist, because getColumnIndex
     * returns -1 for a missing name.
     */
    public void fromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        size = cursor.getLong(cursor.getColumnIndex("size"));
        sha1 = cursor.getString(cursor.getColumnIndex("sha1"));
        objectId = cursor.getString(cursor.getColumnIndex("objectId"));
        createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
        modifiedAt = cursor.getString(cursor.getColumnIndex("modifiedAt"));
        contentCreatedAt = cursor.getString(cursor.getColumnIndex("contentCreatedAt"));
        contentModifiedAt = cursor.getString(cursor.getColumnIndex("contentModifiedAt"));
        syncVersion = cursor.getLong(cursor.getColumnIndex("syncVersion"));
    }
}
