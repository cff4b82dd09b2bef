/*
 * Maps a folder record among three forms: a server FolderResponse, a database Cursor row, and
 * ContentValues written back to the same columns. valueOf builds a fresh local record and resets
 * the local sync, transfer and timing state. copyFiledValue refreshes only the server-side fields
 * and leaves those local fields as they were. fromCursor and toContentValues share one set of
 * column names, so renaming a column means changing both. The file-only entry points
 * valueOf(FileInfoResponseV2) and getIdentityCV throw instead of returning.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.Calendar;

public class FolderInfo extends FileFolderInfo {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -5079523505768819865L;

    @Override
    public void valueOf(FolderResponse folderInfo) {
        setId(folderInfo.getId());
        setType(folderInfo.getType());
        setName(folderInfo.getName());
        setSize(folderInfo.getSize());
        setStatus(folderInfo.getStatus());
        setCreatedAt(folderInfo.getCreatedAt());
        setModifiedAt(folderInfo.getModifiedAt());
        setOwnerBy(folderInfo.getOwnerBy());
        setCreatedBy(folderInfo.getCreatedBy());
        setModifiedBy(folderInfo.getModifiedBy());
        setContentCreatedAt(folderInfo.getContentCreatedAt());
        setContentModifiedAt(folderInfo.getContentModifiedAt());
        setParent(folderInfo.getParent());
        setShare(folderInfo.getIsShare());
        // A newly mapped folder starts unsynced, with transfer status 0 and content sync state 1.
        // copyFiledValue does not touch these values, so refreshing an existing record keeps its
        // local ones.
        setSync(false);
        setSharelink(folderInfo.getIsSharelink());
        setEncrypt(folderInfo.getIsEncrypt());
        setIsFile(0);
        // The current user comes from the application instance, not from the response.
        setCurrentUserId(ShareDriveApplication.getInstance().getWnerID());
        // Each timestamp reads the clock separately, so the three values can differ by a few
        // milliseconds.
        setOperationTime(Calendar.getInstance().getTimeInMillis());
        setLocalLastModifyTime(Calendar.getInstance().getTimeInMillis());
        setTransStatus(0);
        setLastRefreshTime(Calendar.getInstance().getTimeInMillis());
        setContentSyncState(1);
    }

    /**
     * Updates the server-side fields in place without resetting the sync flag, transfer status,
     * content sync state, operation time or local modify time. Of the local values, only the last
     * refresh time moves to now.
     */
    public void copyFiledValue( FolderResponse folderInfo){
        setId(folderInfo.getId());
        setType(folderInfo.getType());
        setName(folderInfo.getName());
        setSize(folderInfo.getSize());
        setStatus(folderInfo.getStatus());
        setCreatedAt(folderInfo.getCreatedAt());
        setModifiedAt(folderInfo.getModifiedAt());
        setOwnerBy(folderInfo.getOwnerBy());
        setCreatedBy(folderInfo.getCreatedBy());
        setModifiedBy(folderInfo.getModifiedBy());
        setContentCreatedAt(folderInfo.getContentCreatedAt());
        setContentModifiedAt(folderInfo.getContentModifiedAt());
        setParent(folderInfo.getParent());
        setShare(folderInfo.getIsShare());
        setSharelink(folderInfo.getIsSharelink());
        setEncrypt(folderInfo.getIsEncrypt());
        setIsFile(0);
        setCurrentUserId(ShareDriveApplication.getInstance().getWnerID());
        setLastRefreshTime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Folders reject file responses, so a FileInfoResponseV2 must go to a file entity instead.
     */
    @Override
    public void valueOf(FileInfoResponseV2 fileInfo){
        throw new UnsupportedOperationException("folder not support set file infomation!");
    }

    @Override
    public void fromCursor(Cursor cursor){
        // Each column is looked up by name. A name missing from the cursor's projection gives
        // index -1, and reading that index fails, so the query must select every column used here.
        setId(cursor.getString(cursor.getColumnIndex("id")));
        setName(cursor.getString(cursor.getColumnIndex("file_name")));
        setIsFile(cursor.getInt(cursor.getColumnIndex("is_file")));
        setOwnerBy(cursor.getString(cursor.getColumnIndex("owner_by")));
        setParent(cursor.getString(cursor.getColumnIndex("parent_folder_id")));
        setSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        setCreatedAt(cursor.getLong(cursor.getColumnIndex("server_ctime")));
        setModifiedAt(cursor.getLong(cursor.getColumnIndex("server_mtime")));
        setLoctPath(cursor.getString(cursor.getColumnIndex("local_path")));
        setContentCreatedAt(cursor.getLong(cursor
                .getColumnIndex("client_ctime")));
        setContentModifiedAt(cursor.getLong(cursor
                .getColumnIndex("client_mtime")));
        setLastRefreshTime(cursor.getLong(cursor
                .getColumnIndex("last_refresh_time")));
        setContentSyncState(cursor.getInt(cursor
                .getColumnIndex("content_sync_status")));
        setStatus(cursor.getString(cursor.getColumnIndex("static_status")));
        setTransStatus(cursor.getInt(cursor.getColumnIndex("trans_status")));
        setOperationTime(cursor.getLong(cursor
                .getColumnIndex("local_operation_time")));
        setLocalLastModifyTime(cursor.getLong(cursor
                .getColumnIndex("local_last_modify_time")));
        setDescription(cursor.getString(cursor
                .getColumnIndex("description")));
        // Flags are stored as integers and only 1 counts as true, so 0 or any other value reads as
        // false.
        setEncrypt(cursor
                .getInt(cursor.getColumnIndex("isencrypt")) == 1);
        setShare(cursor
                .getInt(cursor.getColumnIndex("isshare")) == 1);
        setSharelink(cursor
                .getInt(cursor.getColumnIndex("isshare_link")) == 1);
        // This replaces the is_file value read above, so a FolderInfo built from any row ends up
        // with isFile 0.
        setIsFile(0);
        setSync(cursor
                .getInt(cursor.getColumnIndex("issync")) == 1);
        setCurrentUserId(cursor.getString(cursor
                .getColumnIndex("current_user_jd")));
    }


    @Override
    public ContentValues toContentValues(){
        // Starts from the parent's values and then puts the folder columns, so a key put here
        // replaces any parent value of the same name.
        ContentValues cv = super.toContentValues();
        cv.put("id", getId());
        cv.put("file_name", getName());
        cv.put("is_file", 0);
        cv.put("owner_by", getOwnerBy());
        cv.put("parent_folder_id", getParent());
        cv.put("file_size", getSize());
        cv.put("server_ctime", getCreatedAt());
        cv.put("server_mtime", getModifiedAt());
        // local_path, trans_status_ref_cnt and is_exist are written as fixed values rather than
        // from the object. A local path read by fromCursor is therefore written back as an empty
        // string.
        cv.put("local_path", "");
        cv.put("client_ctime", getContentCreatedAt());
        cv.put("client_mtime", getContentModifiedAt());
        cv.put("last_refresh_time", getLastRefreshTime());
        cv.put("content_sync_status", getContentSyncState());
        cv.put("static_status", getStatus());
        cv.put("trans_status", getTransStatus());
        cv.put("trans_status_ref_cnt",
                0);
        cv.put("is_exist", 0);
        // Both local times are stamped with the current clock on every write, not taken from the
        // fields.
        cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
        cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
        cv.put("description", getDescription());
        cv.put("isencrypt",
                isEncrypt());
        cv.put("isshare",
                isShare());
        cv.put("isshare_link",
                isSharelink());
        // issync is written explicitly as 1 or 0, while the three flags above are put as Boolean
        // values. fromCursor reads all four back by comparing the integer with 1.
        cv.put("issync", isSync() ? 1 : 0);
        // The stored user id is the application's current one, not the value fromCursor set.
        cv.put("current_user_jd",
                ShareDriveApplication.getInstance().getWnerID());
        return cv;
    }

    @Override
    public ContentValues getIdentityCV() {
        // Folders have no identity values, so any call throws.
        throw new RuntimeException("Folder call function getIdentityCV");
    }

}
