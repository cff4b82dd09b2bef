/*
 * Maps one team-space file between a server response (valueOf), a database row read through a
 * Cursor (fromCursor), and ContentValues for writing that row (toContentValues, getIdentityCV).
 * valueOf copies server metadata and resets local state. fromCursor restores every column,
 * including team space id and local identity. The write methods build on the parent's values, and
 * folder responses are rejected, so an instance only ever describes a file.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.sharedrive.sdk.android.model.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.request.Thumbnail;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.Calendar;
import java.util.List;

/**
 * Team space file information.
 */
public class TeamSpaceFileInfo extends FileInfo {
    //version id
    private static final long serialVersionUID = -4324540388502372154L;


    /**
     * Copies server metadata and starts local state fresh: empty local path, content sync state 1,
     * transfer status 0, not synced, and both local times set to now. Team space id and local
     * identity are left as they were.
     */
    @Override
    public void valueOf(FileInfoResponseV2 fileInfo) {
        setId(fileInfo.getId());
        setType(fileInfo.getType());
        setName(fileInfo.getName());
        setCreatedBy(fileInfo.getCreatedBy());
        setModifiedBy(fileInfo.getModifiedBy());
        setIsFile(1);

        setStatus(fileInfo.getStatus());
        setOwnerBy(fileInfo.getOwnerBy());
        setParent(fileInfo.getParent());
        setMd5(fileInfo.getMd5());
        setSha1(fileInfo.getSha1());
        setSize(fileInfo.getSize());
        setCreatedAt(fileInfo.getCreatedAt());
        setModifiedAt(fileInfo.getModifiedAt());
        setLoctPath("");
        setContentCreatedAt(fileInfo.getContentCreatedAt());
        setContentModifiedAt(fileInfo.getContentModifiedAt());
        setContentSyncState(1);
        setTransStatus(0);
        setOperationTime(Calendar.getInstance().getTimeInMillis());
        setLocalLastModifyTime(Calendar.getInstance().getTimeInMillis());
        setDescription(fileInfo.getDescription());
        setEtag(fileInfo.getEtag());
        setEncrypt(fileInfo.isEncrypt());
        setShare(fileInfo.isShare());
        setSharelink(fileInfo.isSharelink());
        setSync(false);
        // Keeps only the first thumbnail URL; a null or empty list leaves the current thumbnail
        // URL unchanged.
        List<Thumbnail> list = fileInfo.getThumbnailUrlList();
        if (list != null && !list.isEmpty()){
            setThumbnailURL(list.get(0).getThumbnailUrl());
        }
        // The user id comes from the running application, not from the response.
        setCurrentUserId(ShareDriveApplication.getInstance().getWnerID());
    }

    @Override
    public void valueOf(FolderResponse folder) {
        // Always throws UnsupportedOperationException, so folder data can never be loaded into
        // this object.
        throw new UnsupportedOperationException("file not support set folder infomation!");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        setId(cursor.getString(cursor.getColumnIndex("id")));
        setName(cursor.getString(cursor.getColumnIndex("file_name")));
        setIsFile(cursor.getInt(cursor.getColumnIndex("is_file")));
        setOwnerBy(cursor.getString(cursor.getColumnIndex("owner_by")));
        setParent(cursor.getString(cursor.getColumnIndex("parent_folder_id")));
        setMd5(cursor.getString(cursor.getColumnIndex("file_md5")));
        setSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        setCreatedAt(cursor.getLong(cursor.getColumnIndex("server_ctime")));
        setModifiedAt(cursor.getLong(cursor.getColumnIndex("server_mtime")));
        setLoctPath(cursor.getString(cursor.getColumnIndex("local_path")));
        setContentCreatedAt(cursor.getLong(cursor.getColumnIndex("client_ctime")));
        setContentModifiedAt(cursor.getLong(cursor.getColumnIndex("client_mtime")));
        setContentSyncState(cursor.getInt(cursor.getColumnIndex("content_sync_status")));
        setStatus(cursor.getString(cursor.getColumnIndex("static_status")));
        setTransStatus(cursor.getInt(cursor.getColumnIndex("trans_status")));
        setOperationTime(cursor.getLong(cursor.getColumnIndex("local_operation_time")));
        setLocalLastModifyTime(cursor.getLong(cursor.getColumnIndex("local_last_modify_time")));
        setDescription(cursor.getString(cursor.getColumnIndex("description")));
        setEtag(cursor.getString(cursor.getColumnIndex("file_etag")));
        setSha1(cursor.getString(cursor.getColumnIndex("file_sha1")));
        // Flags are stored as integers and only the value 1 reads as true; any other value reads
        // as false.
        setEncrypt(cursor.getInt(cursor.getColumnIndex("isencrypt")) == 1);
        setShare(cursor.getInt(cursor.getColumnIndex("isshare")) == 1);
        setSharelink(cursor.getInt(cursor.getColumnIndex("isshare_link")) == 1);
        setSync(cursor.getInt(cursor.getColumnIndex("issync")) == 1);
        setThumbnailURL(cursor.getString(cursor.getColumnIndex("file_icon")));
        setLocalIdentity(cursor.getString(cursor.getColumnIndex("file_true_md5")));
        setCurrentUserId(cursor.getString(cursor.getColumnIndex("current_user_jd")));
        setTeamSpaceId(cursor.getString(cursor.getColumnIndex("teamspace_id")));

    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the parent's values and then overwrites them, so a key set both there and
        // here takes the value put below.
        ContentValues cv = super.toContentValues();
        cv.put("id", getId());
        cv.put("file_name", getName());
        // is_file is always 1 and local_path is always empty, whatever the fields hold; with
        // trans_status_ref_cnt and is_exist forced to 0 below, each write resets these columns.
        cv.put("is_file", 1);
        cv.put("owner_by", getOwnerBy());
        cv.put("parent_folder_id", getParent());
        cv.put("file_size", getSize());
        cv.put("server_ctime", getCreatedAt());
        cv.put("server_mtime", getModifiedAt());
        cv.put("local_path", "");
        cv.put("trans_status", getTransStatus());
        cv.put("client_ctime", getContentCreatedAt());
        cv.put("client_mtime", getContentModifiedAt());
        cv.put("content_sync_status", getContentSyncState());
        cv.put("static_status", getStatus());
        cv.put("trans_status_ref_cnt", 0);
        cv.put("is_exist", 0);
        cv.put("file_true_md5", getLocalIdentity());
        cv.put("local_operation_time", getOperationTime());
        // Takes the time the values are built, not the stored local last modify time, so loading
        // and then saving a row moves this stamp forward.
        cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
        // Booleans are put as Boolean, which SQLite keeps as 1 or 0, matching the == 1 checks in
        // fromCursor.
        cv.put("isencrypt", isEncrypt());
        cv.put("isshare", isShare());
        cv.put("isshare_link", isSharelink());
        cv.put("file_md5", getMd5());
        cv.put("file_sha1", getSha1());
        cv.put("teamspace_id", getTeamSpaceId());
        // Filled from the application's getWnerID rather than the object's current user id, so
        // saving tags the row with the application's current id.
        cv.put("current_user_jd", ShareDriveApplication.getInstance().getWnerID());
        return cv;
    }

    @Override
    public ContentValues getIdentityCV() {
        // Returns the parent's full values plus the local identity column, so an update using this
        // set also writes every parent column, not only the identity.
        ContentValues cv = super.toContentValues();

        cv.put("file_true_md5", getLocalIdentity());

        return cv;
    }

}
