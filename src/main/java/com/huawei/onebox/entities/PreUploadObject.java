/*
 * Records a file queued for upload: its owner, target folder, identity string, local path and
 * upload time. It converts that record to and from a database row through IObjectConvert.
 * fromCursor and toContentValues use the same five columns, so each can rebuild what the other
 * writes.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.database.IObjectConvert;

public class PreUploadObject implements IObjectConvert {

    private String ownerId;
    private String folderId;
    private String identity;
    private String filePath;
    private long uploadTime;

    /**
     * Defaults are no owner (null), target folder "0", empty identity and path, and upload time 0.
     * If nothing is set, toContentValues writes these values as they are.
     */
    public PreUploadObject() {
        ownerId = null;
        folderId = "0";
        identity = "";
        filePath = "";
        uploadTime = 0;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // All five columns must be in the cursor's projection. A missing name gives index -1, and
        // the read then fails.
        setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
        setFolderId(cursor.getString(cursor.getColumnIndex("upload_folder_id")));
        setIdentity(cursor.getString(cursor.getColumnIndex("file_identity")));
        setFilePath(cursor.getString(cursor.getColumnIndex("local_filepath")));
        setUploadTime(cursor.getLong(cursor.getColumnIndex("upload_time")));
    }

    @Override
    public ContentValues toContentValues() {
        // A fresh ContentValues, so only these five columns are written.
        ContentValues cv = new ContentValues();
        cv.put("owner_id", getOwnerId());
        cv.put("upload_folder_id", getFolderId());
        cv.put("file_identity", getIdentity());
        cv.put("local_filepath", getFilePath());
        cv.put("upload_time", getUploadTime());
        return cv;
    }
}
