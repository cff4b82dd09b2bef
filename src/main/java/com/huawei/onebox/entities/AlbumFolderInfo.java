/*
 * Maps an album folder between cursor rows and ContentValues. It carries the owner, local folder
 * path, folder name, server folder id and name, and a creation time. toContentValues and
 * fromCursor share the same six column names, and getAlbumFolderCV holds only the server folder
 * id. The state field and its two constants are never read from or written to the database. equals
 * and hashCode treat two folders as the same when folder path and owner match.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.database.IObjectConvert;

public class AlbumFolderInfo implements IObjectConvert{

    // 用于标记文件夹的操作状态的，比如删除，普通状态
    public static final int FOLDER_STATE_NOMAL = 0;
    /**
     * Values for state, which is set and read only in memory through setState and getState.
     */
    public static final int FOLDER_STATE_DELETE = 1;
    
    private String ownerBy;
    private String folderPath;
    private String folderName;
    private String serverFolderName;
    /**
     * Defaults to an empty string rather than null, so a folder whose id was never set writes ""
     * to server_folder_id.
     */
    private String serverFolderId = "";
    /**
     * Written to and read from the folder_createAt column; stays 0 until set.
     */
    private long contentCreateAt = 0;
    private int state = FOLDER_STATE_NOMAL;
    
    public String getOwnerBy() {
        return ownerBy;
    }

    public void setOwnerBy(String ownerBy) {
        this.ownerBy = ownerBy;
    }
    
    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    
    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getServerFolderId() {
        return serverFolderId;
    }
    
    public void setServerFolderId(String serverFolderId) {
        this.serverFolderId = serverFolderId;
    }
    
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public long getContentCreateAt() {
        return contentCreateAt;
    }

    public void setContentCreateAt(long contentCreateAt) {
        this.contentCreateAt = contentCreateAt;
    }
    
    public String getServerFolderName() {
        return serverFolderName;
    }

    public void setServerFolderName(String serverFolderName) {
        this.serverFolderName = serverFolderName;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        setOwnerBy(cursor.getString(cursor.getColumnIndex("owner_id")));
        // Reads column foldr_path, the same key toContentValues writes, so both must match the
        // table's column name.
        setFolderPath(cursor.getString(cursor.getColumnIndex("foldr_path")));
        setFolderName(cursor.getString(cursor.getColumnIndex("folder_name")));
        setServerFolderId(cursor.getString(cursor.getColumnIndex("server_folder_id")));
        setContentCreateAt(cursor.getLong(cursor.getColumnIndex("folder_createAt")));
        setServerFolderName(cursor.getString(cursor.getColumnIndex("folder_remote_name")));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("owner_id", getOwnerBy());
        cv.put("foldr_path", getFolderPath());
        cv.put("folder_name", getFolderName());
        cv.put("server_folder_id", getServerFolderId());
        cv.put("folder_createAt", getContentCreateAt());
        cv.put("folder_remote_name", getServerFolderName());
        return cv;
    }
    
    public ContentValues getAlbumFolderCV() {
        ContentValues cv = new ContentValues();
        cv.put("server_folder_id", getServerFolderId());
        return cv;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if(o == null||!(o instanceof AlbumFolderInfo)){
            result = false;
        }else{
            if(this != o){
                AlbumFolderInfo temp = (AlbumFolderInfo)o;
                // The other object's folder path and owner must be non-null here, or the call
                // throws NullPointerException. Name, server id, creation time and state play no
                // part in equality.
                if(!(temp.getFolderPath().equals(folderPath)&&
                        temp.getOwnerBy().equals(ownerBy))){
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the same two fields that equals compares, so equal folders get equal
        // hashes. Both fields must be non-null, or this throws.
        return this.folderPath.hashCode() + this.ownerBy.hashCode();
    }
    
}
