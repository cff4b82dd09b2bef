/*
 * Maps one file row between a database cursor and ContentValues through IObjectConvert. A row
 * carries the name, parent folder id, owner, MD5, size, status, client modification time and local
 * path. fromCursor and toContentValues use the same eight column names, so values written by one
 * are read back by the other. getStatusCV produces only the status column. exists checks the local
 * path on disk and caches the File it builds.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.database.IObjectConvert;

import java.io.File;

public class AlbumFileInfo implements IObjectConvert{

    private String fileName;
    // 父文件夹的ID
    private String parent;
    private String ownerBy;
    private String md5;
    private Long fileSize;
    private int status;
    private Long clientMtime;
    private String filePath;//本地路径
    
    /**
     * Built from filePath on the first exists call and kept afterwards, so a later setFilePath
     * does not change what exists checks.
     */
    private File realFile = null;
    
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getOwnerBy() {
        return ownerBy;
    }
    
    public void setOwnerBy(String ownerBy) {
        this.ownerBy = ownerBy;
    }
    
    public String getMd5() {
        return md5;
    }
    
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    
    public Long getFileSize() {
        return fileSize;
    }
    
    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getClientMtime() {
        return clientMtime;
    }
    
    public void setClientMtime(Long clientMtime) {
        this.clientMtime = clientMtime;
    }

    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
 
    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
    
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    @Override
    public void fromCursor(Cursor cursor) {
        // 获取列的索引，然后根据索引值获取对应类型的数据
        setParent(cursor.getString(cursor.getColumnIndex("parent_folder_id")));
        setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        setOwnerBy(cursor.getString(cursor.getColumnIndex("owner_by")));
        setMd5(cursor.getString(cursor.getColumnIndex("file_md5")));
        setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        setClientMtime(cursor.getLong(cursor.getColumnIndex("client_mtime")));
        setFilePath(cursor.getString(cursor.getColumnIndex("local_path")));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("file_name", getFileName());
        cv.put("owner_by", getOwnerBy());
        cv.put("file_md5", getMd5());
        // A null Long is stored as SQL NULL in the column.
        cv.put("file_size", getFileSize());
        cv.put("status", getStatus());
        cv.put("client_mtime", getClientMtime());
        cv.put("parent_folder_id",getParent());
        cv.put("local_path",getFilePath());
        return cv;
    }
    
    /**
     * Holds only status, so an update with these values leaves every other column as it is.
     */
    public ContentValues getStatusCV() {
        ContentValues cv = new ContentValues();
        cv.put("status", getStatus());
        return cv;
    }
    
    public boolean exists() {
        // filePath must be non-null on the first call, since new File(null) throws
        // NullPointerException.
        if(realFile == null){
            realFile = new File(filePath);
        }
        return realFile.exists();
    }
}
