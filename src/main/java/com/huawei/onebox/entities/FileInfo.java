/*
 * Specializes the entry for files: it copies a file response from the SDK into the bean, reads it
 * back from a database row, and builds the ContentValues to store it. valueOf sets every server
 * field and also resets the local sync state, while copyFiledValue refreshes server fields and
 * leaves local state alone. The current user id comes from the application instance when loading
 * from the server and when writing rows.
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

public class FileInfo extends FileFolderInfo{
    
    private static final long serialVersionUID = -4324540388502372154L;
    
    /**
     * Full import from a server response: copies server fields, then resets local fields to their
     * starting values (empty local path, content sync state 1, transfer status 0, sync flag false)
     * and stamps operation and local modify times with the current time.
     */
    @Override
    public void valueOf(FileInfoResponseV2 fileInfo){
        setId(fileInfo.getId());
        setType(fileInfo.getType());
        setName(fileInfo.getName());
        setCreatedBy(fileInfo.getCreatedBy());
        setModifiedBy(fileInfo.getModifiedBy());
        // Marks the entry as a file, the value 1 that FileType.FILE_TYPE_VALUE also uses.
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
        
        // Only the first thumbnail URL is kept; a null or empty list leaves any earlier thumbnail
        // URL in place.
        List<Thumbnail> list = fileInfo.getThumbnailUrlList();
        if(list != null && !list.isEmpty()){
            setThumbnailURL(list.get(0).getThumbnailUrl());
        }
        
        setCurrentUserId(ShareDriveApplication.getInstance().getWnerID());
        
    }
    
    /**
     * Refresh variant of valueOf: it copies the same server fields but leaves local path, content
     * sync state, transfer status, sync flag and local modify time as they were, and updates only
     * the operation time.
     */
    public void copyFiledValue(FileInfoResponseV2 fileInfo){
        setId(fileInfo.getId());
        setType(fileInfo.getType());
        setName(fileInfo.getName());
        setCreatedBy(fileInfo.getCreatedBy());
        setModifiedBy(fileInfo.getModifiedBy());
        setOwnerBy(fileInfo.getOwnerBy());
        setParent(fileInfo.getParent());
        setMd5(fileInfo.getMd5());
        setSha1(fileInfo.getSha1());
        setSize(fileInfo.getSize());
        setCreatedAt(fileInfo.getCreatedAt());
        setModifiedAt(fileInfo.getModifiedAt());
        setContentCreatedAt(fileInfo.getContentCreatedAt());
        setContentModifiedAt(fileInfo.getContentModifiedAt());
        setDescription(fileInfo.getDescription());
        setEtag(fileInfo.getEtag());
        setEncrypt(fileInfo.isEncrypt());
        setShare(fileInfo.isShare());
        setSharelink(fileInfo.isSharelink());
        
        List<Thumbnail> list = fileInfo.getThumbnailUrlList();
        if(list != null && !list.isEmpty()){
            setThumbnailURL(list.get(0).getThumbnailUrl());
        }
        
        setCurrentUserId(ShareDriveApplication.getInstance().getWnerID());
        setIsFile(1);
        setOperationTime(Calendar.getInstance().getTimeInMillis());
        
    }
    
    /**
     * An overload for the older model package's folder response, not an override of the base's V2
     * version, and it throws on every call so a file entry is never filled from folder data.
     */
    public void valueOf(FolderResponse fileInfo){
        throw new UnsupportedOperationException("file not support set folder infomation!");
    }
    
    /**
     * Maps columns by name onto fields; type, created and modified by, share details and owner
     * name are not read, so they keep their prior values.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        
        this.setId(cursor.getString(cursor.getColumnIndex("id")));
        this.setName(cursor.getString(cursor.getColumnIndex("file_name")));
        this.setIsFile(cursor.getInt(cursor.getColumnIndex("is_file")));
        this.setOwnerBy(cursor.getString(cursor
                .getColumnIndex("owner_by")));
        this.setParent(cursor.getString(cursor
                .getColumnIndex("parent_folder_id")));
        this.setMd5(cursor.getString(cursor.getColumnIndex("file_md5")));
        this.setSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        this.setCreatedAt(cursor.getLong(cursor.getColumnIndex("server_ctime")));
        this.setModifiedAt(cursor
                .getLong(cursor.getColumnIndex("server_mtime")));
        this.setLoctPath(cursor.getString(cursor.getColumnIndex("local_path")));
        this.setContentCreatedAt(cursor.getLong(cursor
                .getColumnIndex("client_ctime")));
        this.setContentModifiedAt(cursor.getLong(cursor
                .getColumnIndex("client_mtime")));
        this.setContentSyncState(cursor
                .getInt(cursor.getColumnIndex("content_sync_status")));
        this.setStatus(cursor.getString(cursor.getColumnIndex("static_status")));
        this.setTransStatus(cursor.getInt(cursor.getColumnIndex("trans_status")));
        this.setOperationTime(cursor.getLong(cursor.getColumnIndex("local_operation_time")));
        this.setLocalLastModifyTime(cursor.getLong(cursor.getColumnIndex("local_last_modify_time")));
        this.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        this.setEtag(cursor.getString(cursor.getColumnIndex("file_etag")));
        this.setSha1(cursor.getString(cursor.getColumnIndex("file_sha1")));
        // Booleans are stored as integers: only 1 gives true, so 0 or any other value reads as
        // false.
        this.setEncrypt(cursor.getInt(cursor.getColumnIndex("isencrypt")) == 1? true:false);
        this.setShare(cursor.getInt(cursor.getColumnIndex("isshare")) == 1? true:false);
        this.setSharelink(cursor.getInt(cursor.getColumnIndex("isshare_link")) == 1? true:false);
        this.setSync(cursor.getInt(cursor.getColumnIndex("issync")) == 1? true:false);
        this.setThumbnailURL(cursor.getString(cursor.getColumnIndex("file_icon")));
        // The file_true_md5 column goes into localIdentity, not md5, which comes from file_md5
        // above.
        this.setLocalIdentity(cursor.getString(cursor.getColumnIndex("file_true_md5")));
        this.setCurrentUserId(cursor.getString(cursor.getColumnIndex("current_user_jd")));

    }
    
    /**
     * Fills the base's empty ContentValues; several columns take fixed values rather than fields:
     * is_file 1, local_path empty, trans_status_ref_cnt 0, is_exist 0.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();

        cv.put("id", this.getId());
        cv.put("file_name", this.getName());
        cv.put("is_file", 1);
        cv.put("owner_by", this.getOwnerBy());
        cv.put("parent_folder_id", this.getParent());
        cv.put("file_size", this.getSize());
        cv.put("server_ctime", this.getCreatedAt());
        cv.put("server_mtime", this.getModifiedAt());
        cv.put("local_path", "");
        cv.put("trans_status", this.getTransStatus());
        cv.put("client_ctime", this.getContentCreatedAt());
        cv.put("client_mtime", this.getContentModifiedAt());
        cv.put("content_sync_status", this.getContentSyncState());
        cv.put("static_status", this.getStatus());
        cv.put("trans_status_ref_cnt", 0);
        cv.put("is_exist", 0);
        cv.put("file_true_md5", this.getLocalIdentity());
        cv.put("local_operation_time", this.getOperationTime());
        // Uses the time of this call, so the stored modify time moves forward on every write
        // regardless of the field.
        cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
        // These booleans are put as Boolean values, which fromCursor reads back as integers
        // compared with 1.
        cv.put("isencrypt", this.isEncrypt());
        cv.put("isshare", this.isShare());
        cv.put("isshare_link", this.isSharelink());
        cv.put("file_md5", this.getMd5());
        cv.put("file_sha1", this.getSha1());
        // The user column is taken from the application instance at write time, not from
        // currentUserId.
        cv.put("current_user_jd",ShareDriveApplication.getInstance().getWnerID());
        return cv;
    }
    
    /**
     * Because the base toContentValues returns an empty set, the result holds just file_true_md5,
     * suitable for updating the local identity alone.
     */
    @Override
    public ContentValues getIdentityCV(){
        ContentValues cv = super.toContentValues();
        cv.put("file_true_md5", this.getLocalIdentity());
        return cv;
    }

}
